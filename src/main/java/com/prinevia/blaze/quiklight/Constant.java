/*
 * Shared integer request codes; the video rewards activity code and the camera permission code are
 * both 1.
 */
package com.prinevia.blaze.quiklight;

public class Constant {
    public final static int MY_ACTIVITY_REQUEST_VIDEO_REWARDS_AD = 1;
    public final static int MY_PERMISSIONS_REQUEST_CAMERA = 1;
}
