/*
 * Checks, under Robolectric, the sound and vibration ScanFeedback gives on a scan and on a new
 * track. It looks at which raw sound the SoundPool in its mSoundPool field plays, how long the
 * vibrator runs, and how ringer mode and the beep and vibrate settings silence each part. Sounds
 * are looked up by raw-resource name. An unknown name makes raw() return 0, so the checks fail
 * rather than crash.
 */
package com.belritra.barcodepicker.internal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanFeedbackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));

    private int raw(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    private static ShadowSoundPool pool(ScanFeedback feedback) {
        // Reads the private field by reflection, so renaming mSoundPool breaks every check here.
        // The shadow is fetched again on each call, so the count at the end reads whatever pool
        // the field holds at that moment.
        return shadowOf((SoundPool) ReflectionHelpers.getField(feedback, "mSoundPool"));
    }

    @Test
    public void scanBeepsAndVibratesAndNewTrackPlaysTheTrackingBeep() {
        ScanFeedback feedback = new ScanFeedback(context);
        feedback.handleSuccessfulScan();
        assertTrue(pool(feedback).wasResourcePlayed(raw("beep")));
        assertFalse(pool(feedback).wasResourcePlayed(raw("tracking_beep")));
        // In normal ringer mode a scan vibrates for 300 ms.
        assertEquals(300L, vibrator.getMilliseconds());

        feedback.handleNewTrack();
        assertTrue(pool(feedback).wasResourcePlayed(raw("tracking_beep")));

        // Closing the camera releases the sounds; the next camera start loads them again.
        feedback.freeResources();
        // Scanning while the sounds are released plays nothing. The scan before freeResources also
        // beeped, so a single playback at the end shows that only the scan after reloading reached
        // the pool now held.
        feedback.handleSuccessfulScan();
        feedback.ensureBeepResourcesLoaded(context);
        feedback.handleSuccessfulScan();
        assertEquals(1, pool(feedback).getResourcePlaybacks(raw("beep")).size());
    }

    @Test
    public void ringerModeAndSettingsSilenceTheFeedback() {
        ScanFeedback feedback = new ScanFeedback(context);
        // Vibrate mode drops the beep but keeps the vibration; silent mode below drops both.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        feedback.handleSuccessfulScan();
        assertFalse(pool(feedback).wasResourcePlayed(raw("beep")));
        assertTrue(vibrator.isVibrating());

        // Clears the recorded vibration so the silent-mode check sees only what the next scan
        // does.
        ShadowVibrator.reset();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        feedback.handleSuccessfulScan();
        assertFalse(vibrator.isVibrating());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With ringer mode back to normal, only these two settings are left to silence the scan.
        feedback.setBeepEnabled(false);
        feedback.setVibrateEnabled(false);
        feedback.handleSuccessfulScan();
        assertFalse(pool(feedback).wasResourcePlayed(raw("beep")));
        assertFalse(vibrator.isVibrating());
    }
}
