/*
 * An ISnailPlayer that performs no playback: its methods are empty or return fixed values such as
 * 0, -1 or null. Its one behaviour is reporting, through the registered error listener, the
 * unsupported-device bits of the white-list entry it was built with. Both start and resetUrl
 * trigger that report.
 */
package com.snail.media.player;

import android.content.Context;
import android.view.Surface;

public class FakeSnailPlayer implements ISnailPlayer {
    private SnailWhiteListCell mAttr = null;
    Context mCtx = null;
    public FakeSnailPlayer(SnailWhiteListCell attr, Context ctx) {
        mAttr = attr;
        mCtx = ctx;
    }

    @Override
    public int setUrl(String path) {
        return 0;
    }

    public void setLogLevel(int logLevel) {
    }

    public void setDecoderOption(DecoderType option) {
    }

    public void setView(Surface surface) {
    }

    /**
     * Reports the device errors via start and then returns -1, so the caller sees a failure whose
     * cause the error listener has already received.
     */
    @Override
    public int resetUrl(String path) {
        start();
        return -1;
    }

    /**
     * flagPlayer is tested as a bit mask, so if both bits are set both errors fire, EGL first.
     * With no error listener set, nothing happens; the listener must be registered before start.
     */
    @Override
    public void start() {
        if (mErrorNotification != null) {
            if ( (mAttr.flagPlayer() & SnailWhiteList.kPlayerUnsupportsEGL) != 0) {
                mErrorNotification.onError(this, ErrorType.PLAYER_ERROR_UNSUPPORTED_EGL, 0);
            }
            if ( (mAttr.flagPlayer() & SnailWhiteList.kPlayerUnsupportsCPU) != 0) {
                mErrorNotification.onError(this, ErrorType.PLAYER_ERROR_UNSUPPORTED_CPU, 0);
            }
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    public void setMute(boolean mute) {
    }

    public void shutdown() {
    }

    public void seekTo(long msec) {
    }

    /**
     * Position, duration and video size all read as 0.
     */
    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    /**
     * Returns null rather than a State, so callers must check before using the result.
     */
    public State getStat() {
        return null;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setLoop(boolean loop) {

    }

    public void updateTouchVector(float dx, float dy) {
    }

    public void setVrAngle(float angleX, float angleY) {
    }

    public void setVrDomeScreenSize(int hor, int ver) {
    }

    @Override
    public IMetaData getMetaData() {
        return null;
    }

    @Override
    public int setExternalTexture(int texId, int videoWidth, int videoHeight) {
        return -1;
    }

    @Override
    public int updateExternalTexture() {
        return 0;
    }

    @Override
    public SnailPlaybackInfo getPlaybackInfo() {
        return null;
    }
    @Override
    public void setVrOption(int option, Object value) {
        
    }
    @Override
    public void setPlayerOption(int option, Object value) {
    }
    @Override
    public String getVersion() {
        return null;
    }
    
    private ISnailPlayerStateChangeNotification mStateChangeNotify = null; 
    public void setSnailPlayerStateChangeNotificationListener(ISnailPlayerStateChangeNotification listener) {
      mStateChangeNotify = listener;
    }
    private ISnailPlayerEventNotification mEventNotifycation = null;
    public void setSnailPlayerEventNotificationListener(ISnailPlayerEventNotification listener) {
      mEventNotifycation = listener;
    }
    private ISnailPlayerErrorNotification mErrorNotification = null;
    public void setSnailPlayerErrorNotificationListener(ISnailPlayerErrorNotification listener) {
      mErrorNotification = listener;
    }
}
