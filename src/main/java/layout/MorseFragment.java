/*
 * Runs the Morse screen. Text confirmed in the edit box goes to a GL renderer, and the text the
 * renderer returns is shown in both the edit box and a message view. The seek bar sets the
 * renderer's words per minute and the LED toggle switches the renderer's flash. Brightness goes to
 * the host MainActivity, and a settings toggle shows the settings grid while switching off hiding
 * of the options layout. The preview surface is handed to the activity and the screen is kept on.
 * Speed, text and toggles are saved on pause; LoadState on view creation and resume restores
 * speed, text and brightness.
 */
package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinevia.blaze.quiklight.MainActivity;
import com.prinevia.blaze.quiklight.MorseGLRenderer;
import com.prinevia.blaze.quiklight.MorseGLSurfaceView;
import com.prinevia.blaze.quiklight.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MorseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MorseFragment extends BaseFragment
{
    // Main Activity
    private MainActivity _mainActivity = null;

    /**
     * Handed to the activity as the camera preview target in onCreateView and again in onResume.
     */
    private SurfaceView _previewSurface = null;

    private MorseGLSurfaceView _glSurfaceView;
    /**
     * Obtained from the GL surface view and given the activity; text, speed and flash changes all
     * go through it.
     */
    private MorseGLRenderer _glRenderer;

    // Morse Gui Stuff
    private TextView _speedTextView;
    private SeekBar _speedSeekBar;

    private EditText _editText;
    private TextView _messageText;

    private ToggleButton _ledToggleButton = null;
    private ToggleButton _brightnessToggleButton = null;
    private ToggleButton _settingsToggleButton = null;

    private GridLayout _settingsGridLayout = null;

    // Preferences
    private SharedPreferences _prefs = null;
    private SharedPreferences.Editor _prefsEditor = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MorseFragment.
     */
    public static MorseFragment newInstance(String param1, String param2)
    {
        MorseFragment fragment = new MorseFragment();

        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);

        fragment.setArguments(args);

        return fragment;
    }

    public MorseFragment()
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_morse, container, false);

        _optionsLayout = view.findViewById(R.id.xMorseOptionsHidingGridLayout);

        _settingsGridLayout = view.findViewById(R.id.xMorseSettingsGridLayout);

        _previewSurface = view.findViewById(R.id.xMorsePreviewSurfaceView);
        _mainActivity = (MainActivity)getActivity();
        _mainActivity.SetPreviewSurface(_previewSurface);
        _mainActivity.SetKeepScreenOn(true);

        _glSurfaceView = view.findViewById(R.id.xMorseGLSurfaceView);
        _glRenderer = _glSurfaceView.GetRenderer();
        _glRenderer.SetMainActivity(_mainActivity);

        // WPM/ SeekBar
        _speedTextView = view.findViewById(R.id.xMorseSpeedTextView);
        _speedSeekBar = view.findViewById(R.id.xMorseSpeedSeekBar);
        _speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based, so adding 1 keeps the rate at least 1 wpm; progress 4,
                // the stored default, gives 5 wpm.
                _glRenderer.SetWPM(progress + 1);
                _speedTextView.setText(Integer.toString(progress + 1) + " wpm");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        _messageText = view.findViewById(R.id.xMorseMessageTextView);

        _editText = view.findViewById(R.id.xMorseMessageEditText);
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                String s = v.getText().toString();
                // Only non-empty text confirmed with the Done action is sent to the renderer.
                if ((s.compareToIgnoreCase("") != 0) && (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    // The renderer's returned text replaces the typed text in both views, so both
                    // views show the renderer's version rather than the raw input.
                    CharSequence t = _glRenderer.SetText(s);

                    v.setText(t);
                    _messageText.setText(t);
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                return handled;
            }
        });

        _ledToggleButton = view.findViewById(R.id.xMorseLedToggleButton);
        _ledToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The LED toggle goes to the renderer rather than to the activity.
                _glRenderer.EnableFlash(isChecked);
            }
        });

        _brightnessToggleButton = view.findViewById(R.id.xMorseBrightnessToggleButton);
        _brightnessToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _mainActivity.SetMaxBrightness(isChecked);
            }
        });

        _settingsToggleButton = view.findViewById(R.id.xMorseSettingsToggleButton);
        _settingsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // INVISIBLE keeps the grid's space. The options layout's hiding is disabled while
                // the grid is open and re-enabled when the grid closes.
                _settingsGridLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                _optionsLayout.EnableHiding(!isChecked);
            }
        });

        // Preferences
        _prefs = _mainActivity.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        _prefsEditor = _prefs.edit();

        // Restoring state after all listeners are set lets setProgress and the simulated Done
        // action push the saved values to the renderer.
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

        // Turns the renderer's flash off and stops the preview, using references kept from
        // onCreateView.
        _glRenderer.EnableFlash(false);
        _mainActivity.StopPreview();

        mListener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        SaveState();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The surface is re-registered before StartPreview so the preview uses this screen's
        // surface after any other screen replaced it.
        _mainActivity.SetPreviewSurface(_previewSurface);
        _mainActivity.StartPreview();

        // LoadState resets the LED toggle to off and closes settings each time the screen resumes.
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
        int wpmPref = _prefs.getInt(getString(R.string.preference_morse_speed_seekbar), 4);
        // Defaults apply when nothing is saved yet: progress 4 (5 wpm) and the text "SOS".
        String textPref = _prefs.getString(getString(R.string.preference_morse_text_edittext), "SOS");
        // The LED toggle always opens off, whatever SaveState stored.
        boolean ledChecked = false; // always the default when opening
        boolean brightnessChecked = _prefs.getBoolean(getString(R.string.preference_morse_brightness_togglebutton), false);

        // set the ui
        _speedSeekBar.setProgress(wpmPref);
        _editText.setText(textPref);
        // Simulates the Done action so the listener above sends the restored text to the renderer;
        // the listener's check skips an empty saved text.
        _editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        _ledToggleButton.setChecked(ledChecked);
        _brightnessToggleButton.setChecked(brightnessChecked);

        // activate
        _mainActivity.EnableFlash(ledChecked);
        // setChecked fires listeners only on a change, so these direct activity calls apply the
        // flash-off and brightness states even when the toggles already matched.
        _mainActivity.SetMaxBrightness(brightnessChecked);

        // Settings close on every load; the direct visibility call covers an already-unchecked
        // toggle, whose listener would not fire.
        _settingsToggleButton.setChecked(false);
        _settingsGridLayout.setVisibility(View.INVISIBLE);
    }

    private void SaveState()
    {
        // Get the current ui values
        int wpmPref = _speedSeekBar.getProgress();
        // Raw progress is saved, not the wpm, so progress 9 is stored as 9 and restored as 10 wpm.
        String textPref = _editText.getText().toString();
        boolean ledChecked = _ledToggleButton.isChecked();
        boolean brightnessChecked = _brightnessToggleButton.isChecked();

        // Write the preference to file
        _prefsEditor.putInt(getString(R.string.preference_morse_speed_seekbar), wpmPref);
        _prefsEditor.putString(getString(R.string.preference_morse_text_edittext), textPref);
        _prefsEditor.putBoolean(getString(R.string.preference_morse_led_togglebutton), ledChecked);
        _prefsEditor.putBoolean(getString(R.string.preference_morse_brightness_togglebutton), brightnessChecked);

        // commit writes synchronously, so the values are stored before onPause returns.
        _prefsEditor.commit();
    }
}
