/*
 * Loads a comic typeface once when the application starts and returns that same instance to every
 * caller of getTypeface.
 */
package com.midatix.saibaba;

import android.app.Application;
import android.graphics.Typeface;

import com.midatix.saibaba.util.Utility;

public class BaseApplication extends Application{
	private Typeface comic_tf;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Utility.GetFont getFont = Utility.GetFont.INSTANCE;
		comic_tf = getFont.getComicTypeface(getApplicationContext());
	}
	
	public Typeface getTypeface(){
		return comic_tf;
	}
}
