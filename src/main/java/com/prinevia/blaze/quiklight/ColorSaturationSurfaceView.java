/*
 * Fills the view with a saturation/brightness square for one hue: left to right it runs from white
 * to the hue, and top to bottom it is scaled from full down to black, by multiplying two linear
 * gradients. The shader is built lazily in onDraw and rebuilt only after onSizeChanged or
 * setHueColor sets _redraw. getColor computes the same blend arithmetically for a point, and
 * getCoordinates solves those equations backwards from a color to a point.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ColorSaturationSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private float _width = 0.0f;
    private float _height = 0.0f;
    private Paint _saturationPaint;
    private int _hueColor = 0xffff0000;
    /**
     * Set whenever the size or hue changes; onDraw rebuilds the gradients only while it is true,
     * so they follow the current _width, _height and _hueColor.
     */
    private boolean _redraw = true;
    private LinearGradient _colorGradient;
    private LinearGradient _saturationGradient;
    private ComposeShader _saturationShader;

    public ColorSaturationSurfaceView(Context context) {
        super(context);
        Initialize();
    }

    public ColorSaturationSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    public ColorSaturationSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Initialize();
    }

    private void Initialize() {
        _saturationPaint  = new Paint();
        _saturationPaint.setAntiAlias(true);
        _saturationPaint.setColor(Color.BLUE);
        _saturationPaint.setStyle(Paint.Style.FILL);
        _saturationPaint.setStrokeJoin(Paint.Join.ROUND);
        _saturationPaint.setStrokeWidth(1);
        _redraw = true;
        // Registers for surface callbacks so surfaceCreated can turn normal view drawing back on.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView skips onDraw by default; clearing this flag lets the gradient be painted
        // through the ordinary view drawing path.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        _width = width;
        _height = height;
        _redraw = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor the shader is never built, so the rectangle shows the plain blue
        // paint color set in Initialize.
        if ( !isInEditMode() && _redraw ) {
            // Draws this view through a software layer so the composed shader is rendered on the
            // CPU; the guard is there because setLayerType needs API 11.
            if ( Build.VERSION.SDK_INT >= 11 )
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            _colorGradient = new LinearGradient(0, 0, _width, 0, Color.WHITE, _hueColor, Shader.TileMode.CLAMP);
            _saturationGradient = new LinearGradient(0, 0, 0, _height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            // MULTIPLY scales the white-to-hue row color by the white-to-black column value, so
            // the top edge shows the pure row gradient and the bottom edge is black.
            _saturationShader = new ComposeShader(_saturationGradient, _colorGradient, PorterDuff.Mode.MULTIPLY);
            _saturationPaint.setShader(_saturationShader);
            _redraw = false;
        }
        canvas.drawRect(0,0, _width, _height, _saturationPaint);
    }

    public void setHueColor(int new_hue) {
        _hueColor = new_hue;
        _redraw = true;
        // postInvalidate queues the redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public int getHueColor() {
        return _hueColor;
    }

    /**
     * Works backwards from getColor's model, where r and g at a point both equal (255 + slope * x)
     * * (1 - y / height): eliminating x between them gives y, and b then gives x. y stays 0 when
     * the red and green slopes are equal, x stays 0 when the hue's blue is 255, and both results
     * are clamped into the view.
     */
    public Pair<Float, Float> getCoordinates(int color) {
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = (color & 0x000000ff);
        int hr = (_hueColor & 0x00ff0000) >> 16;
        int hg = (_hueColor & 0x0000ff00) >> 8;
        int hb = (_hueColor & 0x000000ff);
        float R_x_slope = (hr - 255) / _width;
        float G_x_slope = (hg - 255) / _width;
        float B_x_slope = (hb - 255) / _width;
        float y = 0.0f;
        float x = 0.0f;
        if (G_x_slope != R_x_slope) {
            y = ((_height * R_x_slope * (g-255) - _height * G_x_slope * (r-255)) / (255 * (G_x_slope - R_x_slope)));
            if (y < 0)
                y = 0;
            if (y >= _height)
                y = _height - 1;
        }
        if (B_x_slope != 0) {
            x = (255 * y + _height * (b-255)) / ((_height - y) * B_x_slope);
            if (x < 0)
                x = 0;
            if (x >= _width)
                x = _width - 1;
        }

        return new Pair<>(x,y);
    }

    /**
     * Interpolates each channel from 255 at x = 0 to the hue's value at x = _width, then scales it
     * linearly toward 0 as y goes to _height; points outside the view return the hue unchanged.
     * Example: a red hue at half width and half height gives (255,128,128) after the first step
     * and 0xff804040 after the second.
     */
    public int getColor(float x, float y) {
        int new_color = _hueColor;
        if (x >= 0 && x < _width && y >= 0 && y < _height) {
            float r = (_hueColor & 0x00ff0000) >> 16;
            float g = (_hueColor & 0x0000ff00) >> 8;
            float b = (_hueColor & 0x000000ff);
            float R_x_slope = (r - 255) / _width;
            float G_x_slope = (g - 255) / _width;
            float B_x_slope = (b - 255) / _width;
            r = Math.round(R_x_slope * x + 255);
            g = Math.round(G_x_slope * x + 255);
            b = Math.round(B_x_slope * x + 255);
            float R_y_slope = -1 * r / _height;
            float G_y_slope = -1 * g / _height;
            float B_y_slope = -1 * b / _height;

            int final_r = Math.round(R_y_slope * y + r);
            int final_g = Math.round(G_y_slope * y + g);
            int final_b = Math.round(B_y_slope * y + b);
            // Alpha is forced opaque; the channels stay within 0..255 because both steps only move
            // them toward the hue's value or toward 0.
            new_color = 0xff000000 | (final_r << 16) | (final_g << 8) | final_b;
        }
        return new_color;
    }
}
