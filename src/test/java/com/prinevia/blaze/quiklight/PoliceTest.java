/*
 * Checks the police screen. Its speed slider has a maximum of 9 and a label of progress plus one
 * followed by x. The renderer alternates red and blue, with shorter phases at higher progress. An
 * open settings panel keeps the options up, and speed and brightness survive a relaunch.
 */
package com.prinevia.blaze.quiklight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class, Phone.Screen.class})
public class PoliceTest {

    @Test
    public void lightsAlternateRedAndBlueFasterAtHigherSpeed() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_police);
        SeekBar speed = activity.findViewById(R.id.xPoliceSpeedSeekBar);
        TextView label = activity.findViewById(R.id.xPoliceSpeedTextView);
        PoliceGLRenderer renderer = ((PoliceGLSurfaceView) activity.findViewById(R.id.xPoliceSurfaceView)).GetRenderer();
        assertEquals(9, speed.getMax());
        // 4x is the default label, which is progress 3 by that rule.
        assertEquals("4x", label.getText().toString());

        speed.setProgress(7);
        assertEquals("8x", label.getText().toString());
        List<Phone.Phase> slow = Phone.phases(renderer, null, 4);
        speed.setProgress(9);
        assertEquals("10x", label.getText().toString());
        // With a 50 ms base phase, four phases take about 600 ms at speed 3 and 200 ms at speed 1.
        List<Phone.Phase> fast = Phone.phases(renderer, null, 4);

        float[] red = {1, 0, 0, 1};
        float[] blue = {0, 0, 1, 1};
        // phases drops the first colour, so either colour may come first.
        boolean redFirst = fast.get(0).color[0] == 1f;
        for (int i = 0; i < fast.size(); i++)
            assertArrayEquals((i % 2 == 0) == redFirst ? red : blue, fast.get(i).color, 0f);
        // Speed 3 against speed 1: each phase lasts three times as long.
        assertEquals(3.0, (double) Phone.length(slow) / Phone.length(fast), 0.75);
    }

    @Test
    public void settingsKeepTheOptionsShownAndSpeedAndBrightnessComeBack() {
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        Phone.choose(activity, R.id.nav_police);
        View options = activity.findViewById(R.id.xPoliceOptionsHidingLinearLayout);
        View settings = activity.findViewById(R.id.xPoliceSettingsGridLayout);
        activity.findViewById(R.id.xPoliceSettingsToggleButton).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        // Six seconds outlasts the toolbar's hide delay; with settings open, the options stay.
        Phone.idle(6000);
        assertEquals(View.VISIBLE, options.getVisibility());

        ((SeekBar) activity.findViewById(R.id.xPoliceSpeedSeekBar)).setProgress(8);
        activity.findViewById(R.id.xPoliceBrightnessToggleButton).performClick();
        controller.pause().stop().destroy();

        activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_police);
        // Progress 8 comes back as 9x.
        assertEquals("9x", ((TextView) activity.findViewById(R.id.xPoliceSpeedTextView)).getText().toString());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // The settings panel is not restored: it comes back INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xPoliceSettingsGridLayout).getVisibility());
    }
}
