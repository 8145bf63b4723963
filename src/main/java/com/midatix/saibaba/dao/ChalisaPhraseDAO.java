/*
 * Holds one chalisa phrase as a serializable bean whose single field is read and written through a
 * getter and setter.
 */
package com.midatix.saibaba.dao;

import java.io.Serializable;

public class ChalisaPhraseDAO implements Serializable {

	private static final long serialVersionUID = -905948001702118642L;

	String chalisaPhrase;

	public String getChalisaPhrase() {
		return chalisaPhrase;
	}

	public void setChalisaPhrase(String chalisaPhrase) {
		this.chalisaPhrase = chalisaPhrase;
	}

}
