/*
 * Declares the API of a media player that plays a URL onto an Android Surface or an external
 * texture, with optional VR rendering controls. Nested enums name the player kind, decoder choice,
 * state, events and errors, and each carries a string value equal to its own constant name. Nested
 * classes hold int keys and values for setVrOption and setPlayerOption. Callers register three
 * listener interfaces to receive state changes, events with an int argument, and errors. The
 * interface itself enforces no call order between the configuration calls and the start, pause,
 * resume, stop and shutdown calls.
 */
package com.snail.media.player;

import android.view.Surface;

public interface ISnailPlayer {
    /**
     * getValue returns the same text as name(), so either one can be used when the kind is logged
     * or compared as a string.
     */
    public enum PlayerType{
        PLAYER_TYPE_SNAIL("PLAYER_TYPE_SNAIL"),
        PLAYER_TYPE_SNAIL_VR("PLAYER_TYPE_SNAIL_VR");
        private final String value;
        PlayerType(String va) {
            value = va;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Passed to setDecoderOption; the ISnailPlayerU3d variant of that call takes an int instead of
     * this enum.
     */
    public enum DecoderType {
        PLAYER_DECODER_DEFAULT("PLAYER_DECODER_DEFAULT"),
        PLAYER_DECODER_SOFTWARE("PLAYER_DECODER_SOFTWARE"),
        PLAYER_DECODER_HARDWARE("PLAYER_DECODER_HARDWARE");
        private final String value;
        DecoderType(String va) {
            value = va;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Plain int constants from 0x01 to 0x08, rising by one per level, so they can be passed
     * straight to the int-based setLogLevel of both player interfaces.
     */
    public class LogLevel {
        public static final int PLAYER_LOG_UNKNOWN = 0x01;
        public static final int PLAYER_LOG_DEFAULT = 0x02;
        public static final int PLAYER_LOG_DEBUG   = 0x03;
        public static final int PLAYER_LOG_INFO    = 0x04;
        public static final int PLAYER_LOG_WARN    = 0x05;
        public static final int PLAYER_LOG_ERROR   = 0x06;
        public static final int PLAYER_LOG_FATAL   = 0x07;
        public static final int PLAYER_LOG_SILENT  = 0x08;
    }

    /**
     * Values are reported to ISnailPlayerStateChangeNotification and returned by getStat.
     * PlayerStatistical.pushAction reads PLAYER_STARTING and PLAYER_STARTED to measure preparation
     * time.
     */
    public enum State {
        PLAYER_IDLE("PLAYER_IDLE"),
        PLAYER_STARTING("PLAYER_STARTING"),
        PLAYER_STARTED("PLAYER_STARTED"),
        PLAYER_PLAYING("PLAYER_PLAYING"),
        PLAYER_PAUSED("PLAYER_PAUSED"),
        PLAYER_STOP("PLAYER_STOP");

        private final String value;
        State(String va) {
            value = va;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Delivered to ISnailPlayerEventNotification together with an int argument. PlayerStatistical
     * counts BUFFERING and BUFFERED pairs, uploads on FINISHED and records AUTHORIZED or
     * UNAUTHORIZED.
     */
    public enum EventType {
        PLAYER_EVENT_UNKNOWN("PLAYER_EVENT_UNKNOWN"),
        PLAYER_EVENT_BUFFERING("PLAYER_EVENT_BUFFERING"),
        PLAYER_EVENT_BUFFERED("PLAYER_EVENT_BUFFERED"),
        PLAYER_EVENT_BUFFER_UPDATE("PLAYER_EVENT_BUFFER_UPDATE"),
        PLAYER_EVENT_SEEK_COMPLETED("PLAYER_EVENT_SEEK_COMPLETED"),
        PLAYER_EVENT_FINISHED("PLAYER_EVENT_FINISHED"),
        PLAYER_EVENT_AUTHORIZED("PLAYER_EVENT_AUTHORIZED"),
        PLAYER_EVENT_UNAUTHORIZED("PLAYER_EVENT_UNAUTHORIZED"),
        PLAYER_EVENT_NETWORK_VERIFYING_STARTED("PLAYER_EVENT_NETWORK_VERIFYING_STARTED"),
        PLAYER_EVENT_NETWORK_VERIFYING_FAILED("PLAYER_EVENT_NETWORK_VERIFYING_FAILED"),
        PLAYER_EVENT_VIDEO_CODEC_AUTO_CHANGED("PLAYER_EVENT_VIDEO_CODEC_AUTO_CHANGED"),
        PLAYER_EVENT_RECONNECTING("PLAYER_EVENT_RECONNECTING"),
        PLAYER_EVENT_VIDEO_RENDERING_START("PLAYER_EVENT_VIDEO_RENDERING_START"),
        PLAYER_EVENT_AUDIO_RENDERING_START("PLAYER_EVENT_AUDIO_RENDERING_START");

        private final String value;
        EventType(String va) {
            value = va;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * PlayerStatistical.pushErrorEvent uploads getValue() as the error code; for example, a
     * timeout is stored as "PLAYER_ERROR_TIMEOUT".
     */
    public enum ErrorType {
        PLAYER_ERROR_UNKNOWN("PLAYER_ERROR_UNKNOWN"),
        PLAYER_ERROR_TIMEOUT("PLAYER_ERROR_TIMEOUT"),
        PLAYER_ERROR_IO("PLAYER_ERROR_IO"),
        PLAYER_ERROR_INVALID_DATA("PLAYER_ERROR_INVALID_DATA"),
        PLAYER_ERROR_ADEC("PLAYER_ERROR_ADEC"),
        PLAYER_ERROR_VDEC("PLAYER_ERROR_VDEC"),
        PLAYER_ERROR_EXIT("PLAYER_ERROR_EXIT"),
        PLAYER_ERROR_RESTRICTED_URL("PLAYER_ERROR_RESTRICTED_URL"),
        PLAYER_ERROR_RESTRICTED_TIME_ARRIVAL("PLAYER_ERROR_RESTRICTED_TIME_ARRIVAL"),
        PLAYER_ERROR_HTTP_BAD_REQUEST("PLAYER_ERROR_HTTP_BAD_REQUEST"),
        PLAYER_ERROR_HTTP_UNAUTHORIZED("PLAYER_ERROR_HTTP_UNAUTHORIZED"),
        PLAYER_ERROR_HTTP_FORBIDDEN("PLAYER_ERROR_HTTP_FORBIDDEN"),
        PLAYER_ERROR_HTTP_NOT_FOUND("PLAYER_ERROR_HTTP_NOT_FOUND"),
        PLAYER_ERROR_HTTP_OTHER_4XX("PLAYER_ERROR_HTTP_OTHER_4XX"),
        PLAYER_ERROR_HTTP_SERVER_ERROR("PLAYER_ERROR_HTTP_SERVER_ERROR"),
        PLAYER_ERROR_UNSUPPORTED_CPU("PLAYER_ERROR_UNSUPPORTED_CPU"),
        PLAYER_ERROR_UNSUPPORTED_EGL("PLAYER_ERROR_UNSUPPORTED_EGL"),
        PLAYER_ERROR_UNSUPPORTED_GYROSCOPE("PLAYER_ERROR_UNSUPPORTED_GYROSCOPE");

        private final String value;

        ErrorType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Option keys for setVrOption
    public class VRCtrlKey {
        /**
         * Keys run from 0 to 9. Keys without a trailing value comment, such as VR_SET_FOV or
         * VR_SET_BACKGROUND_URL, have no constants in VRCtrlValue, and their value is passed as a
         * plain Object.
         */
        public static final int VR_EYE_MODE = 0;                            // Value: VRCtrlValue->VR_SINGLE_EYE / VRCtrlValue->VR_DOUBLE_EYE
        public static final int VR_SPLICE_FORMAT = 1;                       // Value: VRCtrlValue->VR_SF_2D/VRCtrlValue->VR_SF_3D_SBS/VRCtrlValue->VR_SF_3D_OVER_UNDER
        public static final int VR_DISPLAY_PROJECTION = 2; 				// Value: VRCtrlValue->VR_DP_*
        public static final int VR_NAVIGATION_MODE = 3;                     // Value: VRCtrlValue->VR_NV_GYROSCAPE/VRCtrlValue->VR_NV_TOUCH/VRCtrlValue->VR_NV_GYROSCAPE_TOUCH
        public static final int VR_SET_FOV = 4;
        public static final int VR_SET_SCALE_FACTOR = 5;
        public static final int VR_RESET_ANGLE = 6;
        public static final int VR_SET_WATERMARK = 7;                       // Value:VRCtrlValue->VR_WM_ON/VRCtrlValue->VR_WM_OFF
        public static final int VR_SET_UNDISTORTION = 8;                    // Value:VRCtrlValue->VR_UNDISTORTION_ON/VRCtrlValue->VR_UNDISTORTION_OFF
        public static final int VR_SET_BACKGROUND_URL = 9;
    }

    // Option values for setVrOption
    public class VRCtrlValue {
        /* VR_EYE_MODE */
        public static final int VR_SINGLE_EYE = 0;
        /**
         * Numbers repeat across groups: 0 is VR_SINGLE_EYE, VR_SF_2D, VR_DP_PLANE, VR_NV_GYROSCAPE
         * and both OFF values. A value therefore only has meaning together with the VRCtrlKey it
         * is passed with.
         */
        public static final int VR_DOUBLE_EYE = 1;

        /* VR_SPLICE_FORMAT */
        public static final int VR_SF_2D = 0;             
        public static final int VR_SF_3D_SBS = 1;         
        public static final int VR_SF_3D_OVER_UNDER = 2;  

        /* VR_DISPLAY_PROJECTION */
        public static final int VR_DP_PLANE = 0;
        public static final int VR_DP_SPHERE = 1;
        public static final int VR_DP_DOME = 2;
        public static final int VR_DP_FULLDOME = 3;
        public static final int VR_DP_CUBE = 4;
        public static final int VR_DP_CYLINDER = 5;

        /* VR_NAVIGATION_MODE */
        public static final int VR_NV_GYROSCAPE = 0;
        public static final int VR_NV_TOUCH = 1;
        public static final int VR_NV_GYROSCAPE_TOUCH = 2;

        /* VR_SET_UNDISTORTION */
        public static final int VR_UNDISTORTION_ON = 1;
        public static final int VR_UNDISTORTION_OFF = 0;

        /* VR_SET_WATERMARK */
        public static final int VR_WM_ON = 1;
        public static final int VR_WM_OFF = 0;
    }

    // Option keys for setPlayerOption
    public class SnailPlayerOption {
        /**
         * The keys 0 to 4 overlap numerically with VRCtrlKey, so a key must go to setPlayerOption
         * and not to setVrOption. No value constants are defined for these keys.
         */
        public static final int PLAYER_OPT_CONNECT_TIMEOUT = 0;
        public static final int PLAYER_OPT_RECONNECT_TIMES = 1;
        public static final int PLAYER_OPT_LOW_LATENCY_MODE = 2;
        public static final int PLAYER_OPT_1ST_CACHED_BUFFER_SIZE = 3;
        public static final int PLAYER_OPT_2ND_CACHED_BUFFER_SIZE = 4;
    }

    interface ISnailPlayerStateChangeNotification {
        /**
         * Called with the player and its new state.
         */
        public void notify(ISnailPlayer player, ISnailPlayer.State stat);
    }

    interface ISnailPlayerEventNotification {
        /**
         * Unlike the other two listeners, this one returns a boolean to whoever dispatches the
         * event.
         */
        public boolean notify(ISnailPlayer player, ISnailPlayer.EventType event, int arg);
    }

    interface ISnailPlayerErrorNotification {
        public void onError(ISnailPlayer player, ErrorType error, int arg);
    }

    /**
     * setUrl, resetUrl, setExternalTexture and updateExternalTexture return an int result, while
     * the lifecycle calls below return nothing.
     */
    public int setUrl(String url);
    public int resetUrl(String url);
    public void setDecoderOption(DecoderType type);
    public void setLogLevel(int level);
    public int setExternalTexture(int w, int h, int angle);
    public int updateExternalTexture();

    public void start();
    public void resume();
    public void stop();
    public void pause();
    public void shutdown();
    public void setMute(boolean isMute);
    public void setLoop(boolean isLoop);
    public void setView(Surface gl_view);
    public void seekTo(long pos);
    /**
     * The value type depends on the key. For example, VR_EYE_MODE with VR_DOUBLE_EYE is passed as
     * a boxed Integer 1.
     */
    public void setVrOption(int option, Object value);
    public void setPlayerOption(int option, Object value);
    public void updateTouchVector(float dx, float dy);

    public long getCurrentPosition();
    public long getDuration();
    public ISnailPlayer.State getStat();
    public int getVideoWidth();
    public int getVideoHeight();
    public String getVersion();
    /**
     * SnailPlayerMetaData is one IMetaData implementation and answers lookups from a MediaInfo.
     * PlayerStatistical.updatePlayerInfo reads the speed, codec, frame counts and start time from
     * a SnailPlaybackInfo.
     */
    public IMetaData getMetaData();
    public SnailPlaybackInfo getPlaybackInfo();
    public void setVrAngle(float anglex, float angley);
    /**
     * The parameter order is height first, then width.
     */
    public void setVrDomeScreenSize(int dome_screen_height, int dome_screen_width);
    /**
     * Each setter takes one of the three nested listener interfaces above.
     */
    public void setSnailPlayerStateChangeNotificationListener(ISnailPlayerStateChangeNotification listener);
    public void setSnailPlayerEventNotificationListener(ISnailPlayerEventNotification listener);
    public void setSnailPlayerErrorNotificationListener(ISnailPlayerErrorNotification listener);
}
