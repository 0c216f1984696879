/*
 * Runs a screen strobe drawn by an OpenGL renderer, with a frequency slider, a color swatch that
 * opens a color picker, and toggles for the camera LED, maximum brightness and a settings panel.
 * onCreateView links the renderer to MainActivity, wires every control, opens the shared
 * preferences editor and then calls LoadState. onPause saves slider, toggle and picker state
 * through SaveState, and onResume restarts the camera preview and reloads it. The GL surface is
 * paused while the picker is open and resumed by either dialog callback. Opening the settings
 * panel stops the options layout from hiding until the panel is closed again.
 */
package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinevia.blaze.quiklight.MainActivity;
import com.prinevia.blaze.quiklight.R;
import com.prinevia.blaze.quiklight.StrobeGLRenderer;
import com.prinevia.blaze.quiklight.StrobeGLSurfaceView;

public class StrobeFragment extends BaseFragment implements ColorPickerDialogFragment.ColorPickerDialogListener {

    // Private members
    private View _view = null;

    private SeekBar _frequencySeekBar = null;
    private TextView _frequencyTextView = null;
    /**
     * Settings panel shown only while the settings toggle is checked; LoadState always hides it
     * again.
     */
    private GridLayout _settingsGridLayout = null;

    private MainActivity _mainActivity = null;
    private SurfaceView _previewSurface = null;
    private ToggleButton _ledToggleButton = null;
    private ToggleButton _brightnessToggleButton = null;
    private ToggleButton _settingsToggleButton = null;

    private SharedPreferences _prefs = null;
    private SharedPreferences.Editor _prefsEditor = null;

    /**
     * Strobe color, taken from the picker on load and on each positive click and passed to the
     * renderer and the swatch.
     */
    private int _screenColor = Color.WHITE;
    private StrobeGLSurfaceView _glSurfaceView = null;
    /**
     * Renderer owned by the GL surface view; it receives the frequency, the color and the LED
     * state from this fragment.
     */
    private StrobeGLRenderer _glRenderer = null;
    private ImageView _colorImageView = null;
    private ColorPickerDialogFragment _colorPickerDialogFragment = null;



