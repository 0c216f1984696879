/*
 * Hosts a navigation drawer that swaps one light-mode fragment at a time into a content frame,
 * shows a banner ad sized to the screen height, and owns the single rear camera that is used as a
 * torch and preview. onCreate builds the views, reads the stored camera permission and last chosen
 * fragment from shared preferences, then acquires the camera through InitCamera; onResume acquires
 * it again and onDestroy releases it. The public camera and window methods share the fields
 * _camera, the two torch parameter sets and the _startPreview flag. Choosing the video entry
 * starts VideoAdActivity and finishes this activity; onCreate accepts extras naming the fragment
 * and a reward flag.
 */
package com.prinevia.blaze.quiklight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.List;

import layout.AboutFragment;
import layout.BaseFragment;
import layout.LEDFragment;
import layout.MorseFragment;
import layout.PoliceFragment;
import layout.ScreenFragment;
import layout.StrobeFragment;
import layout.VideoFragment;

/**
 * The fragment interaction callbacks below do nothing; the public methods further down expose
 * camera, flash, preview and window control through the activity.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BaseFragment.OnFragmentInteractionListener, AboutFragment.OnFragmentInteractionListener {

    /**
     * Ordinals are stored in shared preferences and turned back into values by indexing
     * _permissions, so reordering these constants changes the meaning of saved values.
     */
    public enum Permissions {
        Unknown,
        Denied,
        Granted
    }

    private Window _window = null;
    private WindowManager.LayoutParams _windowAttrib = null;
    private Context _context = null;
    /**
     * SDK level captured once in onCreate; below M the camera permission is treated as already
     * granted.
     */
    private int _currentApi;
    /**
     * Starts at -1 so the first SetFragment call always counts as a change.
     */
    private int _selectedFragmentId = -1;
    private BaseFragment _selectedFragment = null;
    private HidingToolbar _toolbar = null;
    private SurfaceView _previewSurface = null;

    private CameraManager _cameraManager = null;
    private CameraDevice.StateCallback _cameraStateCallback = null;
    private String _cameraId = "";
    private Camera _camera = null;
    /**
     * Both parameter sets are built by OpenCamera only when the camera supports torch mode, and
     * otherwise keep their previous value, which may be null.
     */
    private Camera.Parameters _cameraParamsOn = null;
    private Camera.Parameters _cameraParamsOff = null;
    private boolean _flashOn = true;
    private boolean _hasFlash = false;
    private boolean _hasCamera = false;
    /**
     * True while the preview is believed to be running; SetPreviewSurface and ResizePreview reset
     * it so the next StartPreview call restarts the preview.
     */
    private boolean _startPreview = false;
    private Permissions _allowCamera = Permissions.Unknown;
    private Permissions[] _permissions = Permissions.values();
    private Toast _cameraPermissionsToast = null;
    private Toast _cameraFlashToast = null;
    /**
     * Lets the anonymous toolbar listener reach the activity without qualifying this.
     */
    private MainActivity _mainActivity = this;
    private SharedPreferences _prefs = null;
    /**
     * Passed to the video ad activity and read back from intent extras; when true the banner ad is
     * hidden.
     */
    private boolean _adRewardValue = false;

    private AdView _adView = null;
    private AppCompatTextView _adViewPlaceholder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Start adview
        AdRequest adRequest = new AdRequest.Builder().build();
        _adView = findViewById(R.id.xAdView);
        _adView.loadAd(adRequest);

        // Size the ad placeholder according to the screen height
        _adViewPlaceholder = findViewById(R.id.xAdViewPlaceholder);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)_adViewPlaceholder.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Bands the height in dp to pick a banner height, e.g. 1920 px at density 3 gives 640 dp,
        // which falls in the 50 dp band, so 150 px.
        float heightDp = metrics.heightPixels / metrics.density;
        if(heightDp <= 400){
            layoutParams.height = Math.round(32 * metrics.density);
        } else if(heightDp > 400 && heightDp <= 720){
            layoutParams.height = Math.round(50 * metrics.density);
        } else if(heightDp > 720){
            layoutParams.height = Math.round(90 * metrics.density);
        }
        _adViewPlaceholder.setLayoutParams(layoutParams);

        _toolbar = findViewById(R.id.toolbar);
        // Keeps the banner directly under the toolbar whenever the toolbar is shown or hidden.
        _toolbar.setOnVisibilityChangedListener(new HidingToolbar.OnVisibilityChangedListener() {
            @Override
            public void OnVisibilityChanged(View view, int visibility) {
                _mainActivity.SetBannerAdTopMargin();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        _window = this.getWindow();
        _windowAttrib = _window.getAttributes();
        // Resets window state: keep-screen-on is cleared (StopPreview does nothing yet because no
        // camera is held) and brightness returns to the system setting.
        SetKeepScreenOn(false);
        SetMaxBrightness(false);
        _context = getApplicationContext();
        _currentApi = Build.VERSION.SDK_INT;
        _cameraPermissionsToast = Toast.makeText(_context, R.string.camera_toast_message, Toast.LENGTH_SHORT);
        _cameraFlashToast = Toast.makeText(_context, "Your device does not have Flash", Toast.LENGTH_SHORT);

        // Get permission status
        _prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A stored value outside 0 to 2 would make this index throw; a missing key yields Unknown.
        _allowCamera = _permissions[_prefs.getInt(getString(R.string.preference_led_allow_camera), Permissions.Unknown.ordinal())];

        if (_currentApi < Build.VERSION_CODES.M)
            _allowCamera = Permissions.Granted;

        // On M and above this may issue a permission request whose answer arrives later in
        // onRequestPermissionsResult.
        InitCamera(_context);

        // Get bundle extras
        Bundle extras = getIntent().getExtras();

        // Restore layout states
        if (savedInstanceState != null) {
            // A recreated activity restores the fragment last written to preferences, defaulting
            // to the LED fragment.
            int lastFrag = _prefs.getInt(getString(R.string.preference_main_selected_fragment), R.id.nav_led);
            SetFragment(lastFrag);
        }
        // Load app backstate
        else if (extras != null) {
            // getInt without a default returns 0 when the key is absent, which SetFragment maps to
            // the LED fragment through its default case.
            int lastFrag = extras.getInt(getString(R.string.preference_main_selected_fragment));
            _adRewardValue = extras.getBoolean(getString(R.string.preference_video_reward_value), false);
            SetFragment(lastFrag);

            // Don't show the ad banner if the ad reward was earned
            if (_adRewardValue == true)
                ShowBannerAd(false);
        }
        // No states, new start
        else
            SetFragment(R.id.nav_led);
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before the superclass call and the camera is released after it.
        if(_adView != null)
            _adView.destroy();
        super.onDestroy();
        ReleaseCamera();
    }

    @Override
    public void onPause() {
        if(_adView != null)
            _adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SetBannerAdTopMargin();
        if(_adView != null)
            _adView.resume();
        // Below M the camera is released and reopened on every resume; on M and above InitCamera
        // keeps a camera that is still held.
        if(_currentApi < Build.VERSION_CODES.M)
            ReleaseCamera();
        InitCamera(_context);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows no options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // SetFragment ignores an id equal to the current selection, so reselecting a drawer item
        // does not rebuild the fragment.
        SetFragment(id);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
    public void onSettingsDialogClick(){}

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // Any finger lift anywhere on screen restores the toolbar and the fragment's options
        // before normal dispatch.
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            _toolbar.SetVisibility(View.VISIBLE);
            if(_selectedFragment != null)
                _selectedFragment.ShowOptionsLayout();
        }
        return super.dispatchTouchEvent(evt);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the camera request code is handled; an empty result (a cancelled request) leaves
        // the status Unknown, so the next GetCamera call asks again.
        switch (requestCode) {
            case Constant.MY_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        _allowCamera = Permissions.Granted;
                        // On grant the camera is opened right away rather than on the next
                        // InitCamera call.
                        OpenCamera();
                    } else {
                        _allowCamera = Permissions.Denied;
                    }
                }
            }
        }

    /**
     * Flash is checked only once a camera is acquired; otherwise _hasFlash keeps its previous
     * value.
     */
    private void InitCamera(Context context) {
        _hasCamera = CheckCameraHardware(context);
        if (_hasCamera && GetCamera(context))
            _hasFlash = CheckCameraFlash(context);
    }

    /**
     * Maps a drawer id to a fragment, handling the video activity and about entries as special
     * cases, then persists the selection.
     */
    @TargetApi(19)
    @SuppressLint("ResourceType")
    private void SetFragment(int fragmentId) {
        boolean setFragment = true;
        int prevFragmentId = _selectedFragmentId;
        boolean change = (_selectedFragmentId != fragmentId);

        if (change) {

            _selectedFragmentId = fragmentId;

            switch (_selectedFragmentId) {
                case R.id.nav_led:
                    _selectedFragment = new LEDFragment();
                    break;
                case R.id.nav_screen:
                    _selectedFragment = new ScreenFragment();
                    break;
                case R.id.nav_strobe:
                    _selectedFragment = new StrobeFragment();
                    break;
                case R.id.nav_morse:
                    _selectedFragment = new MorseFragment();
                    break;
                case R.id.nav_police:
                    _selectedFragment = new PoliceFragment();
                    break;
                // Records the video fragment as selected (and persists it below) but leaves the
                // screen to the ad activity, which this activity finishes for.
                case R.id.nav_video_activity:
                    // Basically restore state in the video fragment
                    _selectedFragmentId = R.id.nav_video;
                    setFragment = false;
                    LaunchVideoAd();
                    break;
                case R.id.nav_video:
                    _selectedFragment = new VideoFragment();
                    break;
                // About is shown as a dialog over the current fragment, so the previous id is
                // restored and is what gets persisted.
                case R.id.nav_about:
                    AboutFragment aFrag = new AboutFragment();
                    aFrag.show(getSupportFragmentManager(), "About Dialog");
                    _selectedFragmentId = prevFragmentId;
                    setFragment = false;
                    break;
                // Unknown ids show the LED fragment but _selectedFragmentId keeps the unknown
                // value, so e.g. 0 from missing extras is what gets stored.
                default:
                    _selectedFragment = new LEDFragment();
                    break;
            }

            if (setFragment)
                SetFragment(_selectedFragment);

            // Write all settings
            _prefs.edit().putInt(getString(R.string.preference_main_selected_fragment), _selectedFragmentId).apply();
        }
    }

    /**
     * replace leaves exactly one fragment in content_frame, and without a back stack entry Back
     * leaves the activity instead of returning to the previous fragment.
     */
    private void SetFragment(Fragment frag) {
        if (frag != null) {
            FragmentManager fragManager = getSupportFragmentManager();
            fragManager.beginTransaction().replace(R.id.content_frame, frag).commit();
        }
    }

    /**
     * Returns true if a camera is already held or was opened here; when a permission request is
     * issued it returns false now and the camera is opened later in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private boolean GetCamera(Context context) {
        // True when a camera is held, either already or after opening it here.
        boolean cameraOpen = (_camera != null);

        if (_camera == null) {
            if (_currentApi < Build.VERSION_CODES.M) {
                cameraOpen = OpenCamera();
            }else if (_currentApi >= Build.VERSION_CODES.M) {

                int cameraPermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.CAMERA);

                // A Denied status stops repeated requests until the public InitCamera() resets it
                // to Unknown; both branches below issue the same request.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED &&
                        _allowCamera == Permissions.Unknown) {

                    // Request code handled in onRequestPermissionsResult
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                Constant.MY_PERMISSIONS_REQUEST_CAMERA);

                    } else {

                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                Constant.MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                }

                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    cameraOpen = OpenCamera();
                }
            }
        }

        return cameraOpen;
    }

    /**
     * Does nothing if the preview is already running or no camera is held; on failure it releases,
     * reacquires, reattaches the stored surface and tries once more.
     */
    public void StartPreview() {
        if(_startPreview || _camera == null)
            return;
        try {
            _camera.startPreview();
        } catch (Exception ex) {
            ReleaseCamera();
            InitCamera(_context);
            SetPreviewSurface(_previewSurface);
            if (_camera != null)
                _camera.startPreview();
        } finally {
            // The flag ends up matching whether a camera is held, whether or not the retry ran.
            _startPreview = _camera != null;
        }
    }

    public void StopPreview() {
        if (_startPreview && _camera != null) {
            _camera.stopPreview();
            _startPreview = false;
        }
    }

    public void ReleaseCamera(){
        if(_camera != null) {
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Only acts while a camera is held; the callback attaches the camera again whenever the
     * surface is created, while the direct call below covers a surface that already exists.
     */
    public void SetPreviewSurface(SurfaceView surfaceView) {
        if(_camera != null) {
            _previewSurface = surfaceView;
            _startPreview = false;
            final SurfaceHolder surfaceHolder = _previewSurface.getHolder();
            surfaceHolder.addCallback(new android.view.SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        _camera.setPreviewDisplay(holder);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Removing the callback when the surface is destroyed keeps callbacks from
                    // piling up on the holder across calls.
                    holder.removeCallback(this);
                }
            });

            try {
                _camera.setPreviewDisplay(surfaceHolder);
                // Rotates the preview by 90 degrees to match the fixed portrait orientation.
                _camera.setDisplayOrientation(90);
            } catch (IOException e) {

            }
        }
    }

    private boolean CheckCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    private boolean CheckCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Resetting the status to Unknown lets GetCamera ask for the permission again even after a
     * denial.
     */
    public void InitCamera() {
        _allowCamera = Permissions.Unknown;
        InitCamera(_context);
    }

    public Camera GetCamera() {
        return _camera;
    }

    /**
     * With flash, applies the torch-on or torch-off parameter set; without flash, enabling only
     * shows a toast. Without a camera, enabling shows the permission message. Any exception is
     * swallowed.
     */
    @TargetApi(23)
    public void EnableFlash(boolean enable) {
        try {
            if (_camera != null) {
                if(_hasFlash)
                {
                    if (enable)
                        _camera.setParameters(_cameraParamsOn);
                    else
                        _camera.setParameters(_cameraParamsOff);
                }
                else
                {
                    if(enable)
                        _cameraFlashToast.show();
                }
                // The preview is started whenever a camera is held, even when only switching the
                // torch off.
                if (!_startPreview)
                    StartPreview();
            }else
            {
                if(enable)
                    ShowCameraMessage();
            }
            // Reached only if nothing above threw, so _flashOn records the last request that
            // completed.
            _flashOn = enable;
        }catch(Exception ex)
        {

        }
    }

    /**
     * Resizes the preview view and forces a relayout; -1 is MATCH_PARENT, so a call with both -1
     * fills the parent and also shows the camera permission message.
     */
    public void ResizePreview(int width, int height) {
        if(_previewSurface != null) {
            _previewSurface.getLayoutParams().height = height;
            _previewSurface.getLayoutParams().width = width;
            _previewSurface.requestLayout();
            _startPreview = false;
        }
        if(width == -1 && height == -1){
            ShowCameraMessage();
        }
    }

    public int GetCurrentApi(){
        return _currentApi;
    }

    /**
     * 1f forces full brightness, while -1f hands brightness back to the user's system setting.
     */
    public void SetMaxBrightness(boolean enable){
        if(enable)
            _windowAttrib.screenBrightness = 1f;
        else
            _windowAttrib.screenBrightness = -1f;

        _window.setAttributes(_windowAttrib);
    }

    /**
     * Turning keep-screen-on off also stops the camera preview.
     */
    public void SetKeepScreenOn(boolean enable){
        if(enable)
            _window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else {
            StopPreview();
            _window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @TargetApi(23)
    private void LoadCameraStateCallback() {
        _cameraStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice cameraDevice) {

            }

            @Override
            public void onDisconnected(@NonNull CameraDevice cameraDevice) {

            }

            @Override
            public void onError(@NonNull CameraDevice cameraDevice, int i) {

            }
        };
    }

    /**
     * Opens the first back-facing camera, e.g. with a front camera at index 0 and a back camera at
     * index 1 it skips 0 and opens 1, then builds the torch parameter sets. Returns whether a
     * camera is held.
     */
    private boolean OpenCamera() {
        try {
            int numCameras = Camera.getNumberOfCameras();

            for (int camNdx = 0; camNdx < numCameras; camNdx++ ) {

                Camera.CameraInfo camInfo = new Camera.CameraInfo();

                Camera.getCameraInfo(camNdx, camInfo );

                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    _camera = Camera.open(camNdx);

                    Camera.Parameters params = _camera.getParameters();
                    List<String> flashModes = params.getSupportedFlashModes();

                    if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        // Each getParameters call returns a separate copy, so the on and off sets
                        // differ only in flash mode and, for the on set, possibly focus mode.
                        _cameraParamsOn = _camera.getParameters();
                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                            _cameraParamsOn.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        _cameraParamsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                        _cameraParamsOff = _camera.getParameters();
                        _cameraParamsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    break;
                }else{
                    if (_camera != null)
                        _camera.release();
                    _camera = null;
                }
            }
        } catch(RuntimeException ex) {
            // On failure the camera is released and the torch-on set cleared, so the method
            // returns false.
            ReleaseCamera();
            _cameraParamsOn = null;
        } catch( Exception ex ) {
            ReleaseCamera();
            _cameraParamsOn = null;
        }
        return _camera != null;
    }

    public Permissions GetCameraPermission() {
        return _allowCamera;
    }

    /**
     * Only an explicit Denied status shows the toast; Unknown and Granted stay silent.
     */
    private void ShowCameraMessage() {
        if(_allowCamera == Permissions.Denied) {
            _cameraPermissionsToast.show();
        }
    }

    /**
     * The margin is the toolbar height while it is visible and 0 otherwise, applied to both the
     * placeholder and the ad so they stay aligned.
     */
    private void SetBannerAdTopMargin() {
        int margin = 0;

        // Set banner ad margin right below toolbar if visible
        if (_toolbar.getVisibility() == View.VISIBLE)
            margin += _toolbar.getHeight();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)_adViewPlaceholder.getLayoutParams();
        layoutParams.topMargin = margin;
        _adViewPlaceholder.setLayoutParams(layoutParams);

        layoutParams = (CoordinatorLayout.LayoutParams) _adView.getLayoutParams();
        layoutParams.topMargin = margin;
        _adView.setLayoutParams(layoutParams);
    }

    private void ShowBannerAd(boolean show) {
        if(show) {
            _adViewPlaceholder.setVisibility(View.VISIBLE);
            _adView.setVisibility(View.VISIBLE);
        }else {
            // GONE removes both views from layout, so they take no space.
            _adViewPlaceholder.setVisibility(View.GONE);
            _adView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the current reward flag to VideoAdActivity, then finishes this activity.
     */
    public void LaunchVideoAd() {
        Intent intent = new Intent(this, VideoAdActivity.class);
        intent.putExtra(getString(R.string.preference_video_reward_value), _adRewardValue);
        startActivity(intent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }
}
