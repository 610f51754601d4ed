package com.belritra.barcodepicker.internal.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.belritra.base.system.SbResourceUtils;

/**
 * This class manages the feedback given to the user.
 */
public class ScanFeedback {

    private final AudioManager mAudioManager;
    private boolean mBeepEnabled = true;
    private boolean mVibrateEnabled = true;

    private SoundPool mSoundPool = null;
    private Vibrator mVibrator = null;
    /**
     * Checked once at construction; a permission granted later is not seen.
     */
    private int mVibratePermission = 0;

    /**
     * Zero means "not loaded": loading restarts when it is zero, and playback is skipped while it
     * is.
     */
    private int mBeepId = 0;
    private int mTrackingBeepId = 0;
    private long mVibrateTime = 300L;

    /**
     * Instantiate a single ScanFeedback.
     *
     * @param context the context
     */
    public ScanFeedback(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVibratePermission = context.getPackageManager().checkPermission(android.Manifest.permission.VIBRATE, context.getPackageName());
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ensureBeepResourcesLoaded(context);
    }

    /**
     * Loads the beep sounds that are not loaded yet. Does nothing if no
     * context is supplied.
     *
     * @param context the context to load the sounds from, may be null
     */
    public void ensureBeepResourcesLoaded(Context context) {
        if (context == null) {
            return;
        }
        // Sounds loaded earlier are kept, so repeated calls do not load them again.
        if (mBeepId == 0) {
            mBeepId = loadSoundResource(context, "beep");
        }
        if (mTrackingBeepId == 0) {
            mTrackingBeepId = loadSoundResource(context, "tracking_beep");
        }
    }

    private int loadSoundResource(Context context, String soundName) {
        // The pool is created lazily on the first load and recreated after freeResources set it to
        // null.
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                mSoundPool = createSoundPoolPostLollipop();
            } else {
                mSoundPool = createSoundPoolPreLollipop();
            }
        }
        int id = SbResourceUtils.getResIdentifier(context, soundName, "raw");
        // A zero identifier means no such raw resource exists; the sound stays disabled.
        if (id == 0) {
            return 0;
        } else {
            try {
                // Load failures are logged and reported as 0, leaving that beep off rather than
                // throwing.
                return mSoundPool.load(context, id, 1);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    private SoundPool createSoundPoolPreLollipop() {
        // Two streams allow both beeps to overlap; older APIs use the ringer stream.
        return new SoundPool(2, AudioManager.STREAM_RING, 0);
    }

    @TargetApi(21)
    private SoundPool createSoundPoolPostLollipop() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        return new SoundPool.Builder().setAudioAttributes(attributes)
                .setMaxStreams(2).build();
    }

    /**
     * Turn the beep on or off for custom feedback.
     *
     * @param enable Whether to enable this feedback. If {@code true}, then the
     *               feedback will be enabled
     */
    public void setBeepEnabled(boolean enable) {
        mBeepEnabled = enable;
    }

    /**
     * Check whether the beep is enabled. This is {@code true} by default.
     *
     * @return Whether the Belritra beep is enabled
     */
    public boolean isBeepEnabled() {
        return mBeepEnabled;
    }

    /**
     * Turn the vibrate on or off for custom feedback.
     *
     * @param enable Whether to enable this feedback. If {@code true}, then the
     *               feedback will be enabled
     */
    public void setVibrateEnabled(boolean enable) {
        mVibrateEnabled = enable;
    }

    /**
     * Check whether the vibrate is enabled. Default vibrate mode is
     * {@code true}, i.e. this method will return {@code true} by default.
     *
     * @return Whether the Vibrate is enabled (default is {@code true})
     */
    public boolean isVibrateEnabled() {
        return mVibrateEnabled;
    }

    /**
     * Trigger the beep and vibration feedback for data captured. Note that in
     * order to allow vibration, this app must have the android.permission.VIBRATE
     * permission in its AndroidManifest.xml
     */
    public void handleSuccessfulScan() {
        if (mVibrateEnabled)
            vibrate();
        if (mBeepEnabled)
            beep();
    }

    /**
     * Triggers the vibration and beep feedback for a new object track.
     */
    public void handleNewTrack() {
        if (mVibrateEnabled)
            vibrate();
        if (mBeepEnabled)
            trackingBeep();
    }

    /**
     * Trigger only the beep feedback for data captured.
     */
    private void beep() {
        if (mSoundPool != null && mBeepId != 0) {
            // Beeps sound only in normal ringer mode, never in silent or vibrate mode.
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mSoundPool.play(mBeepId, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    /**
     * Trigger only the beep feedback for a new object track.
     */
    private void trackingBeep() {
        if (mSoundPool != null && mTrackingBeepId != 0) {
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mSoundPool.play(mTrackingBeepId, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    /**
     * Trigger only the vibration feedback for data captured.
     */
    private void vibrate() {
        // Vibration needs a vibrator, the VIBRATE permission and a ringer mode other than silent,
        // so it still happens in vibrate mode.
        if (mVibrator != null && mVibratePermission == PackageManager.PERMISSION_GRANTED && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            mVibrator.vibrate(mVibrateTime);
        }
    }

    /**
     * Releases the loaded audio samples and disables the sound effects.
     */
    public void freeResources() {
        // Ids are reset with the pool so a later ensureBeepResourcesLoaded reloads both sounds
        // into a new pool.
        mBeepId = 0;
        mTrackingBeepId = 0;
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
