package com.prinevia.blaze.quiklight;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class, Phone.Screen.class})
public class MorseTest {

    @Test
    public void doneSendsTheTextMorseCanSendAndKeepsTheMessageOtherwise() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_morse);
        EditText field = activity.findViewById(R.id.xMorseMessageEditText);
        TextView message = activity.findViewById(R.id.xMorseMessageTextView);
        MorseGLRenderer renderer = ((MorseGLSurfaceView) activity.findViewById(R.id.xMorseGLSurfaceView)).GetRenderer();
        assertEquals("SOS", message.getText().toString());

        type(field, "Hi, there #1");
        assertEquals("HI, THERE 1", field.getText().toString());
        assertEquals("HI, THERE 1", message.getText().toString());

        type(field, "");
        assertEquals("HI, THERE 1", message.getText().toString());
        // Nothing here can be sent: the renderer goes on sending the message.
        type(field, "###");
        assertEquals("HI, THERE 1", message.getText().toString());
        assertEquals(6, Phone.phases(renderer, null, 6).size());
    }

    @Test
    public void torchSendsSosThenTheWordGap() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_morse);
        ((SeekBar) activity.findViewById(R.id.xMorseSpeedSeekBar)).setProgress(29);
        ToggleButton led = activity.findViewById(R.id.xMorseLedToggleButton);
        led.performClick();
        MorseGLRenderer renderer = ((MorseGLSurfaceView) activity.findViewById(R.id.xMorseGLSurfaceView)).GetRenderer();

        List<Phone.Phase> phases = Phone.phases(renderer, activity, 36);
        int start = longestOff(phases) + 1;
        long dot = phases.get(start).nanos;
        String sent = "";
        for (int i = start; i < start + 18; i++) {
            Phone.Phase phase = phases.get(i);
            boolean on = phase.color[0] == 1f;
            assertEquals(on ? FLASH_MODE_TORCH : FLASH_MODE_OFF, phase.flash);
            long dots = Math.round((double) phase.nanos / dot);
            sent += on ? (dots == 1 ? "." : "-") : (dots == 1 ? "" : dots == 7 ? " / " : "?");
        }
        assertEquals("...---... / ", sent);

        led.performClick();
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
    }

    @Test
    public void speedSetsTheDotAndTheMorseScreenComesBackAsLeft() {
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        Phone.choose(activity, R.id.nav_morse);
        assertEquals("5 wpm", ((TextView) activity.findViewById(R.id.xMorseSpeedTextView)).getText().toString());
        SeekBar speed = activity.findViewById(R.id.xMorseSpeedSeekBar);
        speed.setProgress(29);
        assertEquals("30 wpm", ((TextView) activity.findViewById(R.id.xMorseSpeedTextView)).getText().toString());
        type((EditText) activity.findViewById(R.id.xMorseMessageEditText), "AE");
        MorseGLRenderer renderer = ((MorseGLSurfaceView) activity.findViewById(R.id.xMorseGLSurfaceView)).GetRenderer();

        // A: dot, gap, dash, letter gap; E: dot, then the gap that ends the sentence.
        List<Phone.Phase> phases = Phone.phases(renderer, null, 13);
        int start = longestOff(phases) + 1;
        long dot = phases.get(start).nanos;
        long[] dots = {1, 1, 3, 3, 1, 7};
        for (int i = 0; i < dots.length; i++)
            assertEquals(dots[i], (double) phases.get(start + i).nanos / dot, 0.3 * dots[i]);

        speed.setProgress(14);
        phases = Phone.phases(renderer, null, 13);
        assertEquals(2.0, (double) phases.get(longestOff(phases) + 1).nanos / dot, 0.5);

        activity.findViewById(R.id.xMorseBrightnessToggleButton).performClick();
        activity.findViewById(R.id.xMorseLedToggleButton).performClick();
        controller.pause().stop().destroy();

        activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_morse);
        assertEquals("AE", ((TextView) activity.findViewById(R.id.xMorseMessageTextView)).getText().toString());
        assertEquals("15 wpm", ((TextView) activity.findViewById(R.id.xMorseSpeedTextView)).getText().toString());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(((ToggleButton) activity.findViewById(R.id.xMorseLedToggleButton)).isChecked());
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The word gap: the longest time the screen is dark. */
    private static int longestOff(List<Phone.Phase> phases) {
        int longest = -1;
        for (int i = 0; i < phases.size() / 2; i++) {
            if (phases.get(i).color[0] == 0f && (longest < 0 || phases.get(i).nanos > phases.get(longest).nanos))
                longest = i;
        }
        return longest;
    }
}
