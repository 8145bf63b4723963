/*
 * Checks the Chalisa pager and the info screen's email, rate and share actions under Robolectric.
 * External apps are simulated by registering activities and intent filters with the shadow package
 * manager, so each action is tried once with no app to handle it and once with one.
 */
package com.midatix.saibaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.midatix.saibaba.activity.AppInfoActivity;
import com.midatix.saibaba.activity.SaiChalisaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChalisaAndInfoTest {

	/** The text of the page the pager shows now. */
	static String pageText(ViewPager pager) {
		// Finds the page in view as the child whose left edge equals the pager's scroll offset;
		// for page 0 both are 0.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// isViewFromObject(page, page) holds when the adapter uses each page view as its own
			// key, which leaves out any other child the pager holds.
			if (pager.getAdapter().isViewFromObject(page, page) && page.getLeft() == pager.getScrollX()) {
				return ((TextView) page).getText().toString();
			}
		}
		// Returns null when no child lines up with the scroll position.
		return null;
	}

	@Test
	public void chalisaShowsOneVerseAPageInOrder() {
		SaiChalisaActivity chalisa = Robolectric.buildActivity(SaiChalisaActivity.class).setup().get();
		String[] verses = chalisa.getResources().getStringArray(R.array.sai_chalisa);
		ViewPager pager = chalisa.findViewById(R.id.chalisaViewPager);
		assertEquals(verses.length, pager.getAdapter().getCount());
		assertEquals(verses[0], pageText(pager));
		// Jumps without smooth scrolling; the looper idle that follows lets the pager lay out the
		// new page before it is read.
		pager.setCurrentItem(1, false);
		shadowOf(chalisa.getMainLooper()).idle();
		assertEquals(verses[1], pageText(pager));
		assertEquals("Sai Chalisa", ((TextView) chalisa.findViewById(R.id.txtHeader)).getText().toString());
	}

	@Test
	public void emailOpensAChooserForAMailAppOnly() {
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		assertEquals("info@apps.example", ((TextView) info.findViewById(R.id.txtEmailId)).getText().toString());
		info.findViewById(R.id.txtEmailId).performClick();
		// With no app able to handle the mail intent, nothing is started.
		assertNull(shadowOf(info).getNextStartedActivity());

		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			send.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(info.getPackageManager()).addIntentFilterForActivity(mail, send);
		info.findViewById(R.id.txtEmailId).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps an intent addressed to the package of the one mail app that was
		// registered.
		assertEquals("com.example.mail", email.getPackage());
	}

	@Test
	public void rateAsksThenOpensTheStoreOrToastsWithoutOne() {
		// Makes startActivity fail when no activity resolves, and the rate action turns that
		// failure into a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		info.findViewById(R.id.txtRate).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(info.getMainLooper()).idle();
		assertEquals("Google Play Not Available on this Device", ShadowToast.getTextOfLatestToast());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.midatix.saibaba"));
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("market");
		// A handler for the market scheme lets the same confirmation open the store page instead
		// of showing the toast.
		shadowOf(info.getPackageManager()).addIntentFilterForActivity(store, view);
		info.findViewById(R.id.txtRate).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(info.getMainLooper()).idle();
		assertEquals(market.getData(), shadowOf(info).getNextStartedActivity().getData());
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() {
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		info.findViewById(R.id.txtShare).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Checks only the part of the link that names the app's package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.midatix.saibaba"));
	}
}
