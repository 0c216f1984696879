/*
 * Flashes a GL surface red and blue by changing the clear colour inside the draw calls. Each frame
 * compares the time since the last switch with a phase length fixed at that switch, flips the
 * colour when it has passed, then clears. SetSpeed only changes the multiplier, which is read at
 * the next switch.
 */
package com.prinevia.blaze.quiklight;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.prinevia.blaze.quiklight.com.tricky.blaze.quiklight.graphics.Color4f;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Alternates the clear colour between red and blue. As in StrobeGLRenderer, the speed scales how
 * long each phase lasts, so a larger speed is slower.
 */
public class PoliceGLRenderer implements GLSurfaceView.Renderer
{
    private Color4f _red  = new Color4f(1.0f, 0.0f, 0.0f, 1.0f);
    private Color4f _blue = new Color4f(0.0f, 0.0f, 1.0f, 1.0f);

    private long _startTime = System.nanoTime();
    private long _phaseTime = (long)50E6; // 0.05s
    /**
     * Zero, together with _redOn false, makes the very first frame switch, and to red.
     */
    private long _toggleTime = 0;
    private boolean _redOn = false;
    private float _speed = 1.0f;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
    }

    @Override
    public void onDrawFrame(GL10 unused)
    {
        if( System.nanoTime() - _startTime >= _toggleTime )
        {
            _startTime = System.nanoTime();

            _redOn = !_redOn;
            Color4f color = _redOn ? _red : _blue;
            GLES20.glClearColor( color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() );

            // The 50 ms base is multiplied by speed and truncated: speed 3 gives 150 ms, and zero
            // or below switches on every frame.
            _toggleTime = (long)(_phaseTime * _speed);
        }
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
    }

    public void SetSpeed( float speed )
    {
        _speed = speed;
    }
}
