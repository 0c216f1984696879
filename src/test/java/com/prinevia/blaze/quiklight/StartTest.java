/*
 * Builds MainActivity through Robolectric's full setup, without Phone's helpers or shadows, and
 * checks the first screen. The LED fragment must fill the content frame, and the support action
 * bar must be the HidingToolbar. The toolbar must be layered above both banner views, and the
 * drawer menu must hold seven items.
 */
package com.prinevia.blaze.quiklight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import layout.LEDFragment;

/** Starts the app as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheLedScreenWithToolbarAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LEDFragment);
        HidingToolbar toolbar = activity.findViewById(R.id.toolbar);
        // Setting the title through the support action bar and reading it off the toolbar shows
        // that both are the same bar.
        activity.getSupportActionBar().setTitle("Torch");
        assertEquals("Torch", toolbar.getTitle());
        // The banner sits at the top until the toolbar has a height: the toolbar is drawn over it.
        ViewGroup parent = (ViewGroup) toolbar.getParent();
        // A child with a higher index in its parent is drawn later, so the toolbar sits on top of
        // the banner and its placeholder.
        assertTrue(parent.indexOfChild(toolbar) > parent.indexOfChild(activity.findViewById(R.id.xAdViewPlaceholder)));
        assertTrue(parent.indexOfChild(toolbar) > parent.indexOfChild(activity.findViewById(R.id.xAdView)));
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertEquals(7, navigationView.getMenu().size());
    }
}
