/*
 * Reads and writes small playback flags in the default shared preferences, one call per value,
 * with the key supplied by the caller.
 */
package com.midatix.saibaba.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The audio player's state, kept in the app's default SharedPreferences under the key each call
 * passes. A value never set reads as 0 or false.
 */
public class AppPreferences {

	/**
	 * Fetches the default preferences on every call, so no instance is held between calls.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getAudioPlayerStatus(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void setAudioPlayerStatus(Context context, String key, int status) {
		// commit writes synchronously before returning, so a read straight after sees the new
		// value; its boolean result is ignored.
		getPreferences(context).edit().putInt(key, status).commit();
	}

	public static boolean getAudioPausedOnButtonClick(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setAudioPausedOnButtonClick(Context context, String key, boolean paused) {
		getPreferences(context).edit().putBoolean(key, paused).commit();
	}

	public static boolean getAudioPausedOnCall(Context context, String key) {
		// Uses the same storage as the other boolean getters, so only the key decides which flag
		// is read.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setAudioPausedOnCall(Context context, String key, boolean paused) {
		getPreferences(context).edit().putBoolean(key, paused).commit();
	}

	public static void setAudioPlayerResetStatus(Context context, String key, boolean reset) {
		getPreferences(context).edit().putBoolean(key, reset).commit();
	}
}
