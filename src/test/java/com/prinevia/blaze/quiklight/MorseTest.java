/*
 * Drives the Morse screen. Done turns typed text into the message. The GL renderer's lit and dark
 * phases are read back as dots, dashes and gaps and compared with the torch. Message, speed and
 * brightness are then checked after a relaunch. Frames are drawn by hand through Phone.phases, and
 * timing comes from real elapsed time.
 */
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

        // Done upper-cases the text and drops the #, keeping letters, comma, spaces and digit,
        // then shows the result as the message.
        type(field, "Hi, there #1");
        assertEquals("HI, THERE 1", field.getText().toString());
        assertEquals("HI, THERE 1", message.getText().toString());

        type(field, "");
        assertEquals("HI, THERE 1", message.getText().toString());
        // Nothing here can be sent: the renderer goes on sending the message.
        type(field, "###");
        assertEquals("HI, THERE 1", message.getText().toString());
        // phases returns only once the colour has changed six times, so a renderer that had
        // stopped would hang here.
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

        // One SOS cycle is 18 phases, nine marks and nine gaps; 36 leaves room for a whole cycle
        // after the word gap found in the first half.
        List<Phone.Phase> phases = Phone.phases(renderer, activity, 36);
        int start = longestOff(phases) + 1;
        // The torch mode is read as each phase begins: red 1 means lit and must match torch, and
        // dark must match off.
        for (Phone.Phase phase : phases)
            assertEquals(phase.color[0] == 1f ? FLASH_MODE_TORCH : FLASH_MODE_OFF, phase.flash);
        // SOS is read with no letter gaps inside it, ending in the word gap.
        assertEquals("...---... / ", sent(phases.subList(start, start + 18)));
        // The main thread runs the torch's posts late: the torch still lights for the dot.
        Phone.lateBlink(renderer);
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(activity));

        led.performClick();
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
    }

    @Test
    public void speedSetsTheDotAndTheMorseScreenComesBackAsLeft() {
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        Phone.choose(activity, R.id.nav_morse);
        // The label shows progress plus one: 5 wpm by default, 30 at progress 29 and 15 at
        // progress 14.
        assertEquals("5 wpm", ((TextView) activity.findViewById(R.id.xMorseSpeedTextView)).getText().toString());
        SeekBar speed = activity.findViewById(R.id.xMorseSpeedSeekBar);
        speed.setProgress(29);
        assertEquals("30 wpm", ((TextView) activity.findViewById(R.id.xMorseSpeedTextView)).getText().toString());
        type((EditText) activity.findViewById(R.id.xMorseMessageEditText), "AE");
        MorseGLRenderer renderer = ((MorseGLSurfaceView) activity.findViewById(R.id.xMorseGLSurfaceView)).GetRenderer();

        // AE is dot, dash, letter gap, dot, word gap: six phases a cycle, so 13 phases hold one
        // whole cycle after the first half's word gap.
        List<Phone.Phase> phases = Phone.phases(renderer, null, 13);
        int start = longestOff(phases) + 1;
        assertEquals(".- . / ", sent(phases.subList(start, start + 6)));

        speed.setProgress(14);
        List<Phone.Phase> slower = Phone.phases(renderer, null, 13);
        // Halving the wpm doubles the dot; the wide tolerance allows for each phase's end slipping
        // to the next frame.
        assertEquals(2.0, (double) dot(slower) / dot(phases), 0.5);

        activity.findViewById(R.id.xMorseBrightnessToggleButton).performClick();
        activity.findViewById(R.id.xMorseLedToggleButton).performClick();
        controller.pause().stop().destroy();

        activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_morse);
        assertEquals("AE", ((TextView) activity.findViewById(R.id.xMorseMessageTextView)).getText().toString());
        assertEquals("15 wpm", ((TextView) activity.findViewById(R.id.xMorseSpeedTextView)).getText().toString());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Unlike message, speed and brightness, the LED toggle comes back off.
        assertFalse(((ToggleButton) activity.findViewById(R.id.xMorseLedToggleButton)).isChecked());
    }

    private static void type(EditText field, String text) {
        // Sets the text, then fires the Done editor action as the keyboard's Done key does.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Reads the phases as Morse: a dot or a dash while lit; while dark nothing between the parts
     * of a letter, a space between letters and a slash between words.
     */
    private static String sent(List<Phone.Phase> phases) {
        long dot = dot(phases);
        String sent = "";
        for (Phone.Phase phase : phases) {
            // Each phase is measured in multiples of the shortest. Lit below 2 is a dot. Dark
            // below 2 is the gap inside a letter, 2 up to 5 is a letter gap, and 5 or more is a
            // word gap, fitting Morse's 1, 3 and 7 units.
            double dots = (double) phase.nanos / dot;
            if (phase.color[0] == 1f)
                sent += dots < 2 ? "." : "-";
            else
                sent += dots < 2 ? "" : dots < 5 ? " " : " / ";
        }
        return sent;
    }

    /** A phase ends on the first frame after its time: the shortest is closest to a dot. */
    private static long dot(List<Phone.Phase> phases) {
        // An empty list yields Long.MAX_VALUE.
        long dot = Long.MAX_VALUE;
        for (Phone.Phase phase : phases)
            dot = Math.min(dot, phase.nanos);
        return dot;
    }

    /** The word gap: the longest time the screen is dark. */
    private static int longestOff(List<Phone.Phase> phases) {
        int longest = -1;
        // Only the first half is searched, so a whole cycle after the word gap still fits in the
        // list; with no dark phase there it returns -1 and reading starts at 0.
        for (int i = 0; i < phases.size() / 2; i++) {
            if (phases.get(i).color[0] == 0f && (longest < 0 || phases.get(i).nanos > phases.get(longest).nanos))
                longest = i;
        }
        return longest;
    }
}
