/*
 * Runs the police screen: a GL surface view supplies a renderer whose speed follows the seek bar
 * inversely, while the label shows progress plus one. Creating the view stops the host activity's
 * camera preview and keeps the screen on. A brightness toggle goes to the activity, and a settings
 * toggle shows the settings grid while disabling hiding of the options layout. Speed and
 * brightness are saved to the shared preference file on pause and restored by LoadState on view
 * creation and resume.
 */
package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinevia.blaze.quiklight.MainActivity;
import com.prinevia.blaze.quiklight.PoliceGLRenderer;
import com.prinevia.blaze.quiklight.PoliceGLSurfaceView;
import com.prinevia.blaze.quiklight.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PoliceFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PoliceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PoliceFragment extends BaseFragment {

    // Main Activity
    private MainActivity _mainActivity = null;

    private PoliceGLSurfaceView _glSurfaceView;
    /**
     * Taken from the surface view in onCreateView; only the seek bar listener drives it.
     */
    private PoliceGLRenderer _glRenderer;

    private ToggleButton _brightnessToggleButton = null;
    private ToggleButton _settingsToggleButton = null;

    private GridLayout _settingsGridLayout = null;

    // Gui stuff
    private TextView _speedTextView;
    private SeekBar _speedSeekBar;

    // Preferences
    private SharedPreferences _prefs = null;
    private SharedPreferences.Editor _prefsEditor = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PoliceFragment.
     */
    public static PoliceFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle under "param1" and "param2", and onCreate
        // reads them back.
        PoliceFragment fragment = new PoliceFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PoliceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_police, container, false);

        _optionsLayout = view.findViewById(R.id.xPoliceOptionsHidingLinearLayout);

        _settingsGridLayout = view.findViewById(R.id.xPoliceSettingsGridLayout);

        _glSurfaceView = view.findViewById(R.id.xPoliceSurfaceView);
        _glRenderer = _glSurfaceView.GetRenderer();

        _speedTextView = view.findViewById(R.id.xPoliceSpeedTextView);
        _speedSeekBar = view.findViewById(R.id.xPoliceSpeedSeekBar);
        _speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                // The renderer value runs opposite to the label. With a maximum of 10, progress 0
                // sends 11 and shows "1x", while progress 10 sends 1 and shows "11x", so a higher
                // label means a smaller value passed to SetSpeed.
                int max = seekBar.getMax();
                _glRenderer.SetSpeed(max - progress + 1);
                _speedTextView.setText(Integer.toString(progress + 1) + "x");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        _mainActivity = (MainActivity)getActivity();
        // This screen registers no preview surface, so the camera preview is stopped when its view
        // is created.
        _mainActivity.StopPreview();
        _mainActivity.SetKeepScreenOn(true);

        _brightnessToggleButton = view.findViewById(R.id.xPoliceBrightnessToggleButton);
        _brightnessToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _mainActivity.SetMaxBrightness(isChecked);
            }
        });

        _settingsToggleButton = view.findViewById(R.id.xPoliceSettingsToggleButton);
        _settingsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                _settingsGridLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                // While the settings grid is shown, the options layout's hiding is disabled;
                // closing the grid re-enables hiding.
                _optionsLayout.EnableHiding(!isChecked);
            }
        });

        // Preferences
        _prefs = _mainActivity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        _prefsEditor = _prefs.edit();

        // Runs after the listeners are attached, so a restored speed that differs from the current
        // progress reaches the renderer through the seek bar listener.
        LoadState();

        return view;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            // The host must implement OnFragmentInteractionListener or attaching fails.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Unlike the other screens, detaching only drops the listener; no flash or preview call is
        // made here.
        mListener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saves the speed and brightness that LoadState reads back in onResume.
        SaveState();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        LoadState();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }


    private void LoadState()
    {
        // Load up the stored preference values
        int speedPref = _prefs.getInt(getString(R.string.preference_police_speed_seekbar), 3);
        // Defaults when nothing is saved: progress 3 (label "4x") and brightness off.
        boolean brightnessChecked = _prefs.getBoolean(getString(R.string.preference_police_brightness_togglebutton), false);

        // set the ui
        _speedSeekBar.setProgress(speedPref);
        // setChecked notifies the listener only on a change, so the brightness is also applied
        // directly below.
        _brightnessToggleButton.setChecked(brightnessChecked);

        // activate
        _mainActivity.SetMaxBrightness(brightnessChecked);

        // The settings grid is closed on every load; setting its visibility directly covers a
        // toggle that was already off and so fires no listener.
        _settingsToggleButton.setChecked(false);
        _settingsGridLayout.setVisibility(View.INVISIBLE);
    }

    private void SaveState()
    {
        // Get the current ui values
        int speedPref = _speedSeekBar.getProgress();
        // The raw seek bar progress is stored, not the label value, matching what LoadState passes
        // to setProgress.
        boolean brightnessChecked = _brightnessToggleButton.isChecked();

        // Write the preference to file
        _prefsEditor.putInt(getString(R.string.preference_police_speed_seekbar), speedPref);
        _prefsEditor.putBoolean(getString(R.string.preference_police_brightness_togglebutton), brightnessChecked);

        // commit writes synchronously, so the values are stored before onPause returns.
        _prefsEditor.commit();
    }
}
