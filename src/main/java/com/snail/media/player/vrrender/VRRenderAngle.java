package com.snail.media.player.vrrender;

/**
 * A view angle for IVRRender.SNAIL_VR_RENDER_SET_ANGLE: mX horizontal, mY vertical.
 */
public class VRRenderAngle extends VRRenderTouchInfo {
}
