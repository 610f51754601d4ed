/*
 * Gives vibration and a beep when a scan succeeds. The constructor fetches the audio manager and
 * vibrator, records whether the VIBRATE permission is granted, and loads a raw "beep" resource
 * into a SoundPool if one is found. handleSuccessfulScan vibrates first and then beeps. Each step
 * is gated by its enable flag and by the ringer mode read at the moment of the call.
 */
package com.belritra.barcodepicker.internal.gui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.belritra.base.system.SbResourceUtils;

public class ScanFeedback {

	private boolean mBeepEnabled = true;
	private boolean mVibrateEnabled = true;
	private AudioManager mAudioManager = null;
	private SoundPool mSoundPool = null;
	private Vibrator mVibrator = null;
	/**
	 * Holds the checkPermission result from construction; vibrate() compares it against
	 * PERMISSION_GRANTED, so granting the permission later has no effect on this instance.
	 */
	private int mVibratePermission = 0;
	private int mBeepId = 0;
	/**
	 * Vibration length in milliseconds, as taken by Vibrator.vibrate(long).
	 */
	private long mVibrateTime = 300;

	public ScanFeedback(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mVibratePermission = context.getPackageManager().checkPermission(Manifest.permission.VIBRATE, context.getPackageName());
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		final int beepResourceID = SbResourceUtils.getResIdentifier(context, "beep", "raw");
		// A zero ID counts as no beep resource, which leaves mSoundPool null so beep() stays
		// silent.
		if (beepResourceID != 0) {
			// At most two beeps can overlap on the ring stream. Because SoundPool.load is
			// asynchronous, a beep requested before loading finishes may not sound.
			mSoundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
			mBeepId = mSoundPool.load(context, beepResourceID, 1);
		}
	}

	public void setBeepEnabled(boolean enabled) {
		mBeepEnabled = enabled;
	}

	public boolean isBeepEnabled() {
		return mBeepEnabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrateEnabled = enabled;
	}

	public boolean isVibrateEnabled() {
		return mVibrateEnabled;
	}

	public void handleSuccessfulScan() {
		if (mVibrateEnabled) {
			vibrate();
		}
		if (mBeepEnabled) {
			beep();
		}
	}

	private void beep() {
		// Beeps only in normal ringer mode, so both vibrate and silent modes mute it.
		if (mSoundPool != null && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			// Play success sound (beep).
			mSoundPool.play(mBeepId, 1f, 1f, 1, 0, 1f);
		}
	}

	private void vibrate() {
		// Vibrates in normal and vibrate ringer modes but not in silent mode.
		if (mVibrator != null && mVibratePermission == PackageManager.PERMISSION_GRANTED && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			// Vibrate feedback.
			mVibrator.vibrate(mVibrateTime);
		}
	}
}
