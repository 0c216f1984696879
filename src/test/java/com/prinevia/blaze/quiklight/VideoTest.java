/*
 * Checks the rewarded-video flow started from the drawer. Choosing the video item finishes
 * MainActivity and starts VideoAdActivity. That activity stores respect in shared preferences and
 * restarts MainActivity on the video page. The first test watches two videos and expects respect
 * to grow by the configured step each time, with the banner hidden. The second forces a load
 * failure and expects a toast, no respect and the banner shown.
 */
package com.prinevia.blaze.quiklight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import layout.VideoFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class})
public class VideoTest {

    @Test
    public void watchedVideoAddsRespectAndHidesTheBanner() {
        MainActivity activity = Phone.start(true).get();
        // The step is read from resources, so the expected total after pass n is n times this
        // step; for example, twice the step after the second pass.
        int increment = activity.getResources().getInteger(R.integer.respect_increment);
        // Each pass starts from the MainActivity that the previous pass restarted, so the second
        // pass checks that respect adds to the stored total.
        for (int video = 1; video <= 2; video++) {
            Phone.choose(activity, R.id.nav_video_activity);
            assertTrue(activity.isFinishing());
            Intent videoIntent = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoAdActivity.class.getName(), videoIntent.getComponent().getClassName());

            ActivityController<VideoAdActivity> videoController = Robolectric.buildActivity(VideoAdActivity.class, videoIntent).create();
            VideoAdActivity videoActivity = videoController.get();
            // Create alone must already ask for landscape and show the loading frame, before start
            // and resume.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, videoActivity.getRequestedOrientation());
            assertEquals(View.VISIBLE, videoActivity.findViewById(R.id.xLoadingVideoFrame).getVisibility());
            videoController.start().resume();
            // The rewarded video posts its reports to the main looper after each call returns:
            // loaded, then opened, started, rewarded and closed. The checks below rely on those
            // reports having run during this idle.
            Phone.idle(0);
            assertEquals(View.GONE, videoActivity.findViewById(R.id.xLoadingVideoFrame).getVisibility());
            assertTrue(videoActivity.isFinishing());
            assertEquals(video * increment, respect(videoActivity));

            activity = restart(videoActivity);
            assertEquals("Respect: " + video * increment, ((TextView) shownView(activity)).getText().toString());
            // After a reward, both the banner and its placeholder must be GONE, not just
            // invisible, so they take no room.
            assertEquals(View.GONE, activity.findViewById(R.id.xAdView).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.xAdViewPlaceholder).getVisibility());
        }
    }

    @Test
    public void videoThatFailsToLoadReturnsWithTheBanner() {
        MainActivity activity = Phone.start(true).get();
        Phone.choose(activity, R.id.nav_video_activity);
        VideoAdActivity videoActivity = Robolectric.buildActivity(VideoAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        // The failure is reported directly with error code 0, because the rewarded video in use
        // only reports success.
        videoActivity.onRewardedVideoAdFailedToLoad(0);
        assertEquals("Failed loading video. Internet required", ShadowToast.getTextOfLatestToast());
        assertTrue(videoActivity.isFinishing());

        activity = restart(videoActivity);
        assertEquals("Respect: 0", ((TextView) shownView(activity)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xAdView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xAdViewPlaceholder).getVisibility());
    }

    /** MainActivity as the video screen starts it again. */
    private static MainActivity restart(VideoAdActivity videoActivity) {
        Intent intent = shadowOf(videoActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The video screen must have started MainActivity explicitly, and setup runs the full
        // create-to-resume path on the intent it sent.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View shownView(MainActivity activity) {
        VideoFragment fragment = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment.getView();
    }

    private static int respect(Context context) {
        // A missing key reads as 0, so no stored respect counts as none.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.preference_video_respect), 0);
    }
}
