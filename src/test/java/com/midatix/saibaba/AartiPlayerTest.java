/*
 * Drives the aarti screens end to end under Robolectric: the grid, the player screen a tap opens,
 * and the playback service the player asks for. Each test opens the player through a real grid
 * tap, reads the start intent the player sent, and runs the service with it by hand, because
 * nothing starts services automatically here. Player state is read from the header, album image,
 * pager text and play-button background, and from the preference flags the screens and service
 * write. Media files are faked by registering a one-second duration for every track path.
 */
package com.midatix.saibaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.saibaba.activity.AudioPlayerActivity;
import com.midatix.saibaba.activity.SaiAartiActivity;
import com.midatix.saibaba.service.AartiService;
import com.midatix.saibaba.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AartiPlayerTest {

	private Context app;
	private File saiBabaDir;

	@Before
	public void mountStorage() {
		app = RuntimeEnvironment.getApplication();
		// Storage is mounted by default so the storage check passes; a test can unmount it later
		// to reach the other path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saiBabaDir = new File(Environment.getExternalStorageDirectory(), "Sai Baba");
		for (String track : app.getResources().getStringArray(R.array.aarti_list)) {
			// Registers each track path with a 1000 ms duration and no preparation delay, so the
			// fake player can prepare and finish it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(saiBabaDir, track).getPath()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	/** Taps the grid item at position, then opens the player with the intent the tap started. */
	private AudioPlayerActivity openPlayer(int position) {
		SaiAartiActivity aarti = Robolectric.buildActivity(SaiAartiActivity.class).setup().get();
		GridView grid = aarti.findViewById(R.id.aartiGridView);
		// performItemClick runs the grid's click listener as a real tap would, and the intent it
		// starts carries the extras the player reads.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		Intent tapped = shadowOf(aarti).getNextStartedActivity();
		return Robolectric.buildActivity(AudioPlayerActivity.class, tapped).setup().get();
	}

	/** Runs the service with the start intent that the player last sent. */
	private ServiceController<AartiService> runService(AudioPlayerActivity player, ServiceController<AartiService> service) {
		// getNextStartedService removes the intent from the queue, so each call reads the player's
		// latest start request only once.
		Intent started = shadowOf(player).getNextStartedService();
		// A controller is built only for the first start; later starts reuse it so the same
		// service instance gets the next command.
		if (service == null) {
			service = Robolectric.buildService(AartiService.class, started).create();
		}
		service.withIntent(started).startCommand(0, 1);
		// Idling the main looper delivers the work and broadcasts the service has posted.
		shadowOf(player.getMainLooper()).idle();
		return service;
	}

	private static String header(AudioPlayerActivity player) {
		return ((TextView) player.findViewById(R.id.txtHeader)).getText().toString();
	}

	private static int albumImage(AudioPlayerActivity player) {
		return shadowOf(((ImageView) player.findViewById(R.id.imgAlbum)).getDrawable()).getCreatedFromResId();
	}

	private static int playImage(AudioPlayerActivity player) {
		return shadowOf(player.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId();
	}

	private static String pageText(AudioPlayerActivity player) {
		shadowOf(player.getMainLooper()).idle();
		return ChalisaAndInfoTest.pageText((ViewPager) player.findViewById(R.id.aartiViewPager));
	}

	private void callState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	/**
	 * Written by the player and the service: 1 while audio plays, and 0 after a pause, a
	 * completion or a call.
	 */
	private int flag() {
		return AppPreferences.getAudioPlayerStatus(app, "playerFlagStatus");
	}

	@Test
	public void gridShowsFourAartisAndATapOpensThePlayerForIt() {
		SaiAartiActivity aarti = Robolectric.buildActivity(SaiAartiActivity.class).setup().get();
		GridView grid = aarti.findViewById(R.id.aartiGridView);
		assertEquals(4, grid.getAdapter().getCount());
		assertNotNull(grid.getLayoutAnimation());
		View madhyan = grid.getChildAt(1);
		assertEquals("Madhyan Aarti", ((TextView) madhyan.findViewById(R.id.txtAartiName)).getText().toString());
		assertEquals(R.drawable.saiaarti2, shadowOf(((ImageView) madhyan.findViewById(R.id.imgSaiAarti)).getDrawable()).getCreatedFromResId());
		grid.performItemClick(madhyan, 1, 0);
		Intent tapped = shadowOf(aarti).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("madhyan_aarti.mp3", tapped.getStringExtra("aarti_list"));
		assertEquals("Madhyan Aarti", tapped.getStringExtra("aarti_name"));
		// The tapped position travels as file_position, which is what the player steps from with
		// Next and Prev.
		assertEquals(1, tapped.getIntExtra("file_position", -1));
	}

	@Test
	public void playerCopiesTheTracksAndPlaysThePresentFile() {
		// With the folder present, every track is copied before setup returns and the service
		// starts at once, unlike the missing-folder case below.
		saiBabaDir.mkdirs();
		AudioPlayerActivity player = openPlayer(1);
		assertEquals("Madhyan Aarti", header(player));
		assertEquals(R.drawable.saiaarti2, albumImage(player));
		assertEquals(app.getResources().getStringArray(R.array.madhyan_aarti)[0], pageText(player));
		for (String track : app.getResources().getStringArray(R.array.aarti_list)) {
			assertTrue(track, new File(saiBabaDir, track).length() > 0);
		}
		Intent started = shadowOf(player).getNextStartedService();
		assertEquals(AartiService.class.getName(), started.getComponent().getClassName());
		assertEquals(new File(saiBabaDir, "madhyan_aarti.mp3").getPath(), started.getStringExtra("mediaPath"));
	}

	@Test
	public void missingFileIsFetchedByTheCopyTaskThenPlayed() {
		// Runs AsyncTask work inline on the calling thread so the copy finishes without a
		// background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AudioPlayerActivity player = openPlayer(0);
		// With no folder, the player falls back to the copy task and shows a progress dialog while
		// it runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Idling delivers the task's result, and only then does the player start the service for
		// the first track.
		shadowOf(player.getMainLooper()).idle();
		assertEquals(new File(saiBabaDir, "kakad_aarti.mp3").getPath(),
				shadowOf(player).getNextStartedService().getStringExtra("mediaPath"));
	}

	@Test
	public void offlineOrUnmountedShowsItsMessageAndPlaysNothing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		AudioPlayerActivity player = openPlayer(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(player).getNextStartedService());

		// The network is still missing here, yet the storage message is shown, so storage is
		// checked before the network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		player = openPlayer(0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_sd_card), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(player).getNextStartedService());
	}

	@Test
	public void playButtonTogglesPlaybackFlagsAndImage() {
		saiBabaDir.mkdirs();
		AudioPlayerActivity player = openPlayer(2);
		// The flag is already 1 right after the player opens, before the service has run.
		assertEquals(1, flag());
		assertEquals(R.drawable.pause, playImage(player));
		ServiceController<AartiService> service = runService(player, null);
		assertTrue(AartiService.mMediaPlayer.isPlaying());

		player.findViewById(R.id.btnPlay).performClick();
		assertFalse(AartiService.mMediaPlayer.isPlaying());
		assertEquals(0, flag());
		// Marks the pause as the user's, which later keeps a finished call from resuming playback.
		assertTrue(AppPreferences.getAudioPausedOnButtonClick(app, "playerPausedByUser"));
		assertEquals(R.drawable.play, playImage(player));

		player.findViewById(R.id.btnPlay).performClick();
		runService(player, service);
		assertTrue(AartiService.mMediaPlayer.isPlaying());
		assertEquals(1, flag());
		assertFalse(AppPreferences.getAudioPausedOnButtonClick(app, "playerPausedByUser"));
		assertEquals(R.drawable.pause, playImage(player));

		MediaPlayer stopped = AartiService.mMediaPlayer;
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		player.findViewById(R.id.btnPlay).performClick();
		// After destroy, a fresh service is built for the next play instead of reusing the old
		// controller.
		runService(player, null);
		assertTrue(AartiService.mMediaPlayer.isPlaying());
	}

	@Test
	public void nextAndPreviousWalkTheFourAartisAndStopAtBothEnds() {
		saiBabaDir.mkdirs();
		AudioPlayerActivity player = openPlayer(0);
		// Drains the start request sent when the player opened, so the next check sees only what
		// Prev sends.
		shadowOf(player).getNextStartedService();
		player.findViewById(R.id.btnPrev).performClick();
		assertEquals("Kakad Aarti", header(player));
		assertNull(shadowOf(player).getNextStartedService());

		String[] names = app.getResources().getStringArray(R.array.aarti_array);
		String[] tracks = app.getResources().getStringArray(R.array.aarti_list);
		int[] images = {R.drawable.saiaarti1, R.drawable.saiaarti2, R.drawable.saiaarti3, R.drawable.saiaarti4};
		// Next walks positions 1 to 3, each time updating the header and image and starting that
		// track.
		for (int i = 1; i < 4; i++) {
			player.findViewById(R.id.btnNext).performClick();
			assertEquals(names[i], header(player));
			assertEquals(images[i], albumImage(player));
			assertEquals(new File(saiBabaDir, tracks[i]).getPath(),
					shadowOf(player).getNextStartedService().getStringExtra("mediaPath"));
		}
		assertEquals(app.getResources().getStringArray(R.array.shej_aarti)[0], pageText(player));
		player.findViewById(R.id.btnNext).performClick();
		assertEquals("Shej Aarti", header(player));
		// At the last aarti Next changes nothing and starts no service, just as Prev did at the
		// first.
		assertNull(shadowOf(player).getNextStartedService());
		for (int i = 2; i >= 0; i--) {
			player.findViewById(R.id.btnPrev).performClick();
			assertEquals(names[i], header(player));
			assertEquals(images[i], albumImage(player));
		}
		assertEquals(app.getResources().getStringArray(R.array.kakad_aarti)[0], pageText(player));
	}

	@Test
	public void serviceTellsThePlayerAndOnCompletionClearsTheFlagsAndStops() {
		saiBabaDir.mkdirs();
		AudioPlayerActivity player = openPlayer(3);
		ServiceController<AartiService> service = runService(player, null);
		assertTrue(AartiService.mMediaPlayer.isPlaying());
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(AudioPlayerActivity.UPDATE_UI_ACTION, update.getAction());
		assertEquals(1, update.getIntExtra("playerFlagStatus", -1));

		// Two seconds exceed the 1000 ms duration registered in mountStorage, so the fake player
		// completes and the completion handler runs.
		shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(AartiService.mMediaPlayer);
		assertEquals(0, flag());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(R.drawable.play, playImage(player));
	}

	@Test
	public void callPausesPlayingAudioAndIdleResumesOnlyWhatTheCallPaused() {
		saiBabaDir.mkdirs();
		AudioPlayerActivity player = openPlayer(1);
		runService(player, null);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ringing and off-hook each pause playback and mute the alarm stream, and idle after
		// either one undoes both.
		String[] states = {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK};
		for (String state : states) {
			callState(state);
			shadowOf(player.getMainLooper()).idle();
			assertFalse(AartiService.mMediaPlayer.isPlaying());
			assertEquals(0, flag());
			assertTrue(audio.isStreamMute(AudioManager.STREAM_ALARM));
			assertEquals(R.drawable.play, playImage(player));

			callState(TelephonyManager.EXTRA_STATE_IDLE);
			shadowOf(player.getMainLooper()).idle();
			assertTrue(AartiService.mMediaPlayer.isPlaying());
			assertEquals(1, flag());
			assertFalse(audio.isStreamMute(AudioManager.STREAM_ALARM));
		}

		// The user pauses before the call, so the idle state afterwards leaves playback paused.
		player.findViewById(R.id.btnPlay).performClick();
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		shadowOf(player.getMainLooper()).idle();
		assertFalse(AartiService.mMediaPlayer.isPlaying());
		assertEquals(0, flag());
	}
}
