/*
 * Adapts the native player engine to IMediaPlayer. Most control methods forward straight to native
 * methods; the engine calls back into the static postEventFromNative with a weak reference to this
 * player, which queues a Message on mEventHandler. handleEvent then runs on the looper captured at
 * construction, updates the cached video size and aspect ratio, and calls whichever listener is
 * set. The native libraries load once per process before the first native_setup. Metadata, track
 * and playback queries read engine properties or the engine's SnailMediaMeta afresh on each call.
 */
package com.snail.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.snail.media.player.annotations.AccessedByNative;
import com.snail.media.player.annotations.CalledByNative;
import com.snail.media.player.misc.IMediaFormat;
import com.snail.media.player.misc.ITrackInfo;
import com.snail.media.player.pragma.DebugLog;
import com.snail.media.player.vrrender.IVRRender;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Java side of the native engine. Calls go to the engine through the native methods; the engine
 * reports back through postEventFromNative, and mEventHandler hands each message to the listeners
 * on the thread that created the player.
 */
public class SnailMediaPlayer implements IMediaPlayer {
    private final static String TAG = SnailMediaPlayer.class.getName();

    /**
     * The whitelist cell of the last player created through MediaPlayerFactory.
     */
    static SnailWhiteListCell mAttribute = null;
    /**
     * Guarded by the class lock in prepLoadingLibs and set only after both libraries have loaded.
     */
    private static boolean sLibsLoaded = false;

    /**
     * Read and written from native code; nothing in this class touches it, so its name and type
     * must stay as the native side looks them up.
     */
    @AccessedByNative
    private long mNativeMediaPlayer;

    /**
     * Every engine event passes through this handler, so listeners run on its looper and never on
     * the engine's own thread.
     */
    protected Handler mEventHandler;
    /**
     * Set by setDataSource(String) and resetUrl only; after setDataSource(FileDescriptor)
     * getDataSource keeps returning the earlier path, or null.
     */
    private String mDataSource;
    /**
     * Filled only from MEDIA_SET_VIDEO_SIZE events and zeroed by reset; before the first such
     * event the getters return 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Filled only from MEDIA_SET_VIDEO_SAR events; reset leaves these values in place.
     */
    private int mVideoSarNum;
    private int mVideoSarDen;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * One renderer per player, returned by getVRRender; each call goes straight to the engine's VR
     * methods.
     */
    private final IVRRender mVRRender = new IVRRender() {
        @Override
        public int setParameter(int key, Object value) {
            return _vrSetParameter(key, value);
        }

        @Override
        public void enable(boolean ok) {
            _vrEnable(ok);
        }
    };

    public static void prepLoadingLibs() {
        synchronized (SnailMediaPlayer.class) {
            // If loadLibrary throws, the flag stays false, so the next player retries the load;
            // snailffmpeg is loaded before snailplayer.
            if (!sLibsLoaded) {
                System.loadLibrary("snailffmpeg");
                System.loadLibrary("snailplayer");
                sLibsLoaded = true;
            }
        }
    }

