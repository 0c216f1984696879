/*
 * Shows a color picker dialog built from an inflated layout: a horizontal hue strip, a saturation
 * surface tinted by the chosen hue, and swatches for the committed and the new color. Touches on
 * the strip choose a hue color and move a triangle marker, and touches on the saturation surface
 * move two circle markers; each touch updates the working selection and the new-color swatch.
 * Working fields change on every touch, while the current fields change only on Ok, and Cancel,
 * Back or an outside touch copy the current fields back. State can be saved to and restored from a
 * Bundle or shared preferences, and SetView redraws the markers and swatches from the fields.
 */
package layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.prinevia.blaze.quiklight.ColorSaturationSurfaceView;
import com.prinevia.blaze.quiklight.R;

public class ColorPickerDialogFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
	private AlertDialog _thisDialog = null;
	private View _view = null;
	private SurfaceView _shadeSurfaceView = null;
	private ColorSaturationSurfaceView _saturationSurfaceView = null;
	private SurfaceView _currentColorSurfaceView = null;
	private SurfaceView _newColorSurfaceView = null;
	private DialogFragment _thisDialogFragment = null;
	private TextView _innerCircleTextView = null;
	private TextView _outerCircleTextView = null;
	private TextView _topTriangleTextView = null;
	
	/**
	 * Working marker positions changed by touches: the saturation point is in the saturation
	 * view's own coordinates, and the hue value is the triangle's left x in parent coordinates,
	 * starting at -1.
	 */
	private float _saturation_x = 0f;
	private float _saturation_y = 0f;
	private float _hue_x = -1f;
	/**
	 * Committed copies of the working fields, taken on Ok and copied back on Cancel.
	 */
	private float _currentSaturation_x = 0f;
	private float _currentSaturation_y = 0f;
	private float _currentHue_x = -1f;
	/**
	 * Packed ARGB ints: the committed color and the working selection start opaque white, and both
	 * hue colors start opaque red.
	 */
	private int _currentColor = 0xffffffff;
	private int _selectedColor = 0xffffffff;
	private int _currentHueColor = 0xffff0000;
	private int _hueColor = 0xffff0000;
	/**
	 * Assigned while the Cancel button is built in onCreateDialog, so onCancel depends on the
	 * dialog having been created first.
	 */
	private DialogInterface.OnClickListener _cancelListener = null;

	
	/* The target fragment of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface ColorPickerDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    
 // Use this instance of the interface to deliver action events
    ColorPickerDialogListener mListener;
    
    /**
     * Takes the listener from the target fragment the caller set; a target of the wrong type fails
     * here, with a message naming it, rather than later at a click.
     */
    @Override
    public void onCreate(Bundle state) {
    	// Verify that the target fragment implements the callback interface
        super.onCreate(state);
        try {
            // Instantiate the ColorPickerDialogListener so we can send events to the target fragment
            mListener = (ColorPickerDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement ColorPickerDialogListener");
        }
    	
    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Kept because inside the anonymous click listeners this refers to the listener and not to
        // the fragment.
        _thisDialogFragment = this;
        _view = getActivity().getLayoutInflater().inflate(R.layout.fragment_color_picker_dialog, null);
        builder.setView(_view)
        		.setMessage("Choose Color")
               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // Ok commits the working color, marker positions and hue color before
                	   // notifying the target, so the target can read the result through getColor.
                	   _currentColor = _selectedColor;
                	   _currentSaturation_x = _saturation_x;
                	   _currentSaturation_y = _saturation_y;
                	   _currentHue_x = _hue_x;
                	   _currentHueColor = _hueColor;
                	   mListener.onDialogPositiveClick(_thisDialogFragment);
                   	}
               })
               .setNegativeButton("Cancel", _cancelListener = new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // Cancel rolls the working fields back to the last commit and retints the
                	   // saturation view with the committed hue, so it stops showing the abandoned
                	   // hue.
                	   _selectedColor = _currentColor;
                	   _saturation_x = _currentSaturation_x;
                	   _saturation_y = _currentSaturation_y;
                	   _hue_x = _currentHue_x;
                	   _hueColor= _currentHueColor;
                	   _saturationSurfaceView.setHueColor(_currentHueColor);
                	   mListener.onDialogNegativeClick(_thisDialogFragment);
                   	}
               });
        // Create the AlertDialog object and return it
       _thisDialog = builder.create();
       
       // The touch handlers and SetView use these view fields, so neither may run before this
       // lookup.
       _saturationSurfaceView = _view.findViewById(R.id.xColorSaturationSurfaceView);
       _shadeSurfaceView = _view.findViewById(R.id.xColorShadeSurfaceView);
       _currentColorSurfaceView = _view.findViewById(R.id.xCurrentColorSurfaceView);
       _newColorSurfaceView = _view.findViewById(R.id.xNewColorSurfaceView);
       _innerCircleTextView = _view.findViewById(R.id.xInnerCircleTextView);
       _outerCircleTextView = _view.findViewById(R.id.xOuterCircleTextView);
       _topTriangleTextView = _view.findViewById(R.id.xTopTriangleTextView);
       
       
       //set shade gradient
       int[] colors = {Color.parseColor("#ff0000"), Color.parseColor("#ff00ff"), Color.parseColor("#0000ff"), Color.parseColor("#00ffff"), Color.parseColor("#00ff00"), Color.parseColor("#ffff00"), Color.parseColor("#ff0000") };
       GradientDrawable surfaceBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
       surfaceBackground.setShape(GradientDrawable.RECTANGLE);
       surfaceBackground.setDither(false);
       surfaceBackground.setStroke(1, 255);
       _shadeSurfaceView.setBackgroundDrawable(surfaceBackground);
       
       _shadeSurfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				float width = v.getWidth();
				float height = v.getHeight();
				// Touches can be reported outside the view while dragging, so x and y are clamped
				// to 0 through size minus one; with width 300, an x of 320 becomes 299.
				if(x < 0f)
					x=0f;
				if(x >=width)
					x=width-1;
				if(y < 0f)
					y=0f;
				if(y >=height)
					y=height-1;
				
				// Map the touch position onto six 256-step hue segments
				float ratio = 1536f/v.getWidth();
				// Each 256-wide range keeps one full channel and ORs a varying amount into
				// another; with width 768 and x 100, the ratio is 2 and x_mapped is 200, so the
				// first range gives Color.RED OR 200, which is 0xffff00c8.
				float x_mapped = x*ratio;
				int color = Color.RED;
				if(x_mapped >= 0 && x_mapped < 256)
				{
					int temp = Math.round(x_mapped);
					color = Color.RED | temp;
				}
				else if (x_mapped >=256 && x_mapped < 512){
					color = Color.BLUE | Math.round(256-x_mapped) << 16;
				}
				else if (x_mapped >=512 && x_mapped < 768){
					color = Color.BLUE | Math.round(x_mapped - 512) << 8;
				}
				else if (x_mapped >=768 && x_mapped < 1024){
					int temp = 256-Math.round(x_mapped - 768);
					color = Color.GREEN | temp;
				}
				else if (x_mapped >=1024 && x_mapped < 1280){
					color = Color.GREEN | Math.round(x_mapped - 1024) << 16;
				}
				else if (x_mapped >=1280 && x_mapped < 1536){
					color = Color.RED | (256-Math.round(x_mapped - 1536)) << 8;
				}
				
				_hueColor = color;
				// The triangle is centred on the touch by subtracting half its width, then moved
				// into parent coordinates by the strip's left edge; the new color is read at the
				// unchanged saturation point under the new hue.
				_hue_x = x-(_topTriangleTextView.getWidth()/2f)+v.getLeft();
				_topTriangleTextView.setX(_hue_x);
				_saturationSurfaceView.setHueColor(_hueColor);
				_selectedColor = _saturationSurfaceView.getColor(_saturation_x, _saturation_y);
				_newColorSurfaceView.setBackgroundColor(_selectedColor);
				return true;
			}
	   	});
       
       _saturationSurfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				float width = _saturationSurfaceView.getWidth();
				float height = _saturationSurfaceView.getHeight();
				// Uses the same clamping as the hue strip, so the markers and the sampled point
				// stay inside the saturation surface.
				if(x < 0f)
					x=0f;
				if(x >=width)
					x=width-1;
				if(y < 0f)
					y=0f;
				if(y >=height)
					y=height-1;
				_saturation_x=x;
				_saturation_y=y;
				// Both circles are centred on the touch and offset by the view's left and top into
				// parent coordinates, the same offsets SetView uses.
				_innerCircleTextView.setX(x-_innerCircleTextView.getWidth()/2f+v.getLeft());
				_innerCircleTextView.setY(y-_innerCircleTextView.getHeight()/2f+v.getTop());
				_outerCircleTextView.setX(x-_outerCircleTextView.getWidth()/2f+v.getLeft());
				_outerCircleTextView.setY(y-_outerCircleTextView.getHeight()/2f+v.getTop());
			    // The saturation view, tinted with the current hue, turns the point into the
			    // working selection.
			    _selectedColor = _saturationSurfaceView.getColor(x,y);
			    _newColorSurfaceView.setBackgroundColor(_selectedColor);
			    return true;
			}
	   	});
       // SetView is posted to run later on the UI thread instead of during dialog construction, so
       // the markers are placed from preset or restored fields once the views are in the window.
       _saturationSurfaceView.post(new Runnable()
       {
    	   public void run()
           {
       			SetView();
           }
       });
        return _thisDialog;
    }
    
    /**
     * Back or a touch outside the picker closes it as Cancel does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    	// Calling the Cancel listener directly reuses its rollback and also sends
    	// onDialogNegativeClick to the target.
    	_cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    public void onSaveInstanceState (Bundle outState){
    	super.onSaveInstanceState(outState);
    	SaveInstanceState(outState);
	}

    
    /**
     * Saves the committed positions, committed color and committed hue color, plus the working
     * selection, under fixed keys.
     */
    public void SaveInstanceState(Bundle instanceState){

    	instanceState.putFloat("ellipseX", _currentSaturation_x);
    	instanceState.putFloat("ellipseY", _currentSaturation_y);
    	instanceState.putFloat("triangleX", _currentHue_x);
    	instanceState.putInt("currentColor", _currentColor);
    	instanceState.putInt("selectedColor", _selectedColor);
    	instanceState.putInt("hueColor", _currentHueColor);
    
    }
    
    /**
     * Stores the same values as the Bundle version, with each key prefixed by the caller's key and
     * an underscore, so one editor can hold several pickers; the caller must still apply or commit
     * the editor.
     */
    public void SaveInstanceState (SharedPreferences.Editor editor, String key){

    	//Save the surface states
    	editor.putFloat(key+"_ellipseX", _currentSaturation_x);
    	editor.putFloat(key+"_ellipseY", _currentSaturation_y);
    	editor.putFloat(key+"_triangleX", _currentHue_x);
    	editor.putInt(key+"_currentColor", _currentColor);
    	editor.putInt(key+"_selectedColor", _selectedColor);
    	editor.putInt(key+"_hueColor", _currentHueColor);
    
    }

    public void RestoreInstanceState(Bundle savedInstanceState){
    	// Restored values go to both working and committed fields, so a later Cancel returns to
    	// the restored state; a null Bundle changes nothing, and because SetView runs at once, the
    	// dialog's views must already have been found.
    	if(savedInstanceState != null){
    		_saturation_x = savedInstanceState.getFloat("ellipseX");
        	_saturation_y = savedInstanceState.getFloat("ellipseY");
        	_hue_x = savedInstanceState.getFloat("triangleX");
        	_currentColor = savedInstanceState.getInt("currentColor");
        	_selectedColor = savedInstanceState.getInt("selectedColor");
        	_hueColor = savedInstanceState.getInt("hueColor");
        	
        	_currentSaturation_x = _saturation_x;
        	_currentSaturation_y = _saturation_y;
        	_currentHue_x = _hue_x;
        	_currentHueColor = _hueColor;
        	
        	SetView();
    	}
    }
    
    public void RestoreInstanceState (SharedPreferences preferences, String key){
    	// Missing keys fall back to the fields' initial values; unlike the Bundle version it does
    	// not call SetView, so it can run before the views exist, and the values appear when
    	// SetView next runs.
    	if(preferences != null){
    		_saturation_x = preferences.getFloat(key+"_ellipseX", 0f);
        	_saturation_y = preferences.getFloat(key+"_ellipseY", 0f);
        	_hue_x = preferences.getFloat(key+"_triangleX", -1f);
        	_currentColor = preferences.getInt(key+"_currentColor", 0xffffffff);
        	_selectedColor = preferences.getInt(key+"_selectedColor", 0xffffffff);
        	_hueColor = preferences.getInt(key+"_hueColor", 0xffff0000);
        	
        	_currentSaturation_x = _saturation_x;
        	_currentSaturation_y = _saturation_y;
        	_currentHue_x = _hue_x;
        	_currentHueColor = _hueColor;
    	}
    		
    }
    
    /**
     * Returns the committed color, which changes only on Ok, setColor or a restore.
     */
    int getColor(){
    	return _currentColor;
    }
    
    /**
     * Returns the working hue color, which can differ from the committed one until Ok or Cancel.
     */
    int getHueColor(){
    	return _hueColor;
    }
    
    /**
     * Sets the committed and working color together but leaves the marker positions and the
     * committed hue color unchanged; SetView then needs the dialog's views.
     */
    void setColor(int newColor, int hueColor){
    	_currentColor = newColor;
    	_selectedColor = newColor;
    	_hueColor = hueColor;
    	SetView();
    }
    
    void SetView(){
    	// The triangle x is used as stored because it is already in parent coordinates, while the
    	// circle centres are converted from saturation-view coordinates as in the touch handler.
    	_topTriangleTextView.setX(_hue_x);
		_innerCircleTextView.setX(_saturation_x-(_innerCircleTextView.getWidth()/2f)+_saturationSurfaceView.getLeft());
		_innerCircleTextView.setY(_saturation_y-(_innerCircleTextView.getHeight()/2f)+_saturationSurfaceView.getTop());
		_outerCircleTextView.setX(_saturation_x-(_outerCircleTextView.getWidth()/2f)+_saturationSurfaceView.getLeft());
		_outerCircleTextView.setY(_saturation_y-(_outerCircleTextView.getHeight()/2f)+_saturationSurfaceView.getTop());
		_saturationSurfaceView.setHueColor(_hueColor);
		_currentColorSurfaceView.setBackgroundColor(_currentColor);
    	_newColorSurfaceView.setBackgroundColor(_selectedColor);
    }


	@Override
	public void onGlobalLayout() {
		
		// Redraws on each global layout, when the view sizes and offsets read by SetView may have
		// changed.
		SetView();
		
	}
    

    
}