    /**
     * Stores the two strings in the arguments bundle under "param1" and "param2", which onCreate
     * reads back.
     */
    public static StrobeFragment newInstance(String param1, String param2) {
        StrobeFragment fragment = new StrobeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StrobeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and then both
        // parameters stay unset.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_strobe, container, false);

        // Save the options grid layout
        _optionsLayout = _view.findViewById(R.id.xStrobeOptionsHidingGridLayout);

        // Settings layout and preview surface
        _settingsGridLayout = _view.findViewById(R.id.xStrobeSettingsGridLayout);
        _previewSurface = _view.findViewById(R.id.xStrobePreviewSurfaceView);

        // Get main activity
        _mainActivity = (MainActivity)getActivity();
        _mainActivity.SetPreviewSurface(_previewSurface);

        // Stop app from going to sleep
        _mainActivity.SetKeepScreenOn(true);

        // Setup the rendering view/gl values
        _glSurfaceView = _view.findViewById(R.id.xStrobeGLSurfaceView);
        _glRenderer = _glSurfaceView.GetRenderer();
        // The renderer is given the activity directly, so it can reach it while drawing.
        _glRenderer.SetMainActivity(_mainActivity);

        // Color picker dialog fragment
        _colorPickerDialogFragment = new ColorPickerDialogFragment();
        // Makes this fragment the picker's target fragment, so the picker can reach the callbacks
        // this class implements.
        _colorPickerDialogFragment.setTargetFragment(this, 0);

        // Color image view
        _colorImageView = _view.findViewById(R.id.xStrobeColorImageView);
        _colorImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rendering is paused before the dialog opens; onDialogPositiveClick and
                        // onDialogNegativeClick each resume it, so a new path that closes the
                        // dialog must resume it too.
                        _glSurfaceView.onPause();
                        _colorPickerDialogFragment.show(getFragmentManager(), "ColorPickerDialogFragment");
                    }
                }
        );

        // Frequency text view and seek bar
        _frequencyTextView = _view.findViewById(R.id.xStrobeFrequencyTextView);
        _frequencySeekBar = _view.findViewById(R.id.xStrobeFrequencySeekBar);
        _frequencySeekBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Update the frequency of the strobe
                    int frequency = progress + 1;
                    _glRenderer.SetFrequency(frequency);
                    _frequencyTextView.setText(Integer.toString(frequency) + " Hz");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            }
        );

        // Led toggle button
        _ledToggleButton = _view.findViewById(R.id.xStrobeLedToggleButton);
        _ledToggleButton.setOnCheckedChangeListener(
            new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While the strobe is running, the LED goes through the renderer rather than
                    // the activity.
                    _glRenderer.EnableFlash(isChecked);
                }
            }
        );

        // Brightness toggle button
        _brightnessToggleButton = _view.findViewById(R.id.xStrobeBrightnessToggleButton);
        _brightnessToggleButton.setOnCheckedChangeListener(
            new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    _mainActivity.SetMaxBrightness(isChecked);
                }
            }
        );

        // Settings toggle button
        _settingsToggleButton = _view.findViewById(R.id.xStrobeSettingsToggleButton);
        _settingsToggleButton.setOnCheckedChangeListener(
            new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Invisible keeps the panel's layout space, and hiding of the options layout
                    // is turned off while the panel is open.
                    _settingsGridLayout.setVisibility(isChecked? View.VISIBLE : View.INVISIBLE);
                    _optionsLayout.EnableHiding(!isChecked);
                }
            }
        );

        // Preferences for saving state
        _prefs = _mainActivity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Must come before LoadState, which reads these preferences.
        _prefsEditor = _prefs.edit();

        // Load the last state
        LoadState();

        return _view;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // The listener exists only between onAttach and onDetach; presses outside that window are
        // ignored.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach precedes view creation, so a host without the listener interface fails before
        // any controls exist.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Turn off led
        _glRenderer.EnableFlash(false);

        // Stop the preview surface
        _mainActivity.StopPreview();

        // Clear the listener
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the state
        SaveState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the preview surface
        _mainActivity.SetPreviewSurface(_previewSurface);

        // Start the camera preview
        _mainActivity.StartPreview();

        // Load the last state
        LoadState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Restores saved settings into the widgets, the renderer and the activity; it runs from
     * onCreateView and from every onResume.
     */
    private void LoadState() {
        // Get the saved state
        int progress = _prefs.getInt(getString(R.string.preference_strobe_frequency_seekbar), 1);
        boolean ledActive = false;
        boolean brightnessActive = _prefs.getBoolean(getString(R.string.preference_strobe_brightness_togglebutton), false);

        // Load the dialog fragment and set the color in the GL renderer
        _colorPickerDialogFragment.RestoreInstanceState(_prefs, getString(R.string.preference_strobe_color_picker));
        _screenColor = _colorPickerDialogFragment.getColor();
        _glRenderer.SetColor(_screenColor);
        _colorImageView.setBackgroundColor(_screenColor);

        // Set the state of the UI
        _frequencySeekBar.setProgress(progress);
        _ledToggleButton.setChecked(ledActive);
        _brightnessToggleButton.setChecked(brightnessActive);

        // Set the state of other items
        _mainActivity.EnableFlash(ledActive);
        _mainActivity.SetMaxBrightness(brightnessActive);

        // Hide the settings and reset their button, which lets the options hide again
        _settingsToggleButton.setChecked(false);
        _settingsGridLayout.setVisibility(View.INVISIBLE);
    }

    private void SaveState() {
        // Get the current state
        int progress = _frequencySeekBar.getProgress();
        boolean ledActive = _ledToggleButton.isChecked();
        boolean brightnessActive = _brightnessToggleButton.isChecked();

        // Save the state
        _prefsEditor.putInt(getString(R.string.preference_strobe_frequency_seekbar), progress);
        _prefsEditor.putBoolean(getString(R.string.preference_strobe_led_togglebutton), ledActive);
        _prefsEditor.putBoolean(getString(R.string.preference_strobe_brightness_togglebutton), brightnessActive);
        _colorPickerDialogFragment.SaveInstanceState(_prefsEditor, getString(R.string.preference_strobe_color_picker));
        // commit writes synchronously and flushes any color values still queued in the editor by
        // onDialogPositiveClick.
        _prefsEditor.commit();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Resumes the rendering that was paused when the picker opened; the color stays as it was.
        _glSurfaceView.onResume();
        _optionsLayout.SetVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The dialog here is the picker opened from the swatch, so the cast holds for dialogs
        // opened that way.
        ColorPickerDialogFragment dialog_fragment = (ColorPickerDialogFragment)dialog;
        _screenColor = dialog_fragment.getColor();
        _colorImageView.setBackgroundColor(_screenColor);
        // The renderer gets the new color at once, and the GL surface is resumed below so it
        // starts drawing with it.
        _glRenderer.SetColor(_screenColor);

        // Save color state
        _prefsEditor.putInt(getString(R.string.preference_strobe_color), _screenColor);
        dialog_fragment.SaveInstanceState(_prefsEditor, getString(R.string.preference_strobe_color_picker));

        // Activate the gl surface again
        _glSurfaceView.onResume();

        // Options
        _optionsLayout.SetVisibility(View.VISIBLE);
    }
}