    public SnailMediaPlayer(Context context) {
        prepLoadingLibs();
        // A thread with its own looper receives callbacks there; a thread without one, such as a
        // plain worker thread, has them delivered on the main thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mEventHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                handleEvent(msg);
            }
        };
        // The engine gets only a weak reference, so it does not keep the player alive; this comes
        // after mEventHandler is set because events are posted through it.
        native_setup(new WeakReference<SnailMediaPlayer>(this));
    }

    public SnailMediaPlayer(Context context, SnailWhiteListCell cell) {
        this(context);
        // The static is overwritten by every player built this way, including with null.
        mAttribute = cell;
        if (cell != null) {
            // Listed models decode these codecs in software whatever the decoder option says.
            if ((cell.flagCodec() & SnailWhiteList.kCodecUsingSoftwareHEVC) != 0)
                _setOption(OPT_CATEGORY_PLAYER, "mediacodec-hevc", 0L);
            if ((cell.flagCodec() & SnailWhiteList.kCodecUsingSoftwareAVC) != 0)
                _setOption(OPT_CATEGORY_PLAYER, "mediacodec-h264", 0L);
            if ((cell.flagCodec() & SnailWhiteList.kCodecUsingSoftwareMPEG4) != 0)
                _setOption(OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", 0L);
        }
    }

    @CalledByNative
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        @SuppressWarnings("unchecked")
        SnailMediaPlayer mp = ((WeakReference<SnailMediaPlayer>) weakThiz).get();
        if (mp != null) {
            mp.mEventHandler.sendMessage(mp.mEventHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    private void handleEvent(Message msg) {
        switch (msg.what) {
            case MEDIA_PREPARED:
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(this);
                break;
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(this);
                break;
            case MEDIA_BUFFERING_UPDATE:
                // arg1 is passed on unchanged as the buffering value.
                if (mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(this, msg.arg1);
                break;
            case MEDIA_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(this);
                break;
            // Size and aspect ratio come in separate events and each notifies with all four cached
            // values, so a size that arrives before any SAR event reports 0/0 as its ratio.
            case MEDIA_SET_VIDEO_SIZE:
                mVideoWidth = msg.arg1;
                mVideoHeight = msg.arg2;
                notifyVideoSize();
                break;
            case MEDIA_SET_VIDEO_SAR:
                mVideoSarNum = msg.arg1;
                mVideoSarDen = msg.arg2;
                notifyVideoSize();
                break;
            case MEDIA_ERROR:
                // Errors are logged even when no listener is set.
                DebugLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(this, msg.arg1, msg.arg2);
                break;
            case MEDIA_INFO:
                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(this, msg.arg1, msg.arg2);
                break;
            // Unknown event codes are logged and otherwise ignored.
            default:
                DebugLog.w(TAG, "Unknown message type " + msg.what);
                break;
        }
    }

    private void notifyVideoSize() {
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, mVideoWidth, mVideoHeight,
                    mVideoSarNum, mVideoSarDen);
    }

    /* The engine */
    private native void native_setup(Object weakThis);
    public static native SnailMediaVersion _getSnailVersion();
    public static native void _native_open_url(String key, String extra);
    public native String authInfo(int type, String value);
    private native void _setDataSource(String path) throws IOException;
    private native void _setDataSourceFd(FileDescriptor fd) throws IOException;
    private native void _resetUrl(String path) throws IOException;
    /**
     * Two overloads keep string and integer option values apart on the native side.
     */
    private native void _setOption(int category, String name, String value);
    private native void _setOption(int category, String name, long value);
    private native void _setVideoSurface(Surface surface);
    private native void _prepareAsync();
    private native void _start();
    private native void _stop();
    private native void _pause();
    private native void _release();
    private native void _reset();
    private native long _getPropertyLong(int property, long defaultValue);
    private native float _getPropertyFloat(int property, float defaultValue);
    private native void _setStreamSelected(int stream, boolean select);
    private native SnailMediaMeta _getMediaMeta();
    private native int _vrSetParameter(int key, Object value);
    private native void _vrEnable(boolean enable);
    public native boolean isPlaying();
    public native void seekTo(long msec) throws IllegalStateException;
    public native long getCurrentPosition();
    public native long getDuration();
    public native void setVolume(float leftVolume, float rightVolume);
    public native int getAudioSessionId();
    public native void setLooping(boolean looping);
    public native boolean isLooping();
    public native void setNativeLogLevel(int level);
    public native int setExternalTextureID(int texId, int videoWidth, int videoHeight);
    public native long getPreparedElapsedTime();
    public native long getDroppedFrames();
    public native long getDisplayedFrames();
    public native long getVideoFreezeCount();

    @Override
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    @Override
    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    @Override
    public int playerType() {
        return MediaPlayerFactory.TypeSnailPlayer;
    }

    @Override
    public int getSelectedTrack(int trackType) {
        switch (trackType) {
            case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                // The -1 default comes back when the engine has no such property; any track type
                // other than video or audio also gives -1.
                return (int) _getPropertyLong(FFP_PROP_INT64_SELECTED_VIDEO_STREAM, -1);
            case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                return (int) _getPropertyLong(FFP_PROP_INT64_SELECTED_AUDIO_STREAM, -1);
            default:
                return -1;
        }
    }

    @Override
    public void selectTrack(int trackId) {
        _setStreamSelected(trackId, true);
    }

    @Override
    public void deselectTrack(int trackId) {
        _setStreamSelected(trackId, false);
    }

    @Override
    public String colorFormat(int colorFormat) {
        switch (colorFormat) {
            case SDL_FCC_YV12:
                return "YV12";
            case SDL_FCC_RV16:
                return "RV16";
            case SDL_FCC_RV32:
                return "RV32";
            default:
                // Formats other than the three listed give null.
                return null;
        }
    }

    /**
     * The engine calls none of these three back, so they are not kept.
     */
    @Override
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
    }

    @Override
    public void setOnControlMessageListener(OnControlMessageListener listener) {
    }

    @Override
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
    }

    @Override
    public void resetListeners() {
        // Only the Java listeners are cleared; messages already queued still reach handleEvent,
        // which then finds no listener to call.
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A null holder detaches the surface by passing null on to the engine.
        setSurface(sh == null ? null : sh.getSurface());
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // Each header becomes "Key: Value\r\n", so {Referer=x} is sent as "Referer: x\r\n"; it is
        // set before the URL is handed over, and null or empty maps set nothing.
        if (headers != null && !headers.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
            _setOption(OPT_CATEGORY_FORMAT, "headers", sb.toString());
        }
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        // The engine reads from the descriptor, so mDataSource is left unchanged.
        _setDataSourceFd(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Cached before the native call, so it holds the path even when _setDataSource throws.
        mDataSource = path;
        _setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        _start();
    }

    @Override
    public void stop() throws IllegalStateException {
        _stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        _pause();
    }

    /**
     * The engine draws to the surface it was given; keeping the screen on is that view's concern.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void release() {
        // Listeners are cleared first, so no callback runs once the engine is released.
        resetListeners();
        _release();
    }

    @Override
    public void reset() {
        _reset();
        // Events queued before the reset are discarded so they cannot repopulate the cleared size
        // afterwards.
        mEventHandler.removeCallbacksAndMessages(null);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void resetUrl(String url) throws IOException {
        // Updated before the native call, as in setDataSource(String).
        mDataSource = url;
        _resetUrl(url);
    }

    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "snailplayer";
        // When the engine reports no decoder, FFP_PROPV_DECODER_UNKNOWN is used, and decoderName
        // turns it into an empty string.
        info.mVideoDecoder = decoderName(_getPropertyLong(FFP_PROP_INT64_VIDEO_DECODER, FFP_PROPV_DECODER_UNKNOWN));
        info.mAudioDecoder = decoderName(_getPropertyLong(FFP_PROP_INT64_AUDIO_DECODER, FFP_PROPV_DECODER_UNKNOWN));
        info.mMeta = _getMediaMeta();
        return info;
    }

    private static String decoderName(long decoder) {
        // The property is truncated to int before matching; unmatched values give an empty string.
        switch ((int) decoder) {
            case FFP_PROPV_DECODER_AVCODEC:
                return "avcodec";
            case FFP_PROPV_DECODER_MEDIACODEC:
                return "MediaCodec";
            case FFP_PROPV_DECODER_VIDEOTOOLBOX:
                return "VideoToolbox";
            default:
                return "";
        }
    }

    @Override
    public boolean isPlayable() {
        // Returns true without asking the engine.
        return true;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * The engine plays through its own audio output; the stream type does not apply.
     */
    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public int getVideoSarNum() {
        return mVideoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return mVideoSarDen;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    /**
     * One track a stream of the media the engine described: the video stream, then the audio one.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        // The engine is asked again on each call; no metadata yet means null rather than an empty
        // array.
        SnailMediaMeta meta = _getMediaMeta();
        if (meta == null)
            return null;
        // Always two entries, video first; a missing stream still gives an entry, whose type reads
        // as unknown and info as "N/A".
        return new ITrackInfo[] {
                new TrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, meta.mVideoStream),
                new TrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, meta.mAudioStream)
        };
    }

    /**
     * Serves as its own format, so getFormat returns the same object.
     */
    private static class TrackInfo implements ITrackInfo, IMediaFormat {
        private final int mType;
        private final SnailMediaMeta.SnailStreamMeta mStream;

        TrackInfo(int type, SnailMediaMeta.SnailStreamMeta stream) {
            mType = type;
            mStream = stream;
        }

        @Override
        public IMediaFormat getFormat() {
            return this;
        }

        @Override
        public String getLanguage() {
            // Every track reports "und", because the stream meta carries no language.
            return "und";
        }

        @Override
        public int getTrackType() {
            return mStream == null ? MEDIA_TRACK_TYPE_UNKNOWN : mType;
        }

        @Override
        public String getInfoInline() {
            // For example, codec "h264" at bitrate 4000000 gives "h264, 4000000".
            return mStream == null ? "N/A" : mStream.mCodecName + ", " + mStream.mBitrate;
        }

        @Override
        public String getString(String name) {
            // Only KEY_MIME is answered, with the codec name; every other key gives null.
            return KEY_MIME.equals(name) && mStream != null ? mStream.mCodecName : null;
        }

        @Override
        public int getInteger(String name) {
            if (mStream == null)
                return 0;
            // Only width and height are answered; other keys, or a missing stream, give 0.
            return KEY_WIDTH.equals(name) ? mStream.mWidth : KEY_HEIGHT.equals(name) ? mStream.mHeight : 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    @Override
    public IVRRender getVRRender() {
        return mVRRender;
    }

    @Override
    public boolean isAudioOnly() {
        // With no metadata yet both this and isVideoOnly return false.
        SnailMediaMeta meta = _getMediaMeta();
        return meta != null && meta.mVideoStream == null && meta.mAudioStream != null;
    }

    @Override
    public boolean isVideoOnly() {
        SnailMediaMeta meta = _getMediaMeta();
        return meta != null && meta.mAudioStream == null && meta.mVideoStream != null;
    }

    @Override
    public SnailPlaybackInfo getPlaybackInfo() {
        SnailPlaybackInfo info = new SnailPlaybackInfo();
        // The float speed is truncated, so 1234.9 becomes 1234.
        info.downloadSpeed = (long) _getPropertyFloat(FFP_PROP_FLOAT_DOWNLOAD_SPEED, 0f);
        info.videoDecoder = decoderName(_getPropertyLong(FFP_PROP_INT64_VIDEO_DECODER, FFP_PROPV_DECODER_UNKNOWN));
        info.droppedFrames = getDroppedFrames();
        info.displayedFrames = getDisplayedFrames();
        // startElapsedTime is filled from getPreparedElapsedTime.
        info.startElapsedTime = getPreparedElapsedTime();
        return info;
    }
}
