package com.zenberix.scanditsdk.internal.gui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.belritra.base.system.SbResourceUtils;

/**
 * Class that takes care of beep and vibration after a barcode is scanned.
 */
public class ScanFeedback {
	/**
	 * Whether a beep should be played after scanning a barcode.
	 */
	private boolean mBeepEnabled;

	/**
	 * Whether a vibration should follow after scanning each barcode.
	 */
	private boolean mVibrateEnabled;

	/**
	 * Audio manager used to retrieve the ringer mode.
	 */
	private AudioManager mAudioManager;

	/**
	 * Sound pool for beep playback on each successful decode.
	 */
	private SoundPool mSoundPool;

	/**
	 * Vibrator to trigger vibration on each successful decode.
	 */
	private Vibrator mVibrator;

	/**
	 * Permission to use vibrate.
	 */
	private int mVibratePermission;

	/**
	 * Beep sound ID inside SoundPool.
	 */
	private int mBeepId;

	/**
	 * Length of the vibrate (in milliseconds)
	 */
	private long mVibrateTime;

	/**
	 * Create a new ScanFeedback instance.
	 * @param context Context for which this feedback is created (e.g. activity).
	 */
	public ScanFeedback(Context context) {
		// Set up default ScanFeedback values
		this.mBeepEnabled = true;
		this.mVibrateEnabled = true;

		// Access to audio manager
		this.mAudioManager = null;
		this.mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		// Vibration initialisation
		this.mVibrator = null;
		// The permission is checked once at construction, so a later change is not seen until a
		// new instance is made.
		this.mVibratePermission = context.getPackageManager()
				.checkPermission("android.permission.VIBRATE", context.getPackageName());
		this.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Audio / beep initialization, only if a "beep" raw resource exists
		this.mSoundPool = null;
		int beepResourceID = SbResourceUtils.getResIdentifier(context, "beep", "raw");
		// Zero means no "beep" raw resource was found; the pool then stays null and beep does
		// nothing.
		if (beepResourceID != 0) {
			// The pool allows two overlapping streams and plays on the ring stream, so its volume
			// follows the ringer volume.
			this.mSoundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
			// Loading is asynchronous, so a beep requested before loading finishes may not be
			// heard.
			this.mBeepId = this.mSoundPool.load(context, beepResourceID, 1);
		}

		// Vibrate time to 300ms single vibration
		this.mVibrateTime = 300;
	}

	/**
	 * Enable beep sound playback upon successful recognition of a barcode.
	 * @param enabled true to enable the beep sound, false otherwise.
	 */
	public void setBeepEnabled(boolean enabled) {
		this.mBeepEnabled = enabled;
	}

	/**
	 * Returns whether a beep is played after a barcode has been scanned.
	 * @return true if a beep will be played after a barcode is scanned.
	 */
	public boolean isBeepEnabled() {
		return this.mBeepEnabled;
	}

	/**
	 * Enable or disable vibration upon successful recognition of a barcode.
	 * @param enabled true to enable the vibration, false otherwise.
	 */
	public void setVibrateEnabled(boolean enabled) {
		this.mVibrateEnabled = enabled;
	}

	/**
	 * Returns whether a vibration will be triggered after a barcode has been scanned.
	 * @return true if a vibration will follow.
	 */
	public boolean isVibrateEnabled() {
		return this.mVibrateEnabled;
	}

	/**
	 * Handles the feedback after a barcode has been scanned.
	 */
	public void handleSuccessfulScan() {
		// Vibration and beep are independent; either, both or neither may happen for one scan.
		if (mVibrateEnabled) {
			this.vibrate();
		}
		if (mBeepEnabled) {
			this.beep();
		}
	}

	/**
	 * Play the beep sound.
	 */
	private void beep() {
		// The beep only plays in normal ringer mode, so vibrate and silent modes both mute it.
		if (this.mSoundPool != null && this.mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			this.mSoundPool.play(this.mBeepId, 1, 1, 1, 0, 1f);
		}
	}

	/**
	 * Trigger a vibration unless the device is in silent mode.
	 */
	private void vibrate() {
		// Unlike the beep, vibration still happens in vibrate mode and is suppressed only in
		// silent mode or without the VIBRATE permission.
		if (this.mVibrator != null
				&& this.mVibratePermission == PackageManager.PERMISSION_GRANTED
				&& this.mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			// This is a single pulse lasting mVibrateTime milliseconds, 300 by default.
			this.mVibrator.vibrate(this.mVibrateTime);
		}
	}

}
