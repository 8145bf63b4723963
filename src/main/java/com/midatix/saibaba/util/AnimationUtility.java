/*
 * Builds a layout animation that a list or grid can apply to its children as they appear.
 */
package com.midatix.saibaba.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationUtility {

	/**
	 * Each item fades in and drops into place, starting one after another with a long delay
	 * between them.
	 */
	public static LayoutAnimationController slowCascadeListViewAnimation() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(800);
		set.addAnimation(animation);

		// Starts each item one full item-height above its place (-1.0 relative to itself) and ends
		// it at 0, its resting position.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(800);
		set.addAnimation(animation);

		// The delay of 1.0 is a fraction of the 800 ms duration, so item 2 starts 800 ms after
		// item 1 and item 3 at 1600 ms.
		return new LayoutAnimationController(set, 1.0f);
	}
}
