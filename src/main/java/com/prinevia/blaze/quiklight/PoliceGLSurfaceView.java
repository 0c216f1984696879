/*
 * Extends GLSurfaceView to request an OpenGL ES 2.0 context and install a PoliceGLRenderer from
 * either constructor. GetRenderer returns that renderer, and every touch on the view is consumed
 * without any action.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PoliceGLSurfaceView extends GLSurfaceView
{
	private PoliceGLRenderer _glRenderer;

	private void Init( Context context )
	{
		setEGLContextClientVersion(2);

		_glRenderer = new PoliceGLRenderer();
		setRenderer( _glRenderer );
	}

	public PoliceGLSurfaceView(Context context)
	{
		super(context);
		Init( context );
	}

	public PoliceGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public PoliceGLRenderer GetRenderer()
	{
		return _glRenderer;
	}

	@Override
	public boolean onTouchEvent( MotionEvent e )
	{
		// Returning true marks each touch event as handled, so it is not passed on to the views
		// beneath.
		return true;
	}
}
