package com.midatix.saibaba.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.midatix.saibaba.BaseApplication;
import com.midatix.saibaba.R;
import com.midatix.saibaba.activity.AudioPlayerActivity;
import com.midatix.saibaba.util.AppPreferences;

import java.io.IOException;

/**
 * Plays the file named by the start intent's "mediaPath" extra. It pauses during calls and resumes
 * afterwards. Player state is mirrored into AppPreferences and broadcast to the UI.
 */
public class AartiService extends Service implements OnPreparedListener, OnCompletionListener {
	
	public final static String TAG = "SAI_AARTI_SERVICE";
	BaseApplication mBaseApplication;
	/**
	 * Static so the call receiver and other classes share one player. It becomes null after a
	 * track completes or the service is destroyed, and is only created again in onCreate.
	 */
	public static MediaPlayer mMediaPlayer;
	AudioManager audioMgr;
	String mediaPath;
	Context ctx;
	/**
	 * Static, so the last loaded path outlives a single service instance. It is compared with the
	 * new path to choose between resuming and reloading.
	 */
	static String oldMediaPath = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mBaseApplication = (BaseApplication) getApplication();
		mMediaPlayer = new MediaPlayer();
		ctx = mBaseApplication.getApplicationContext();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// receiver for phone call state changes
		registerReceiver(CallStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		
		Log.v(TAG, "onCreate called");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mediaPath = intent.getStringExtra("mediaPath");
		Log.i(TAG, "MEDIA PATH: " + mediaPath);
		
		try {
			// Resume without reloading only when the same path is requested (case-insensitive) and
			// playback was paused by a call or by the user. Each flag is cleared once it has been
			// used.
			if(AppPreferences.getAudioPausedOnCall(ctx, "playerPausedOnCall") && oldMediaPath.equalsIgnoreCase(mediaPath)) {
				Log.i(TAG, "onStartCommand Audio was paused on call resuming");
				mMediaPlayer.start();
				AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", false);
			}
			else if(AppPreferences.getAudioPausedOnButtonClick(ctx, "playerPausedByUser") && oldMediaPath.equalsIgnoreCase(mediaPath)) {
				Log.i(TAG, "onStartCommand Audio was paused by user resuming");
				mMediaPlayer.start();
				AppPreferences.setAudioPausedOnButtonClick(ctx, "playerPausedByUser", false);
			}
			else {
				// reset() returns the player to idle so setDataSource is accepted from any earlier
				// state. Playback itself starts in onPrepared.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mediaPath);
				oldMediaPath = mediaPath;
				mMediaPlayer.prepare();
			}
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch(IllegalStateException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		Log.v(TAG, "onStartCommand called");
		// The service is not recreated after being killed, so a restart never delivers a null
		// intent here.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(CallStateReceiver);
		// A stop before the track ends releases the player too, so a restart does not leave it
		// playing beside the new one.
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			AppPreferences.setAudioPlayerStatus(ctx, "playerFlagStatus", 0);
			AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", false);
			AppPreferences.setAudioPausedOnButtonClick(ctx, "playerPausedByUser", false);
			updateUI();
		}
		Log.v(TAG, "onDestroy called");
	}
	
	/**
	 * Ringing or off-hook pauses a playing player and records the pause as caused by a call. Idle
	 * resumes only if that record is set. The alarm stream stays muted for the length of the call.
	 */
	public final BroadcastReceiver CallStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						// pause media player
						mMediaPlayer.pause();
						// change button image
						AudioPlayerActivity.btnPlay.setBackgroundResource(R.drawable.play);
						// playerFlagStatus is 0 when paused or stopped and 1 when playing.
						AppPreferences.setAudioPlayerStatus(ctx, "playerFlagStatus", 0);
						AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", true);
					}
										
					// mute the alarm stream
					audioMgr.setStreamMute(AudioManager.STREAM_ALARM, true);
					// pass the string to the logger
					Log.v(TAG, "receiver call state ringing");
				}
				else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					// A pause made by the user is left in place after the call.
					if(mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
						// if audio was paused on call then resume the audio
						if(AppPreferences.getAudioPausedOnCall(ctx, "playerPausedOnCall")) {
							// start playing the audio
							mMediaPlayer.start();
							// change the button image
							AudioPlayerActivity.btnPlay.setBackgroundResource(R.drawable.pause);
							AppPreferences.setAudioPlayerStatus(ctx, "playerFlagStatus", 1);
							AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", false);
						}
						else if(AppPreferences.getAudioPausedOnButtonClick(ctx, "playerPausedByUser")) {
							// paused by the user so do not resume the audio after the phone call completes
							Log.i(TAG, "receiver MediaPlayer paused by user");
						}
					}
					
					// call ended so unmute the alarm stream
					audioMgr.setStreamMute(AudioManager.STREAM_ALARM, false);
					// pass the string to the logger
					Log.v(TAG, "receiver call state idle");
				}
				else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						// pause media player
						mMediaPlayer.pause();
						// change the button image
						AudioPlayerActivity.btnPlay.setBackgroundResource(R.drawable.play);
						AppPreferences.setAudioPlayerStatus(ctx, "playerFlagStatus", 0);
						AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", true);
						// Clearing the user flag leaves the call as the only recorded reason for
						// this pause.
						AppPreferences.setAudioPausedOnButtonClick(ctx, "playerPausedByUser", false);
					}
					
					// call answered so mute the alarm stream
					audioMgr.setStreamMute(AudioManager.STREAM_ALARM, true);
					// pass the string to the logger
					Log.v(TAG, "receiver call state offhook");
				}
			}
		}
	};
	
	@Override
	public void onPrepared(MediaPlayer player) {
		Log.v(TAG, "onPrepared called");	
		player.start();
		// Clearing both pause flags makes a later request for the same path reload the file rather
		// than resume it.
		AppPreferences.setAudioPlayerStatus(ctx, "playerFlagStatus", 1);
		AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", false);
		AppPreferences.setAudioPausedOnButtonClick(ctx, "playerPausedByUser", false);
		updateUI();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// check if player is not null
		if(mMediaPlayer != null) {
			Log.v("SaiAarti service", "onCompletion media player not null");
			mMediaPlayer.stop();
		}
		// release the media player
		mMediaPlayer.release();
		// return the media player reference to null object
		mMediaPlayer = null;
		
		// The player is gone at this point. The status drops to 0, and the next start request
		// recreates the service together with a new player.
		AppPreferences.setAudioPlayerStatus(ctx, "playerFlagStatus", 0);
		AppPreferences.setAudioPausedOnCall(ctx, "playerPausedOnCall", false);
		AppPreferences.setAudioPausedOnButtonClick(ctx, "playerPausedByUser", false);
		// programmatically stopping the service
		stopSelf();
		updateUI();		
		Log.v(TAG, "on completion listener called");
	}
	
	private void updateUI() {
		// The UI receives this action. The extra carries the current flag, 1 for playing and 0
		// otherwise.
		Intent intent = new Intent(AudioPlayerActivity.UPDATE_UI_ACTION);
		intent.putExtra("playerFlagStatus", AppPreferences.getAudioPlayerStatus(ctx, "playerFlagStatus"));
		getApplicationContext().sendBroadcast(intent);
	}
	
}
