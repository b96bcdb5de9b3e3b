package com.snail.media.player.vrrender;

/**
 * A touch vector for IVRRender.SNAIL_VR_RENDER_TOUCH_COORD.
 */
public class VRRenderTouchInfo {
    public float mX;
    public float mY;
}
