package com.snail.media.player.vrrender;

/**
 * Action codes and parameter keys and values for a VR renderer; setParameter pairs a key with one
 * of the matching value constants.
 */
public interface IVRRender {

    /*
    Action
     */
    int SNAIL_VR_RENDER_VSYNC = 1768581889;
    int SNAIL_VR_RENDER_SENSOR = 1768581890;
    int SNAIL_VR_RENDER_TOUCH_COORD = 1768581891;

    int SNAIL_VR_RENDER_SET_CONTEXT = 1768581896;
    int SNAIL_VR_RENDER_SET_ANGLE = 1768581897;

    /*
    Parameter key
     */
    int SNAIL_VR_RENDER_DOUBLE_EYES = 2;
    /**
     * Key numbers are not contiguous, so use the constants rather than counting from a neighbour.
     */
    int SNAIL_VR_RENDER_SET_FOV = 3;
    int SNAIL_VR_RENDER_SPLICE_FORMAT = 4;
    int SNAIL_VR_RENDER_DISPLAY_PROJECTION = 5;
    int SNAIL_VR_RENDER_RESET_ANGLE = 6;
    int SNAIL_VR_RENDER_SETSCALE_FACTOR = 9;
    int SNAIL_VR_RENDER_SET_WATERMARK = 16;
    int SNAIL_VR_RENDER_SET_UNDISTORTION = 18;
    int SNAIL_VR_RENDER_SET_DOME_SCREEN_SIZE = 20;
    int SNAIL_VR_RENDER_SET_BACKGROUND_URL = 21;


    /*
    Parameter value
     */
    long SNAIL_VR_RENDER_WATERMARK_ENABLE = 3;
    /**
     * Watermark enable is 3, not 1 like the other enable flags, so pass these constants rather
     * than converting a boolean.
     */
    long SNAIL_VR_RENDER_WATERMARK_DISABLE = 0;

    long SNAIL_VR_RENDER_UNDISTORTION_ENABLE = 1;
    long SNAIL_VR_RENDER_UNDISTORTION_DISABLE = 0;

    long SNAIL_VR_RENDER_DOUBLE_EYES_DISABLE = 0;
    long SNAIL_VR_RENDER_DOUBLE_EYES_ENABLE = 1;

    /**
     * The splice format tells the renderer how a frame is laid out: one picture, left and right
     * halves, or top and bottom halves.
     */
    long SNAIL_VR_RENDER_SPLICE_FORMAT_2D = 0;
    long SNAIL_VR_RENDER_SPLICE_FORMAT_3D_SIDEBYSIDE = 1;
    long SNAIL_VR_RENDER_SPLICE_FORMAT_3D_OVER_UNDER = 2;

    //Plane projection
    long SNAIL_VR_RENDER_DISPLAY_PROJECTION_PLANE = 0;
    //Sphere projection
    long SNAIL_VR_RENDER_DISPLAY_PROJECTION_SPHERE = 1;
    //Dome projection
    long SNAIL_VR_RENDER_DISPLAY_PROJECTION_DOME = 2;
    //Full dome projection
    long SNAIL_VR_RENDER_DISPLAY_PROJECTION_FULLDOME =3;
    //Cube projection
    long SNAIL_VR_RENDER_DISPLAY_PROJECTION_CUBE =4;
    //Cylinder projection
    long SNAIL_VR_RENDER_DISPLAY_PROJECTION_CYLINDER =5;

    /**
     * Get or set parameter for vr render
     */
    int setParameter(int key, Object value);

    /**
     * Enable or disable sensor
     * @param ok true to enable sensor manager or disable it.
     */
    void enable(boolean ok);
}
