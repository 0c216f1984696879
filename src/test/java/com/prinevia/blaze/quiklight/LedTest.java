/*
 * Checks the LED screen on launch. With the camera granted, the power, preview and brightness
 * toggles act on the torch and window, and brightness survives a relaunch. With it denied, the app
 * asks once, warns, remembers the refusal, and asks again only when the warning is tapped.
 */
package com.prinevia.blaze.quiklight;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone's camera shadow hands out a copy of the parameters on each read, so flashMode sees what
 * the app last applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class})
public class LedTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void torchFollowsTheTogglesAndBrightnessComesBack() {
        // The permission is granted before launch, so the torch is expected on straight after
        // setup with no tap.
        ActivityController<MainActivity> controller = Phone.start(true);
        MainActivity activity = controller.get();
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(activity));

        ToggleButton power = activity.findViewById(R.id.xLedLightToggleButton);
        power.performClick();
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
        power.performClick();
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(activity));

        ToggleButton preview = activity.findViewById(R.id.xLedPreviewToggleButton);
        SurfaceView surface = activity.findViewById(R.id.xSurfaceView);
        preview.performClick();
        // Checked, the preview fills the screen and keeps it awake; unchecked, it shrinks to one
        // pixel square and lets the screen sleep.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().height);
        assertTrue(keepsScreenOn(activity));
        preview.performClick();
        assertEquals(1, surface.getLayoutParams().width);
        assertEquals(1, surface.getLayoutParams().height);
        assertFalse(keepsScreenOn(activity));

        ToggleButton brightness = activity.findViewById(R.id.xLedBrightnessToggleButton);
        brightness.performClick();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        brightness.performClick();
        // -1 is the window's no-override value, which hands brightness back to the system.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // A third click leaves brightness forced to full when the activity is torn down.
        brightness.performClick();
        controller.pause().stop().destroy();

        // A fresh launch must bring back full brightness and the checked toggle, and light the
        // torch again.
        MainActivity next = Phone.start(true).get();
        assertEquals(1f, next.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(((ToggleButton) next.findViewById(R.id.xLedBrightnessToggleButton)).isChecked());
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(next));
    }

    @Test
    public void deniedCameraWarnsIsRememberedAndATapAsksAgain() {
        ActivityController<MainActivity> controller = Phone.start(false);
        MainActivity activity = controller.get();
        // Without the permission, setup itself asks for CAMERA under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        TextView permissionText = activity.findViewById(R.id.xLedCameraPermissionsTextView);
        assertEquals(View.VISIBLE, permissionText.getVisibility());

        // The permission dialog pauses the activity while the user answers.
        controller.pause();
        activity.onRequestPermissionsResult(1, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        ShadowToast.reset();
        ToggleButton power = activity.findViewById(R.id.xLedLightToggleButton);
        // After a denial no camera is open, and toggling power raises the camera toast instead.
        power.performClick();
        power.performClick();
        assertEquals(activity.getString(R.string.camera_toast_message), ShadowToast.getTextOfLatestToast());
        assertNull(activity.GetCamera());
        controller.pause().stop().destroy();

        controller = Phone.start(false);
        activity = controller.get();
        // A relaunch must not ask again: the denial outlives the destroyed activity and reads back
        // as Denied.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.Permissions.Denied, activity.GetCameraPermission());

        permissionText = activity.findViewById(R.id.xLedCameraPermissionsTextView);
        // A tap on the warning text asks for the camera again under the same code.
        permissionText.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granting in the shadow as well keeps later permission checks in line with the result
        // passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        controller.pause();
        activity.onRequestPermissionsResult(1, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Once granted and resumed, the camera is open, the torch lights, and power turns it off
        // as on a granted launch.
        assertNotNull(activity.GetCamera());
        assertEquals(FLASH_MODE_TORCH, Phone.flashMode(activity));
        ((ToggleButton) activity.findViewById(R.id.xLedLightToggleButton)).performClick();
        assertEquals(FLASH_MODE_OFF, Phone.flashMode(activity));
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        // Masks the one flag bit, since the window may carry other flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
