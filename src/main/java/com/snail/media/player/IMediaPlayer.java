/*
 * Contract for this package's media players: choosing a data source, the prepare, start, pause and
 * stop cycle, seeking, track selection, rendering to surfaces, external textures and VR, and
 * playback statistics. Events go to clients through the listener interfaces declared near the end,
 * which pass a what code and an extra value taken from the constant groups. Other integer
 * constants name native log levels, property ids for decoder and cache queries, and categories for
 * setOption. Several groups reuse the same numbers, so a code has meaning only within the group it
 * came from.
 */
package com.snail.media.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.snail.media.player.misc.ITrackInfo;
import com.snail.media.player.vrrender.IVRRender;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public interface IMediaPlayer {

    /**
     * Top-level message kinds; the MEDIA_ERROR_* and MEDIA_INFO_* groups below give finer codes.
     */
    public static final int MEDIA_NOP = 0; // interface test message
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    public static final int MEDIA_TIMED_TEXT = 99;
    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_INFO = 200;

    /**
     * Its value 10001 is also used by MEDIA_INFO_VIDEO_ROTATION_CHANGED and
     * PROP_FLOAT_VIDEO_DECODE_FRAMES_PER_SECOND, so the value alone cannot tell them apart.
     */
    public static final int MEDIA_SET_VIDEO_SAR = 10001;

    // ----------------------------------------
    // android.media.MediaPlayer

    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * Equals MEDIA_INFO, just as MEDIA_ERROR_SERVER_DIED equals MEDIA_ERROR, so these error codes
     * must not be compared against the message kinds.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    public static final int MEDIA_INFO_UNKNOWN = 1;

    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    public static final int MEDIA_INFO_BUFFERING_START = 701;

    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    public static final int MEDIA_INFO_BUFFERING_TIMEOUT = 704;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;

    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    
    /**
     * Info codes from 40001 to 40008; 40006 and 40007 are not defined here, so a switch over these
     * should have a default branch.
     */
    public static final int MEDIA_INFO_AUTHORIZED = 40001;
    public static final int MEDIA_INFO_UNAUTHORIZED = 40002;
    public static final int MEDIA_INFO_NETWORK_VERIFYING_STARTED = 40003;
    public static final int MEDIA_INFO_NETWORK_VERIFYING_FAILED = 40004;
    public static final int MEDIA_INFO_VIDEO_CODEC_AUTO_CHANGED = 40005;
    public static final int MEDIA_INFO_RECONNECTING = 40008;

    /**
     * MEDIA_ERROR_START is the base of the 5000x error range; the codes after it rise by one each,
     * ending with the HTTP status groups.
     */
    public static final int MEDIA_ERROR_START = 50000;
    public static final int MEDIA_ERROR_UNKNOWN = 50001;
    public static final int MEDIA_ERROR_TIMEOUT = 50002;
    public static final int MEDIA_ERROR_IO = 50003;
    public static final int MEDIA_ERROR_INVALID_DATA = 50004;
    public static final int MEDIA_ERROR_ADEC = 50005;
    public static final int MEDIA_ERROR_VDEC = 50006;
    public static final int MEDIA_ERROR_EXIT = 50007;
    public static final int MEDIA_ERROR_RESTRICTED_URL = 50008;
    public static final int MEDIA_ERROR_RESTRICTED_TIME_ARRIVAL = 50009;
    public static final int MEDIA_ERROR_HTTP_BAD_REQUEST = 50010;
    public static final int MEDIA_ERROR_HTTP_UNAUTHORIZED = 50011;
    public static final int MEDIA_ERROR_HTTP_FORBIDDEN = 50012;
    public static final int MEDIA_ERROR_HTTP_NOT_FOUND = 50013;
    public static final int MEDIA_ERROR_HTTP_OTHER_4XX = 50014;
    public static final int MEDIA_ERROR_HTTP_SERVER_ERROR = 50015;

    /**
     * Log levels ordered so a larger value is more severe, from VERBOSE at 2 to FATAL at 7, with
     * SILENT at 8 above them all.
     */
    public static final int IJK_LOG_UNKNOWN = 0;
    public static final int IJK_LOG_DEFAULT = 1;

    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_DEBUG   = 3;
    public static final int IJK_LOG_INFO    = 4;
    public static final int IJK_LOG_WARN    = 5;
    public static final int IJK_LOG_ERROR   = 6;
    public static final int IJK_LOG_FATAL   = 7;
    public static final int IJK_LOG_SILENT  = 8;

    public static final int SDL_FCC_YV12 = 0x32315659; // YV12
    public static final int SDL_FCC_RV16 = 0x36315652; // RV16
    public static final int SDL_FCC_RV32 = 0x32335652; // RV32

    /**
     * Property ids grouped by range: 10001 to 10005 are named as float properties, 20001 to 20010
     * as 64-bit integers, and 30000 as a float again.
     */
    public static final int PROP_FLOAT_VIDEO_DECODE_FRAMES_PER_SECOND   = 10001;
    public static final int PROP_FLOAT_VIDEO_OUTPUT_FRAMES_PER_SECOND   = 10002;

    public static final int FFP_PROP_FLOAT_PLAYBACK_RATE                = 10003;

    public static final int FFP_PROP_FLOAT_AVDELAY                      = 10004;
    public static final int FFP_PROP_FLOAT_AVDIFF                       = 10005;

    public static final int FFP_PROP_INT64_SELECTED_VIDEO_STREAM        = 20001;
    public static final int FFP_PROP_INT64_SELECTED_AUDIO_STREAM        = 20002;

    public static final int FFP_PROP_INT64_VIDEO_DECODER                = 20003;
    /**
     * Values listed under FFP_PROP_INT64_VIDEO_DECODER; they are not property ids themselves.
     */
    public static final int FFP_PROPV_DECODER_UNKNOWN                   = 0;
    public static final int FFP_PROPV_DECODER_AVCODEC                   = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC                = 2;
    public static final int FFP_PROPV_DECODER_VIDEOTOOLBOX              = 3;

    public static final int FFP_PROP_INT64_AUDIO_DECODER                = 20004;

    public static final int FFP_PROP_INT64_VIDEO_CACHED_DURATION        = 20005;
    public static final int FFP_PROP_INT64_AUDIO_CACHED_DURATION        = 20006;
    public static final int FFP_PROP_INT64_VIDEO_CACHED_BYTES           = 20007;
    public static final int FFP_PROP_INT64_AUDIO_CACHED_BYTES           = 20008;
    public static final int FFP_PROP_INT64_VIDEO_CACHED_PACKETS         = 20009;
    public static final int FFP_PROP_INT64_AUDIO_CACHED_PACKETS         = 20010;
    public static final int FFP_PROP_FLOAT_DOWNLOAD_SPEED               = 30000;
    
    /**
     * Values for the optionCategory argument of setOption.
     */
    public static final int OPT_CATEGORY_FORMAT     = 0x01;
    public static final int OPT_CATEGORY_CODEC      = 0x02;
    public static final int OPT_CATEGORY_SWS        = 0x03;
    public static final int OPT_CATEGORY_PLAYER     = 0x04;
    
    /**
     * Callback for events raised on the native side; what is one of the ON_* codes, and the ARG_*
     * strings are key names for the args Bundle.
     */
    public interface OnNativeInvokeListener {
        public static final int ON_CONCAT_RESOLVE_SEGMENT  = 0x10000;
        public static final int ON_TCP_OPEN                = 0x10001;
        public static final int ON_HTTP_OPEN               = 0x10002;
        public static final int ON_LIVE_RETRY              = 0x10004;
        
        public static final String ARG_URL = "url";
        public static final String ARG_SEGMENT_INDEX = "segment_index";
        public static final String ARG_RETRY_COUNTER = "retry_counter";
        public boolean onNativeInvoke(int what, Bundle args);
    }
    
    /**
     * Two overloads, so an option value can be given as a string or as a long under the same
     * category and name.
     */
    void setOption(int optionCategory, String name, String value);
    void setOption(int optionCategory, String name, long value);

    public int playerType();
    public int getSelectedTrack(int trackType);
    public void selectTrack(int trackId);
    public void deselectTrack(int trackId);
    public String colorFormat(int colorFormat);
    
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener);
    
    //----------------------------------------
    // Out Calling-In
    public interface OnControlMessageListener {
        /**
         * Receives a segment index and returns a URL string for that segment.
         */
        String onControlResolveSegmentUrl(int segment);
    }
    public void setOnControlMessageListener(OnControlMessageListener listener);

    //----------------------------------------
    // MediaCodec select
    public interface OnMediaCodecSelectListener {
        /**
         * Gets the mime type, profile and level and returns a codec name as a string.
         */
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener);
    public void resetListeners();

    public void setDisplay(SurfaceHolder sh);

    /**
     * setDataSource has overloads for a content Uri, a Uri with request headers, an open file
     * descriptor, or a path string; each declares IllegalStateException among its exceptions.
     */
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public String getDataSource();

    public void prepareAsync() throws IllegalStateException;

    public void start() throws IllegalStateException;
    
    public void stop() throws IllegalStateException;

    public void pause() throws IllegalStateException;

    public void setScreenOnWhilePlaying(boolean screenOn);

    public int getVideoWidth();

    public int getVideoHeight();

    public boolean isPlaying();

    public void seekTo(long msec) throws IllegalStateException;

    public long getCurrentPosition();

    public long getDuration();

    public void release();

    public void reset();

    public void resetUrl(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public void setVolume(float leftVolume, float rightVolume);

    public int getAudioSessionId();

    public MediaInfo getMediaInfo();

    @Deprecated
    boolean isPlayable();

    public void setOnPreparedListener(OnPreparedListener listener);

    public void setOnCompletionListener(OnCompletionListener listener);

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public void setOnErrorListener(OnErrorListener listener);

    public void setOnInfoListener(OnInfoListener listener);

    public void setAudioStreamType(int streamtype);

    @Deprecated
    public void setKeepInBackground(boolean keepInBackground);

    /**
     * Sample aspect ratio as numerator and denominator, the same pair OnVideoSizeChangedListener
     * passes as sar_num and sar_den.
     */
    public int getVideoSarNum();

    public int getVideoSarDen();

    @Deprecated
    public void setWakeMode(Context context, int mode);

    public void setLooping(boolean looping);

    public boolean isLooping();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ITrackInfo[] getTrackInfo();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setSurface(Surface surface);

    public int setExternalTextureID(int texId, int videoWidth, int videoHeight);
    public IVRRender getVRRender();
    
    public long getPreparedElapsedTime();

    long getDroppedFrames();

    long getDisplayedFrames();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * Display width is width times sar_num over sar_den: 720x576 with 16:15 shows as 768 wide.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }

    /**
     * onError and onInfo both return a boolean; their what and extra values come from the constant
     * groups above.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    void setNativeLogLevel(int level);

    long getVideoFreezeCount();

    boolean isAudioOnly();

    boolean isVideoOnly();
    
    SnailPlaybackInfo getPlaybackInfo();
}
