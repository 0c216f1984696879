/*
 * Exercises the strobe page with the camera, GL screen and GLSurfaceView pausing shadowed by
 * Phone, so render phases, flash modes and the paused state can be read. The first test records
 * renderer phases at two frequencies and checks their timing ratios and that the torch follows
 * each phase. The second checks that the colour picker pauses rendering and that both OK and Back
 * resume it. The third checks that open settings keep the options visible past a wait. It also
 * checks that frequency, brightness and colour come back after a restart while the LED comes back
 * off.
 */
package com.prinevia.blaze.quiklight;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class, Phone.Screen.class, Phone.PausableGLSurfaceView.class})
public class StrobeTest {
    // RGBA for opaque black; a phase with exactly this colour counts as off, and any other colour
    // counts as on.
    private static final float[] BLACK = {0, 0, 0, 1};

    @Test
    public void strobeFlashesAtTheChosenFrequencyAndTheTorchFollows() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_strobe);
        SeekBar frequency = activity.findViewById(R.id.xStrobeFrequencySeekBar);
        TextView label = activity.findViewById(R.id.xStrobeFrequencyTextView);
        StrobeGLRenderer renderer = ((StrobeGLSurfaceView) activity.findViewById(R.id.xStrobeGLSurfaceView)).GetRenderer();
        // The label shows progress plus one in hertz: progress 3 shows 4 Hz, and in the third test
        // progress 16 shows 17 Hz.
        assertEquals("2 Hz", label.getText().toString());
        ((ToggleButton) activity.findViewById(R.id.xStrobeLedToggleButton)).performClick();

        // 4 Hz: 50 ms on and 200 ms off; 8 Hz: 25 ms on and 100 ms off, half the period.
        frequency.setProgress(3);
        assertEquals("4 Hz", label.getText().toString());
        // The activity is passed here because each phase's flash mode is checked below; the second
        // test passes null and reads only colours.
        List<Phone.Phase> slow = Phone.phases(renderer, activity, 4);
        frequency.setProgress(7);
        List<Phone.Phase> fast = Phone.phases(renderer, activity, 4);
        // Every phase at both speeds must pair up: black with the flash off, any other colour with
        // the torch on.
        for (List<Phone.Phase> phases : List.of(slow, fast)) {
            for (Phone.Phase phase : phases)
                assertEquals(Arrays.equals(BLACK, phase.color) ? FLASH_MODE_OFF : FLASH_MODE_TORCH, phase.flash);
        }
        // At 8 Hz a period is 125 ms, 25 ms on and 100 ms off, so off over on should be 4; the
        // tolerance of 1 accepts anything from 3 to 5.
        assertEquals(4.0, offOverOn(fast), 1.0);
        // The four slow phases should span about twice the four fast ones: a 4 Hz period is 250 ms
        // against 125 ms at 8 Hz, within 0.5 of that ratio.
        assertEquals(2.0, (double) Phone.length(slow) / Phone.length(fast), 0.5);
        // The main thread runs the torch's posts late: the torch still lights for the blink.
        Phone.lateBlink(renderer);
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(activity));

        ((ToggleButton) activity.findViewById(R.id.xStrobeLedToggleButton)).performClick();
        // A second click turns the LED off, and the flash must read off straight away.
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
    }

    @Test
    public void pickerPausesTheStrobeAndEveryWayOfClosingItResumesIt() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_strobe);
        StrobeGLSurfaceView view = activity.findViewById(R.id.xStrobeGLSurfaceView);
        // The shadow records whether the GL view is paused, which the picker is expected to
        // switch.
        Phone.PausableGLSurfaceView glView = Shadow.extract(view);
        View swatch = activity.findViewById(R.id.xStrobeColorImageView);

        swatch.performClick();
        // Tapping the swatch alone must pause rendering, before the dialog is even fetched.
        assertTrue(glView.paused);
        AlertDialog picker = Phone.picker(activity);
        Phone.touch(picker.findViewById(R.id.xColorShadeSurfaceView), 1, 5);
        // x 1000 clamps to the right edge on the top row, giving the square's top-right colour for
        // the hue touched near the strip's left end.
        Phone.touch(picker.findViewById(R.id.xColorSaturationSurfaceView), 1000, 0);
        int picked = Phone.background(picker.findViewById(R.id.xNewColorSurfaceView));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertFalse(glView.paused);
        assertEquals(picked, Phone.background(swatch));
        // Which of the two recorded phases is lit depends on where the strobe was when recording
        // began: if the screen currently shows black, the lit phase is taken to be the second,
        // otherwise the first.
        Phone.Phase on = Phone.phases(view.GetRenderer(), null, 2).get(Arrays.equals(BLACK, Phone.Screen.color) ? 1 : 0);
        // The lit colour must be the picked ARGB colour scaled to 0..1 per channel, with alpha 1.
        // For example, a channel of 255 gives 1.0 and 128 gives about 0.502, within 0.001.
        assertArrayEquals(new float[] {Color.red(picked) / 255f, Color.green(picked) / 255f, Color.blue(picked) / 255f, 1}, on.color, 0.001f);

        swatch.performClick();
        assertTrue(glView.paused);
        picker = Phone.picker(activity);
        // Back is sent as a down and an up event, a whole key press. No new colour was touched, so
        // the swatch must still show the earlier pick while rendering resumes.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Phone.idle(0);
        assertFalse(picker.isShowing());
        assertFalse(glView.paused);
        assertEquals(picked, Phone.background(swatch));
    }

    @Test
    public void settingsKeepTheOptionsShownAndTheStrobeComesBackAsLeft() {
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        Phone.choose(activity, R.id.nav_strobe);
        View options = activity.findViewById(R.id.xStrobeOptionsHidingGridLayout);
        View settings = activity.findViewById(R.id.xStrobeSettingsGridLayout);
        ToggleButton settingsToggle = activity.findViewById(R.id.xStrobeSettingsToggleButton);
        // Settings start hidden; the options grid is expected to hide itself after a while unless
        // settings are open.
        assertEquals(View.INVISIBLE, settings.getVisibility());
        settingsToggle.performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        // A six-second wait is long enough for the hide to happen: with settings open the options
        // stay visible, and once settings close the options end up GONE.
        Phone.idle(6000);
        assertEquals(View.VISIBLE, options.getVisibility());
        settingsToggle.performClick();
        Phone.idle(6000);
        assertEquals(View.GONE, options.getVisibility());

        ((SeekBar) activity.findViewById(R.id.xStrobeFrequencySeekBar)).setProgress(16);
        activity.findViewById(R.id.xStrobeBrightnessToggleButton).performClick();
        activity.findViewById(R.id.xStrobeLedToggleButton).performClick();
        activity.findViewById(R.id.xStrobeColorImageView).performClick();
        AlertDialog picker = Phone.picker(activity);
        Phone.touch(picker.findViewById(R.id.xColorSaturationSurfaceView), 0, 1000);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        int picked = Phone.background(activity.findViewById(R.id.xStrobeColorImageView));
        controller.pause().stop().destroy();

        activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_strobe);
        assertEquals("17 Hz", ((TextView) activity.findViewById(R.id.xStrobeFrequencyTextView)).getText().toString());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Unlike the other settings, the LED comes back unchecked with the flash off, so the
        // restart does not relight the torch.
        assertFalse(((ToggleButton) activity.findViewById(R.id.xStrobeLedToggleButton)).isChecked());
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
        assertEquals(picked, Phone.background(activity.findViewById(R.id.xStrobeColorImageView)));
    }

    /** How many times longer the off phases are than the on phases. */
    private static double offOverOn(List<Phone.Phase> phases) {
        long on = 0;
        long off = 0;
        for (Phone.Phase phase : phases) {
            if (Arrays.equals(BLACK, phase.color))
                off += phase.nanos;
            else
                on += phase.nanos;
        }
        // If no phase is lit, on is zero, and the division gives infinity or NaN; either one fails
        // the assertion that uses this ratio.
        return (double) off / on;
    }
}
