/*
 * Blinks the screen, and optionally the device flash, in a square wave timed on the GL thread.
 * Each frame measures the nanoseconds since the last toggle. Once they reach _toggleTime, the
 * screen flips between the chosen color and black, and the next phase length is set from the on or
 * off time scaled by _speed. Flash changes are posted to a Handler whose runnables call
 * MainActivity.EnableFlash, so SetMainActivity must come before the flash is enabled or disabled.
 */
package com.prinevia.blaze.quiklight;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StrobeGLRenderer implements GLSurfaceView.Renderer
{
	static private final float kOnTime  = 0.05f;
	static private final float kOffTime = 0.25f;

	private MainActivity _mainActivity = null;
	private boolean      _flashEnabled = false;
	/**
	 * Bound to the looper of the thread that constructs the renderer, so posts from the GL thread
	 * run on that thread.
	 */
	private Handler     _blinkHandler  = new Handler();
	private Runnable    _blinkRunnable = null;
	private Runnable    _blinkOffRunnable = null;

	private long _startTime = System.nanoTime();
	private long _endTime   = System.nanoTime();
	private long _deltaTime = 0;
	private long _onTime    = (long)50E6; // 0.05s
	private long _offTime   = (long)250E6; // 0.25s
	private boolean _toggleOn = false;
	/**
	 * _toggleOn starts false, so the screen stays black for one off period before the first flash.
	 */
	private long _toggleTime  = _offTime;
	/**
	 * Multiplies both phase lengths, so 2.0 doubles them and halves the blink rate.
	 */
	private float _speed = 1.0f;
	private float _red   = 1.0f;
	private float _green = 1.0f;
	private float _blue  = 1.0f;

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );

		_blinkRunnable = new Runnable() {
			@Override
			public void run() {
				if( _flashEnabled ) _mainActivity.EnableFlash( true );
			}
		};
		_blinkOffRunnable = new Runnable() {
			@Override
			public void run() {
				if( _flashEnabled ) _mainActivity.EnableFlash( false );
			}
		};
	}

	@Override
	public void onDrawFrame(GL10 unused)
	{
		_endTime = System.nanoTime();
		_deltaTime = _endTime - _startTime;

		// This is checked only once per frame, so a phase can run up to one frame longer than
		// _toggleTime.
		if( _deltaTime >= _toggleTime )
		{
			_startTime = System.nanoTime();

			_toggleOn = !_toggleOn;

			if( _toggleOn ) // strobe on
			{
				GLES20.glClearColor( _red, _green, _blue, 1.0f );

				if( _flashEnabled ) _blinkHandler.post( _blinkRunnable );

				_toggleTime = (long)(_onTime * _speed);
			}
			else
			{
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				if( _flashEnabled ) _blinkHandler.post( _blinkOffRunnable );

				_toggleTime = (long)(_offTime * _speed);
			}
		}
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);
	}

	public void SetSpeed(float speed )
	{
		_speed = speed;
	}

	public void SetOnTime( long milliseconds )
	{
		// The transform from milliseconds to nanoseconds
		_onTime  = milliseconds * 1000000;
	}

	public void SetFrequency( int hz )
	{
		// The period is in nanoseconds. For example, hz 4 gives 250,000,000, and with hz at most 5
		// the on time is 50,000,000, which leaves 200,000,000 off.
		long on_off_time = (long)(1.0f/ hz * 1E9f);

		// Shorter pulses at higher rates keep the on time below the period. At 20 Hz the period is
		// 50,000,000 and the on time is 6,250,000.
		if( hz > 15 )
		{
			_onTime  = 6250000L;
		}
		else if( hz > 10 )
		{
			_onTime  = 12500000L;
		}
		else if( hz > 5 )
		{
			_onTime  = 25000000L;
		}
		else
		{
			_onTime  = 50000000L;
		}

		_offTime = on_off_time - _onTime;
	}

	public void SetMainActivity(MainActivity mainActivity)
	{
		_mainActivity = mainActivity;
	}

	public void EnableFlash(boolean enable)
	{
		_flashEnabled = enable;
		if( !enable )
		{
			_mainActivity.EnableFlash(false);
			// Queued posts are dropped, and a runnable that still runs sees _flashEnabled false
			// and does nothing.
			_blinkHandler.removeCallbacks(_blinkRunnable);
			_blinkHandler.removeCallbacks(_blinkOffRunnable);
		}
	}

	public void SetColor ( int color )
	{
		// Reads the 0xRRGGBB channels and ignores the top byte. For example, 0xFF8000 gives red
		// 1.0, green about 0.50 and blue 0.
		_red   = ((color & 0xFF0000) >> 16) / 255.0f;
		_green = ((color & 0x00FF00) >> 8) / 255.0f;
		_blue  = (color & 0x0000FF) / 255.0f;
	}
}
