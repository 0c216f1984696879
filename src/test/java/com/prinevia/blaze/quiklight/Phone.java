package com.prinevia.blaze.quiklight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone the tests run the app on: a back camera with a flash that supports torch mode and
 * auto focus only, and the CAMERA permission granted or not. Tests that use it name its shadows
 * in their @Config.
 */
final class Phone {
    private Phone() {
    }

    /** Sets up the phone, then launches MainActivity as the launcher does. */
    static ActivityController<MainActivity> start(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        if (cameraGranted)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Hands the drawer's menu item to the activity, as a tap on it does. */
    static void choose(MainActivity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String flashMode(MainActivity activity) {
        return activity.GetCamera().getParameters().getFlashMode();
    }

    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The colour picker's dialog, once a screen has opened it. */
    static AlertDialog picker(MainActivity activity) {
        idle(0);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ColorPickerDialogFragment");
        return (AlertDialog) picker.getDialog();
    }

    /** One colour the GL screen showed, how long, and the torch's mode meanwhile. */
    static class Phase {
        float[] color;
        long nanos;
        String flash;
    }

    /** How long the phases lasted together, in ns. */
    static long length(List<Phase> phases) {
        long sum = 0;
        for (Phase phase : phases)
            sum += phase.nanos;
        return sum;
    }

    /**
     * Draws frames as the GL thread does until the screen has shown count whole phases of colour.
     * With an activity, each phase also notes the torch's mode.
     */
    static List<Phase> phases(GLSurfaceView.Renderer renderer, MainActivity activity, int count) {
        renderer.onSurfaceCreated(null, null);
        List<Phase> phases = new ArrayList<>();
        Phase phase = null;
        long start = 0;
        while (phases.size() < count) {
            renderer.onDrawFrame(null);
            idle(0);
            if (phase == null || !Arrays.equals(phase.color, Screen.color)) {
                long now = System.nanoTime();
                if (phase != null && start != 0) {
                    phase.nanos = now - start;
                    phases.add(phase);
                }
                // The first colour may have begun before the first frame: it is not counted.
                start = phase == null ? 0 : now;
                phase = new Phase();
                phase.color = Screen.color;
                phase.flash = activity == null ? null : flashMode(activity);
            }
        }
        return phases;
    }

    /**
     * After phases: draws frames until the screen is dark, then until it has lit and gone dark
     * again while the main thread is busy, then lets the main thread run the first task waiting.
     */
    static void lateBlink(GLSurfaceView.Renderer renderer) {
        while (Screen.color[0] + Screen.color[1] + Screen.color[2] != 0) {
            renderer.onDrawFrame(null);
            idle(0);
        }
        while (Screen.color[0] + Screen.color[1] + Screen.color[2] == 0)
            renderer.onDrawFrame(null);
        while (Screen.color[0] + Screen.color[1] + Screen.color[2] != 0)
            renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** A phone hands back a fresh copy of the camera's parameters on every call. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        private Camera _camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters held = super.getParameters();
            shadowOf(held).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ClassParameter.from(Camera.class, _camera));
            copy.unflatten(held.flatten());
            return copy;
        }

        /** A phone's camera refuses a parameter set with a focus mode it does not support. */
        @Implementation
        protected void setParameters(Camera.Parameters params) {
            if (!super.getParameters().getSupportedFocusModes().contains(params.getFocusMode()))
                throw new RuntimeException("setParameters failed");
            super.setParameters(params);
        }
    }

    /** Keeps the last clear colour, which is what a GL screen shows. */
    @Implements(GLES20.class)
    public static class Screen extends ShadowGLES20 {
        static float[] color = new float[4];

        @Implementation
        protected static void glClearColor(float red, float green, float blue, float alpha) {
            color = new float[] {red, green, blue, alpha};
        }
    }

    /** Tells whether a GL view is paused. */
    @Implements(GLSurfaceView.class)
    public static class PausableGLSurfaceView extends ShadowGLSurfaceView {
        boolean paused = false;

        @Implementation
        protected void onPause() {
            paused = true;
        }

        @Implementation
        protected void onResume() {
            paused = false;
        }
    }
}
