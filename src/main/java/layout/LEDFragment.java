/*
 * Drives the LED screen: it hands its surface view to the host MainActivity as the preview target
 * and wires the power, preview and brightness toggles to activity calls. A hint text appears 5
 * seconds after the options layout stops being visible and is cancelled when the layout shows
 * again. Button states are written to a private SharedPreferences file by SaveState on pause.
 * LoadState runs on view creation and on resume, so onCreateView must run before either. Detaching
 * turns the flash off and stops the preview.
 */
package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinevia.blaze.quiklight.HidingGridLayout;
import com.prinevia.blaze.quiklight.MainActivity;
import com.prinevia.blaze.quiklight.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LEDFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LEDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LEDFragment extends BaseFragment
{
    /**
     * Cast from getActivity() in onCreateView and used by every listener and lifecycle hook below,
     * so none of them may run before the view is created.
     */
    private MainActivity _mainActivity = null;
    private Camera _camera = null;

    private int _currentApi;

    private View _view = null;

    private TextView _touchTextView = null;
    private TextView _previewTextView = null;
    private TextView _cameraPermissionsTextView = null;

    private SurfaceView _surfaceView;
    private SurfaceHolder _surfaceHolder;

    private ToggleButton _ledPowerButton = null;
    private ToggleButton _ledPreviewButton = null;
    private ToggleButton _ledBrightnessButton = null;

    private SharedPreferences _prefs = null;
    private SharedPreferences.Editor _prefsEditor = null;

    /**
     * Shows the touch hint. It is posted with a 5000 ms delay when the options layout stops being
     * visible and removed when the layout becomes visible.
     */
    private Runnable _touchTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (_touchTextView != null)
            {
                _touchTextView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LEDFragment.
     */
    public static LEDFragment newInstance(String param1, String param2)
    {
        // The two strings go into the arguments bundle under "param1" and "param2", and onCreate
        // reads them back.
        LEDFragment fragment = new LEDFragment();

        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);

        fragment.setArguments(args);

        return fragment;
    }

    public LEDFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_led, container, false);

        _mainActivity = (MainActivity)getActivity();

        _currentApi = _mainActivity.GetCurrentApi();
        _camera = _mainActivity.GetCamera();

        _optionsLayout = _view.findViewById(R.id.xLedOptionsHidingGridLayout);
        _optionsLayout.EnableHiding(false);
        _optionsLayout.setOnVisibilityChangedListener(new HidingGridLayout.OnVisibilityChangedListener()
        {
            @Override
            public void OnVisibilityChanged(View view, int visibility)
            {
                // Becoming visible cancels any pending reveal before hiding the hint, so a delay
                // started earlier cannot show the hint over the options.
                if (visibility == View.VISIBLE)
                {
                    _touchTextView.removeCallbacks(_touchTextRunnable);
                    _touchTextView.setVisibility(View.GONE);
                }
                else
                {
                    // 5 * 1000 ms: if the options go away and stay away for five seconds, the
                    // runnable makes the hint visible again.
                    _touchTextView.postDelayed(_touchTextRunnable, 5 * 1000);
                }

            }
        });
        _touchTextView = _view.findViewById(R.id.xLedTouchOptionsTextView);
        _touchTextView.setVisibility(View.GONE);

        _previewTextView = _view.findViewById(R.id.xLedPreviewTextView);

        _cameraPermissionsTextView = _view.findViewById(R.id.xLedCameraPermissionsTextView);
        // INVISIBLE rather than GONE keeps the message's layout space when permission is granted;
        // any other permission state shows the message.
        _cameraPermissionsTextView.setVisibility(_mainActivity.GetCameraPermission() == MainActivity.Permissions.Granted ? View.INVISIBLE : View.VISIBLE);
        _cameraPermissionsTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the message retries camera setup only while permission is not granted,
                // re-registers the preview surface and then re-reads the permission, so the
                // message disappears once the retry succeeds.
                if (_mainActivity.GetCameraPermission() != MainActivity.Permissions.Granted)
                {
                    _mainActivity.InitCamera();
                    _mainActivity.SetPreviewSurface(_surfaceView);

                    _cameraPermissionsTextView.setVisibility(_mainActivity.GetCameraPermission() == MainActivity.Permissions.Granted ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        _surfaceView = _view.findViewById(R.id.xSurfaceView);
        // Registered here and again in onResume, so a surface set in between is replaced when this
        // screen resumes.
        _mainActivity.SetPreviewSurface(_surfaceView);

        _ledPowerButton = _view.findViewById(R.id.xLedLightToggleButton);
        _ledPowerButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _mainActivity.EnableFlash(isChecked);
            }
        });

        _ledPreviewButton = _view.findViewById(R.id.xLedPreviewToggleButton);
        _ledPreviewButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EnableCameraPreview(isChecked);
            }
        });

        _ledBrightnessButton = _view.findViewById(R.id.xLedBrightnessToggleButton);
        _ledBrightnessButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _mainActivity.SetMaxBrightness(isChecked);
            }
        });

        // The Morse and Police screens use the same preference file key, and each writes its own
        // keys.
        _prefs = _mainActivity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        _prefsEditor = _prefs.edit();

        // Reads the preview button's state as inflated, before LoadState runs and sets the button
        // unchecked.
        _mainActivity.SetKeepScreenOn(_ledPreviewButton.isChecked());

        LoadState();

        return _view;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Turns the flash off and stops the preview once the screen is detached, using the
        // activity reference kept from onCreateView.
        _mainActivity.EnableFlash(false);
        _mainActivity.StopPreview();

        mListener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saving on pause pairs with LoadState in onResume; of the values saved, only the
        // brightness flag is read back there.
        SaveState();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The surface is re-registered before StartPreview so the preview targets this screen's
        // view.
        _mainActivity.SetPreviewSurface(_surfaceView);
        _mainActivity.StartPreview();

        // Preview sizing is reapplied from the button first, but LoadState then unchecks the
        // button. If it was checked, its listener fires and EnableCameraPreview(false) undoes the
        // call just made.
        EnableCameraPreview(_ledPreviewButton.isChecked());

        LoadState();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }


    private void LoadState()
    {
        // Only the brightness flag comes from preferences, defaulting to false when the key was
        // never written.
        boolean brightnessChecked = _prefs.getBoolean(getString(R.string.preference_led_brightness_togglebutton), false);
        MainActivity.Permissions allowCamera =  _mainActivity.GetCameraPermission();

        // Power and preview ignore saved values: the light opens on and the preview opens off each
        // time.
        _ledPowerButton.setChecked(true); // always turn on by default
        _ledPreviewButton.setChecked(false); // always turn off by default

        _ledBrightnessButton.setChecked(brightnessChecked);

        _cameraPermissionsTextView.setVisibility(allowCamera == MainActivity.Permissions.Granted ? View.INVISIBLE : View.VISIBLE);

        // setChecked fires a listener only when the state changes, so these explicit calls apply
        // flash and brightness even when the buttons already held these values.
        _mainActivity.EnableFlash(true);
        _mainActivity.SetMaxBrightness(brightnessChecked);
    }

    private void SaveState()
    {
        // All three buttons are saved, plus the camera permission as its enum ordinal, so the
        // first constant is stored as 0.
        boolean lightChecked = _ledPowerButton.isChecked();
        boolean previewChecked = _ledPreviewButton.isChecked();
        boolean brightnessChecked = _ledBrightnessButton.isChecked();
        MainActivity.Permissions allowCamera =  _mainActivity.GetCameraPermission();


        _prefsEditor.putBoolean(getString(R.string.preference_led_light_togglebutton), lightChecked);
        _prefsEditor.putBoolean(getString(R.string.preference_led_preview_togglebutton), previewChecked);
        _prefsEditor.putBoolean(getString(R.string.preference_led_brightness_togglebutton), brightnessChecked);

        _prefsEditor.putInt(getString(R.string.preference_led_allow_camera), allowCamera.ordinal());

        _prefsEditor.commit();
    }

    private void EnableCameraPreview(boolean enable)
    {
        // In this screen the keep-screen-on flag follows the preview state, so the screen is held
        // awake only while the preview button is checked.
        if (enable)
        {
            _mainActivity.ResizePreview(-1, -1);
            _mainActivity.SetKeepScreenOn(true);
        }
        else
        {
            _mainActivity.ResizePreview(1, 1);
            _mainActivity.SetKeepScreenOn(false);
        }
    }
}
