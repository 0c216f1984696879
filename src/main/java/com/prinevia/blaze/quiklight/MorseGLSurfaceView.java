/*
 * Extends GLSurfaceView to request an OpenGL ES 2.0 context and install a MorseGLRenderer from
 * either constructor. GetRenderer returns that renderer, so callers can set its text, speed and
 * flash.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MorseGLSurfaceView extends GLSurfaceView
{
	private MorseGLRenderer _glRenderer;

	private void Init( Context context )
	{
		setEGLContextClientVersion(2);

		_glRenderer = new MorseGLRenderer();
		setRenderer( _glRenderer );
	}

	public MorseGLSurfaceView(Context context)
	{
		super(context);
		Init( context );
	}

	public MorseGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	public MorseGLRenderer GetRenderer()
	{
		return _glRenderer;
	}
}
