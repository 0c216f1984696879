/*
 * Shows a solid color on screen as a light, with toggles for the camera LED and maximum screen
 * brightness and a button that opens a color picker dialog. onCreateView wires the controls to
 * MainActivity, opens the shared preferences editor and then calls LoadState, which needs that
 * editor's preferences to exist. onResume re-registers the preview surface, starts the preview and
 * reloads state, while onPause writes the toggles and picker state through SaveState and commits
 * them. The picker reports back through onDialogPositiveClick or onDialogNegativeClick, and both
 * show the options layout again. onDetach switches the LED off and stops the preview.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.prinevia.blaze.quiklight.MainActivity;
import com.prinevia.blaze.quiklight.R;

public class ScreenFragment extends BaseFragment implements ColorPickerDialogFragment.ColorPickerDialogListener {

    // Private members
    private MainActivity _mainActivity = null;
    /**
     * Root view inflated in onCreateView; the later UI fields are all found inside it.
     */
    private View _view = null;
    private Context _appContext = null;

    private Button _colorButton = null;
    private ToggleButton _ledToggleButton = null;
    private ToggleButton _brightnessToggleButton = null;

    private SurfaceView _colorSurfaceView = null;
    private SurfaceView _previewSurface = null;
    private ColorPickerDialogFragment _colorPickerDialogFragment = null;

    /**
     * Last color confirmed in the picker, written to preferences on a positive click and again by
     * SaveState; it starts as white.
     */
    private int _screenColor = Color.WHITE;
    private SharedPreferences _prefs = null;
    /**
     * One editor is kept for the fragment's life, so puts made in onDialogPositiveClick wait in it
     * until SaveState commits it.
     */
    private SharedPreferences.Editor _prefsEditor = null;


    /**
     * Stores the two strings in the arguments bundle under "param1" and "param2", the keys
     * onCreate reads them back from.
     */
    public static ScreenFragment newInstance(String param1, String param2) {
        ScreenFragment fragment = new ScreenFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so any setup has to
     * go through arguments or lifecycle methods.
     */
    public ScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the constructor instead of
        // newInstance, and then both parameters keep their defaults.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_screen, container, false);

        // Save the options grid layout
        _optionsLayout = _view.findViewById(R.id.xScreenOptionsHidingGridLayout);

        // Get main activity
        _mainActivity = (MainActivity)getActivity();

        // Get app context
        _appContext = _mainActivity.getApplicationContext();

        // Preview surface
        _previewSurface = _view.findViewById(R.id.xScreenPreviewSurfaceView);

        // Color preview surface
        _colorSurfaceView = _view.findViewById(R.id.xColorSurfaceView);

        // Color picker dialog
        _colorPickerDialogFragment = new ColorPickerDialogFragment();
        // Makes this fragment the dialog's target fragment; this class implements the dialog's
        // listener interface, whose callbacks end a pick.
        _colorPickerDialogFragment.setTargetFragment(this, 0);

        // Color button
        _colorButton = _view.findViewById(R.id.xScreenColorButton);
        _colorButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowColorPicker(v);
                }
            }
        );

        // Set the preview surface
        _mainActivity.SetPreviewSurface(_previewSurface);

        // Stop app from going to sleep
        _mainActivity.SetKeepScreenOn(true);

        // Led toggle button
        _ledToggleButton = _view.findViewById(R.id.xScreenLedToggleButton);
        _ledToggleButton.setOnCheckedChangeListener(
                new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        _mainActivity.EnableFlash(isChecked);
                    }
                }
        );

        // Brightness toggle button
        _brightnessToggleButton = _view.findViewById(R.id.xScreenBrightnessToggleButton);
        _brightnessToggleButton.setOnCheckedChangeListener(
            new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    _mainActivity.SetMaxBrightness(isChecked);
                }
            }
        );

        // Preferences for saving state
        _prefs = _mainActivity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Must be set before LoadState below, which reads _prefs and needs the editor later in
        // SaveState.
        _prefsEditor = _prefs.edit();

        // Load the last state
        LoadState();

        return _view;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // The listener is null before onAttach and after onDetach, so a press outside that window
        // is dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so a host activity without the listener
        // interface fails here before any view is built.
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
        _mainActivity.EnableFlash(false);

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
     * Pushes the saved state into the widgets and the activity; it runs at view creation and on
     * each resume, so it must not depend on anything set after onCreateView.
     */
    private void LoadState() {
        // Get the saved state
        boolean ledActive = false;
        // Brightness falls back to off when no value has been saved yet.
        boolean brightnessActive = _prefs.getBoolean(getString(R.string.preference_screen_brightness_togglebutton), false);

        // Load the dialog fragment
        _colorPickerDialogFragment.RestoreInstanceState(_prefs, getString(R.string.preference_screen_color_picker));
        int color = _colorPickerDialogFragment.getColor();

        // Set the state of the UI
        _ledToggleButton.setChecked(ledActive);
        _colorSurfaceView.setBackgroundColor(color);
        _brightnessToggleButton.setChecked(brightnessActive);

        // Set the state of other items
        _mainActivity.EnableFlash(ledActive);
        _mainActivity.SetMaxBrightness(brightnessActive);
    }

    private void SaveState() {
        // Get the current state
        boolean ledActive = _ledToggleButton.isChecked();
        boolean brightnessActive = _brightnessToggleButton.isChecked();

        // Save the state
        _prefsEditor.putBoolean(getString(R.string.preference_screen_led_togglebutton), ledActive);
        _prefsEditor.putBoolean(getString(R.string.preference_screen_brightness_togglebutton), brightnessActive);
        _prefsEditor.putInt(getString(R.string.preference_screen_color), _screenColor);
        _colorPickerDialogFragment.SaveInstanceState(_prefsEditor, getString(R.string.preference_screen_color_picker));
        // commit writes synchronously and also flushes any color puts that onDialogPositiveClick
        // left pending in the editor.
        _prefsEditor.commit();
    }

    /**
     * Opens the picker. The result arrives later in onDialogPositiveClick or
     * onDialogNegativeClick.
     */
    public void ShowColorPicker(View v) {
        // Show color dialog
        _colorPickerDialogFragment.show(getFragmentManager(), "ColorPickerDialogFragment");
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Cancelling keeps the previous color and only brings the options layout back.
        _optionsLayout.SetVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        ColorPickerDialogFragment dialog_fragment = (ColorPickerDialogFragment)dialog;
        // The dialog passed in is the picker this fragment showed, so the cast holds for dialogs
        // opened through ShowColorPicker.
        _screenColor = dialog_fragment.getColor();
        _colorSurfaceView.setBackgroundColor(_screenColor);

        // Save color state
        _prefsEditor.putInt(getString(R.string.preference_screen_color), _screenColor);
        dialog_fragment.SaveInstanceState(_prefsEditor, getString(R.string.preference_screen_color_picker));

        // Options
        _optionsLayout.SetVisibility(View.VISIBLE);
    }
}
