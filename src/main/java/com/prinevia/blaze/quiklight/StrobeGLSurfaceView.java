/*
 * Extends GLSurfaceView to request an OpenGL ES 2.0 context and install a StrobeGLRenderer from
 * either constructor. GetRenderer returns that renderer, so callers can set its speed, frequency,
 * color and flash.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class StrobeGLSurfaceView extends GLSurfaceView
{
	private StrobeGLRenderer _glRenderer;

	private void Init( Context context )
	{
		setEGLContextClientVersion(2);

		_glRenderer = new StrobeGLRenderer();
		setRenderer( _glRenderer );
	}

	public StrobeGLSurfaceView(Context context)
	{
		super(context);
		Init( context );
	}

	public StrobeGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public StrobeGLRenderer GetRenderer()
	{
		return _glRenderer;
	}
}
