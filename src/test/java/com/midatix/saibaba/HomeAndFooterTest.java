/*
 * Checks the home screen and the footer bar that the app's screens share. It covers the launcher
 * entry, the asset font, the runtime permission request, tab navigation and highlighting, the help
 * dialog and the exit path, each through an activity built by Robolectric and inspected through
 * its shadow.
 */
package com.midatix.saibaba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.midatix.saibaba.activity.AppInfoActivity;
import com.midatix.saibaba.activity.ExitActivity;
import com.midatix.saibaba.activity.HomeActivity;
import com.midatix.saibaba.activity.SaiAartiActivity;
import com.midatix.saibaba.activity.SaiChalisaActivity;
import com.midatix.saibaba.ui.FooterBar;
import com.midatix.saibaba.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAndFooterTest {

	@Test
	public void launcherStartsTheHomeScreenInTheAssetTypefaceAndAsksForMissingPermissions() {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent has to resolve to HomeActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		BaseApplication app = (BaseApplication) home.getApplication();
		// The application's typeface has to be the one built from the font asset path kept in
		// Utility.
		assertEquals(Utility.COMIC_FONT, shadowOf(app.getTypeface()).getFontDescription().getFamilyName());
		assertNotNull(home.findViewById(R.id.baseFooterBar));
		TextView header = home.findViewById(R.id.txtHomeHeader);
		assertSame(app.getTypeface(), header.getTypeface());
		// Looks up eleven numbered rows by id name; each is labelled 1. to 11. and uses the shared
		// typeface.
		for (int i = 1; i <= 11; i++) {
			int no = home.getResources().getIdentifier("txtNo" + i, "id", home.getPackageName());
			int line = home.getResources().getIdentifier("txtAssr" + i, "id", home.getPackageName());
			assertEquals(i + ".", ((TextView) home.findViewById(no)).getText().toString());
			assertSame(app.getTypeface(), ((TextView) home.findViewById(line)).getTypeface());
		}
		// With nothing granted, both permissions are asked for in one request, phone state first.
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(home).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void homeAsksNothingWhenPermissionsAreGranted() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(shadowOf(home).getLastRequestedPermission());
	}

	@Test
	public void footerTabsOpenTheirScreensAndTheCurrentTabIsHighlighted() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int[] tabs = {R.id.footerTabChalisa, R.id.footerTabAarti, R.id.footerTabInfo, R.id.footerTabExit};
		Class<?>[] screens = {SaiChalisaActivity.class, SaiAartiActivity.class, AppInfoActivity.class, ExitActivity.class};
		// Tabs and screens line up by index: Chalisa, Aarti, Info, Exit.
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// A footer built in code, rather than inflated from a layout, wires the same tab clicks.
		FooterBar footer = new FooterBar(home);
		footer.findViewById(R.id.footerTabInfo).performClick();
		assertEquals(AppInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Home highlights no tab, while the Aarti screen gives only its own tab a background.
		assertNull(home.findViewById(R.id.footerTabAarti).getBackground());
		Activity aarti = Robolectric.buildActivity(SaiAartiActivity.class).setup().get();
		assertNotNull(aarti.findViewById(R.id.footerTabAarti).getBackground());
		assertNull(aarti.findViewById(R.id.footerTabInfo).getBackground());
	}

	@Test
	public void helpButtonOpensTheHelpDialogAndOkClosesIt() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Help is hidden on home and shown on the Chalisa screen.
		assertEquals(View.GONE, home.findViewById(R.id.btnHelp).getVisibility());
		SaiChalisaActivity chalisa = Robolectric.buildActivity(SaiChalisaActivity.class).setup().get();
		View help = chalisa.findViewById(R.id.btnHelp);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.txtHelpInstr));
		dialog.findViewById(R.id.btnOkDialog).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitClosesTheAppsScreens() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.footerTabExit).performClick();
		Intent exit = shadowOf(home).getNextStartedActivity();
		// create alone is enough, because ExitActivity finishes during onCreate.
		Activity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).create().get();
		assertTrue(exitActivity.isFinishing());
	}
}
