/*
 * Drives the screen-light page of MainActivity under Robolectric, with the camera shadowed by
 * Phone.PhoneCamera so flash modes can be read back. One test checks several things on that page.
 * A colour picked in the dialog reaches the full-screen surface on OK and survives Cancel and an
 * activity restart. The LED and brightness toggles switch the torch and the window brightness. The
 * other test probes the picker's hue strip and saturation square directly, including how touches
 * outside the square are clamped and what Cancel rolls back.
 */
package com.prinevia.blaze.quiklight;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class})
public class ScreenTest {

    @Test
    public void screenShowsThePickedColourAndKeepsIt() {
        // The controller is kept here, unlike in the second test, so this activity can be paused,
        // stopped and destroyed before a new one is started to check what persists.
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        Phone.choose(activity, R.id.nav_screen);
        View colorSurface = activity.findViewById(R.id.xColorSurfaceView);
        // White is the starting colour; later checks compare against it to prove that a pick
        // changed something.
        assertEquals(Color.WHITE, Phone.background(colorSurface));

        activity.findViewById(R.id.xScreenColorButton).performClick();
        AlertDialog picker = Phone.picker(activity);
        View shade = picker.findViewById(R.id.xColorShadeSurfaceView);
        View saturation = picker.findViewById(R.id.xColorSaturationSurfaceView);
        // The square's top-left corner gives white, as the second test shows, so a point a quarter
        // of the way down the square is expected to be a real colour.
        Phone.touch(shade, shade.getWidth() / 2f, 5);
        Phone.touch(saturation, saturation.getWidth() / 2f, saturation.getHeight() / 4f);
        // The dialog's preview is read before OK, so the same value can be compared with the main
        // surface afterwards.
        int picked = Phone.background(picker.findViewById(R.id.xNewColorSurfaceView));
        assertNotEquals(Color.WHITE, picked);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals(picked, Phone.background(colorSurface));

        // A second pick at the square's corner, which is white, is then cancelled, so the surface
        // must keep the first pick and not the cancelled one.
        activity.findViewById(R.id.xScreenColorButton).performClick();
        picker = Phone.picker(activity);
        Phone.touch(picker.findViewById(R.id.xColorSaturationSurfaceView), 0, 0);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle(0);
        assertEquals(picked, Phone.background(colorSurface));

        ToggleButton led = activity.findViewById(R.id.xScreenLedToggleButton);
        led.performClick();
        // Each click flips the toggle, and the flash mode is read back from the shadowed camera:
        // torch after the first click, off after the second.
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(activity));
        led.performClick();
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
        ToggleButton brightness = activity.findViewById(R.id.xScreenBrightnessToggleButton);
        brightness.performClick();
        // 1f is full window brightness, and -1f is the platform value for no override, so the
        // second click hands brightness back to the system.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        brightness.performClick();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // The first activity is fully torn down before a new one starts, so the colour seen
        // afterwards must come from something kept across instances.
        controller.pause().stop().destroy();

        activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_screen);
        assertEquals(picked, Phone.background(activity.findViewById(R.id.xColorSurfaceView)));
    }

    @Test
    public void pickerTakesTheHueAndShadeOfTheTouchedPoint() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_screen);
        activity.findViewById(R.id.xScreenColorButton).performClick();
        AlertDialog picker = Phone.picker(activity);
        View shade = picker.findViewById(R.id.xColorShadeSurfaceView);
        ColorSaturationSurfaceView saturation = picker.findViewById(R.id.xColorSaturationSurfaceView);
        View newColor = picker.findViewById(R.id.xNewColorSurfaceView);
        // The size is read as floats, so the clamping touches below can land past each edge and be
        // compared with getColor at width - 1 and height - 1.
        float width = saturation.getWidth();
        float height = saturation.getHeight();
        // Once the system has made the square's surface, the square paints itself.
        for (SurfaceHolder.Callback callback : shadowOf(saturation).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(saturation.getHolder());
        assertFalse(saturation.willNotDraw());

        // The middle of each sixth: red to magenta, to blue, to cyan, to green, to yellow, to red.
        int[] hues = {0xffff0080, 0xff8000ff, 0xff0080ff, 0xff00ff80, 0xff80ff00, 0xffff8000};
        // The strip is split into six equal parts. Touch i lands at (2i+1)/12 of its width, the
        // centre of part i: i = 0 at 1/12, i = 5 at 11/12, always 5 pixels down. At each centre
        // one channel is full, one is zero and the third is half, 0x80.
        for (int i = 0; i < hues.length; i++) {
            Phone.touch(shade, shade.getWidth() * (2 * i + 1) / 12f, 5);
            assertEquals(hues[i], saturation.getHueColor());
        }

        // The top-left corner is expected to give pure white whatever hue is set.
        Phone.touch(saturation, 0, 0);
        assertEquals(Color.WHITE, Phone.background(newColor));
        // Touches outside the square are clamped to its edges.
        Phone.touch(saturation, width + 50, -20);
        // x past the right edge clamps to width - 1 and y above the top clamps to 0, so the pick
        // must equal the square's own top-right colour.
        assertEquals(saturation.getColor(width - 1, 0), Phone.background(newColor));
        Phone.touch(saturation, -20, height + 50);
        int bottom = Phone.background(newColor);
        assertEquals(saturation.getColor(0, height - 1), bottom);
        // The bottom-left corner, reached from below and to the left, only has to be near black:
        // each channel may be up to 2, not exactly 0.
        assertTrue(Math.max(Color.red(bottom), Math.max(Color.green(bottom), Color.blue(bottom))) < 3);

        // Cancel rolls back the hue and the pick.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle(0);
        // After Cancel the hue is back at pure red and the main surface is still white, so neither
        // the six hue touches nor the square touches outlived the dialog.
        assertEquals(0xffff0000, saturation.getHueColor());
        assertEquals(Color.WHITE, Phone.background(activity.findViewById(R.id.xColorSurfaceView)));
    }
}
