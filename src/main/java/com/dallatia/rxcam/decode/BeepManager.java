package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * The feedback of a snapshot: a short beep, and a short vibration when asked for. The beep is left
 * out while the phone's ringer is silent or on vibrate (updatePrefs reads that again).
 */
public class BeepManager {
	private static final int BEEP_DURATION = 150;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity mActivity;
	private final boolean mVibrate;
	private boolean mPlayBeep;
	private ToneGenerator mToneGenerator;

	public BeepManager(Activity activity, boolean vibrate) {
		mActivity = activity;
		mVibrate = vibrate;
		updatePrefs();
	}

	public void updatePrefs() {
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mPlayBeep = (audioManager == null)
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The volume keys then set the level the beep plays at.
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void playBeepSoundAndVibrate() {
		if (mPlayBeep) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
				} catch (RuntimeException e) {
					// No audio output can be had for the tone now: the snapshot stays silent.
				}
			}
			if (mToneGenerator != null) {
				mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
			}
		}
		if (mVibrate) {
			Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}
}
