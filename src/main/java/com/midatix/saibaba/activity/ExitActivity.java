/*
 * Closes the app: on creation it finishes itself and every activity below it that shares its task
 * affinity.
 */
package com.midatix.saibaba.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the footer's Exit tab: finishes itself and every screen of the app below it.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishAffinity();
	}
}
