/*
 * Holds a mutable 3D point as three floats, starting at the origin, which set writes all at once
 * and the per-axis accessors read or change one at a time.
 */
package com.prinevia.blaze.quiklight.com.tricky.blaze.quiklight.graphics;

public class Point3f {

    private float _x = 0f;
    private float _y = 0f;
    private float _z = 0f;

    public Point3f(){
        _x = 0f;
        _y = 0f;
        _z = 0f;
    }
    public Point3f(float x, float y, float z){
        _x = x;
        _y = y;
        _z = z;
    }

    public void set(float x, float y, float z){
        _x = x;
        _y = y;
        _z = z;
    }

    public float get_x() {
        return _x;
    }

    public void set_x(float _x) {
        this._x = _x;
    }

    public float get_y() {
        return _y;
    }

    public void set_y(float _y) {
        this._y = _y;
    }

    public float get_z() {
        return _z;
    }

    public void set_z(float _z) {
        this._z = _z;
    }
}
