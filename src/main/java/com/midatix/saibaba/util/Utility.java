/*
 * Holds the asset path of the app's font and a singleton that builds a Typeface from it.
 */
package com.midatix.saibaba.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Shared helpers. GetFont loads the app's typeface from its assets.
 */
public class Utility {

	public static final String COMIC_FONT = "fonts/ComicNeue-Regular.otf";

	public enum GetFont {
		INSTANCE;

		public Typeface getComicTypeface(Context context) {
			// Builds a new Typeface from the asset on each call, so a caller that wants to reuse
			// one must keep it itself.
			return Typeface.createFromAsset(context.getAssets(), COMIC_FONT);
		}
	}
}
