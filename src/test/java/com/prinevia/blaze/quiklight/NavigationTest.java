/*
 * Checks MainActivity's navigation. Each drawer item swaps the screen in the content frame and
 * stores the choice, and About opens a dialog over it. Back closes the drawer before finishing.
 * The toolbar hides on a timer until a touch, and the banner placeholder sizes to the screen
 * height.
 */
package com.prinevia.blaze.quiklight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import layout.AboutFragment;
import layout.LEDFragment;
import layout.MorseFragment;
import layout.PoliceFragment;
import layout.ScreenFragment;
import layout.StrobeFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class})
public class NavigationTest {

    @Test
    public void drawerItemsShowTheirScreensAndTheChoiceIsRestored() {
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        // These are parallel arrays: item i must show screen i. Police comes last so the checks
        // below start from it.
        int[] items = {R.id.nav_screen, R.id.nav_strobe, R.id.nav_morse, R.id.nav_led, R.id.nav_police};
        Class<?>[] screens = {ScreenFragment.class, StrobeFragment.class, MorseFragment.class, LEDFragment.class, PoliceFragment.class};
        for (int i = 0; i < items.length; i++) {
            Phone.choose(activity, items[i]);
            assertEquals(screens[i], shown(activity).getClass());
            // Each choice is stored at once under the selected-screen key.
            assertEquals(items[i], storedChoice(activity));
        }

        Fragment police = shown(activity);
        // Choosing the shown item again keeps the very same fragment instead of replacing it.
        Phone.choose(activity, R.id.nav_police);
        assertSame(police, shown(activity));

        // About opens as a dialog tagged "About Dialog" and leaves both the shown screen and the
        // stored choice alone.
        Phone.choose(activity, R.id.nav_about);
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("About Dialog");
        assertTrue(about instanceof AboutFragment);
        assertTrue(about.getDialog().isShowing());
        assertSame(police, shown(activity));
        assertEquals(R.id.nav_police, storedChoice(activity));
        ((AlertDialog) about.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal's fragment removal run before isAdded is checked.
        Phone.idle(0);
        assertFalse(about.isAdded());
        assertSame(police, shown(activity));
        assertEquals(R.id.nav_police, storedChoice(activity));

        // After a recreate the police screen is shown again.
        activity = controller.recreate().get();
        assertTrue(shown(activity) instanceof PoliceFragment);
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity activity = Phone.start(true).get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // Each frame the drawer scrolls on toward closed.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty 16 ms frames, about one second, give the close time to finish.
            Phone.idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarAndOptionsHideAfterFiveSecondsUntilATouch() {
        MainActivity activity = Phone.start(true).get();
        HidingToolbar toolbar = activity.findViewById(R.id.toolbar);
        View placeholder = activity.findViewById(R.id.xAdViewPlaceholder);
        View adView = activity.findViewById(R.id.xAdView);
        View ledOptions = activity.findViewById(R.id.xLedOptionsHidingGridLayout);

        // The toolbar is visible at 4 s and gone by 6 s, so the hide delay falls in between.
        Phone.idle(4000);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        Phone.idle(2000);
        assertEquals(View.GONE, toolbar.getVisibility());
        // Hidden, the toolbar leaves placeholder and ad view at top margin 0; shown, both sit one
        // toolbar height down. The LED options stay up meanwhile.
        assertEquals(0, topMargin(placeholder));
        assertEquals(0, topMargin(adView));
        assertEquals(View.VISIBLE, ledOptions.getVisibility());

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // A non-zero height keeps the margin checks from passing on zeros.
        assertTrue(toolbar.getHeight() > 0);
        assertEquals(toolbar.getHeight(), topMargin(placeholder));
        assertEquals(toolbar.getHeight(), topMargin(adView));

        Phone.choose(activity, R.id.nav_screen);
        View screenOptions = activity.findViewById(R.id.xScreenOptionsHidingGridLayout);
        // Unlike the LED options, the screen options hide after 6 s, and the same touch shows them
        // again.
        Phone.idle(6000);
        assertEquals(View.GONE, screenOptions.getVisibility());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, screenOptions.getVisibility());
    }

    @Test
    public void bannerPlaceholderHeightFollowsTheScreenHeight() {
        String[] screens = {"h380dp-xhdpi", "h640dp-xhdpi", "h800dp-xhdpi"};
        // xhdpi is density 2, so these are 32, 50 and 90 dp for screens 380, 640 and 800 dp tall.
        int[] heights = {64, 100, 180};
        for (int i = 0; i < screens.length; i++) {
            // Set before each launch so the activity lays out for that height.
            RuntimeEnvironment.setQualifiers(screens[i]);
            MainActivity activity = Phone.start(true).get();
            assertEquals(heights[i], activity.findViewById(R.id.xAdViewPlaceholder).getLayoutParams().height);
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int storedChoice(MainActivity activity) {
        // Gives -1 when no choice is stored.
        return activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getInt(activity.getString(R.string.preference_main_selected_fragment), -1);
    }

    private static int topMargin(View view) {
        // Assumes the view sits in a CoordinatorLayout.
        return ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }
}
