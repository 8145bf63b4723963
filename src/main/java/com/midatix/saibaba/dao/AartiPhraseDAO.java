/*
 * Holds one aarti phrase as a serializable bean, read and written through its getter and setter.
 */
package com.midatix.saibaba.dao;

import java.io.Serializable;

public class AartiPhraseDAO implements Serializable {

	private static final long serialVersionUID = -3747726499082801552L;

	String aartiPhrase;

	public String getAartiPhrase() {
		return aartiPhrase;
	}

	public void setAartiPhrase(String aartiPhrase) {
		this.aartiPhrase = aartiPhrase;
	}

}
