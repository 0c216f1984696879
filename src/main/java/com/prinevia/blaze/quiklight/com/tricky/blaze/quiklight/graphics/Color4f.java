/*
 * Holds an RGBA color as four floats in one array, with a fixed slot per channel, and offers
 * setters and getters for the whole color or one channel at a time; the no-argument constructor
 * gives opaque black.
 */
package com.prinevia.blaze.quiklight.com.tricky.blaze.quiklight.graphics;

public class Color4f {

    private final int _RED = 0;
    private final int _GREEN = 1;
    private final int _BLUE = 2;
    private final int _ALPHA = 3;
    private float[] _color = new float[4];

    public Color4f(){
        _color[_BLUE] = 0f;
        _color[_GREEN] = 0f;
        _color[_RED] = 0f;
        _color[_ALPHA] = 1f;
    }
    public Color4f(float red, float green, float blue, float alpha){
        setColor(red,green,blue,alpha);
    }

    public void setColor(float red, float green, float blue, float alpha){
        _color[_RED] = red;
        _color[_GREEN] = green;
        _color[_BLUE] = blue;
        _color[_ALPHA] = alpha;
    }
    /**
     * Returns the backing array itself, so writes through the returned array change this color,
     * and later setter calls show up in it.
     */
    public float[] getColor() { return _color; }
    public void setRed(float red){
        _color[_RED] = red;
    }
    public float getRed(){
        return _color[_RED];
    }
    public void setGreen(float green){
        _color[_GREEN] = green;
    }
    public float getGreen(){
        return _color[_GREEN];
    }
    public void setBlue(float blue){
        _color[_BLUE] = blue;
    }
    public float getBlue(){
        return _color[_BLUE];
    }
    public void setAlpha(float alpha){
        _color[_ALPHA] = alpha;
    }
    public float getAlpha(){
        return _color[_ALPHA];
    }
}
