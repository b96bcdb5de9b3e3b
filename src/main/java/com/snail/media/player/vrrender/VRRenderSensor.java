package com.snail.media.player.vrrender;

/**
 * The navigation set by IVRRender.SNAIL_VR_RENDER_SENSOR: whether it is on, and its mode.
 */
public class VRRenderSensor {
    public static final int SNAIL_VR_RENDER_SENSOR_ENABLE = 1;

    public static final int SNAIL_VR_RENDER_SENSOR_MODE_SENSOR = 0;
    public static final int SNAIL_VR_RENDER_SENSOR_MODE_TOUCH = 1;
    public static final int SNAIL_VR_RENDER_SENSOR_MODE_DOUBLE_SENSOR = 2;

    public int enable;
    public int mode;
}
