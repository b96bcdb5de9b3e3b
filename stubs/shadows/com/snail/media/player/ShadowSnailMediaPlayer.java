/*
 * Playback is simulated with two values: while playing, the position is the stored position plus
 * the uptime since the clock last started, capped at the duration. A runnable on a main-looper
 * Handler is queued for the time left; when it runs, it either rewinds for looping or marks the
 * end and reports completion. Events reach the Java player by reflection through
 * postEventFromNative, carrying the weak reference stored by native_setup. That method also
 * creates the Handler, so it must run before anything that starts or stops the clock. The table
 * filled by describe and the player returned by latest() are static, and the Robolectric resetter
 * empties them.
 */
package com.snail.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the player engine's native libraries (decoding, network, VR renderer), which can't
 * be had here: a Robolectric shadow of SnailMediaPlayer's native methods. It decodes nothing. It
 * knows a source's media only when the caller described it first with describe(url, meta), plays
 * on Robolectric's clock, reports through SnailMediaPlayer's @CalledByNative method, refuses every
 * licence verification, and keeps what it was given (options, render parameters) for the caller
 * to read.
 */
@Implements(SnailMediaPlayer.class)
public class ShadowSnailMediaPlayer {
    private static final Map<String, SnailMediaMeta> sDescribed = new HashMap<>();
    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private static int sSessions = 0;
    private static ShadowSnailMediaPlayer sLatest;

    private Object mWeakThis;
    private Handler mClock;
    private int mSession;
    private String mSource;
    private SnailMediaMeta mMeta;
    private final Map<String, Object> mOptions = new HashMap<>();
    private final Map<Integer, Object> mRenderParameters = new HashMap<>();
    private final Map<Integer, Boolean> mStreamSelected = new HashMap<>();
    private boolean mRenderEnabled;
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mReleased;
    private long mPosition;
    private long mPlayed;
    private long mClockStart;
    private float mVolume = 1.0f;

    /** Tells the engine what media a URL holds, as it would find out by opening it. */
    public static void describe(String url, SnailMediaMeta meta) {
        sDescribed.put(url, meta);
    }

    /** The engine of the player created last. */
    public static ShadowSnailMediaPlayer latest() {
        return sLatest;
    }

    @Resetter
    public static void reset() {
        sDescribed.clear();
        sLatest = null;
    }

    public Object option(String name) { return mOptions.get(name); }
    public Object renderParameter(int key) { return mRenderParameters.get(key); }
    public boolean isRenderEnabled() { return mRenderEnabled; }
    public float volume() { return mVolume; }
    public boolean isReleased() { return mReleased; }

    private final Runnable mEndOfStream = new Runnable() {
        @Override
        public void run() {
            synchronized (ShadowSnailMediaPlayer.this) {
                long duration = getDuration();
                countPlayedTime();
                if (mLooping) {
                    mPosition = 0;
                    scheduleEnd();
                    return;
                }
                mPosition = duration;
                mPlaying = false;
            }
            post(IMediaPlayer.MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
    };

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(SnailMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, mWeakThis),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    private static String parse(String path) throws IOException {
        if (path == null || path.isEmpty())
            throw new IOException("empty source");
        try {
            new URI(path);
        } catch (URISyntaxException e) {
            throw new IOException("unparsable source " + path, e);
        }
        return path;
    }

    private long longOption(String name, long defaultValue) {
        Object value = mOptions.get(name);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    private void runClock() {
        if (!mPlaying) {
            mClockStart = SystemClock.uptimeMillis();
            mPlaying = true;
        }
        scheduleEnd();
    }

    /** Adds the time played since the clock last started, and starts it again from now. */
    private void countPlayedTime() {
        long now = SystemClock.uptimeMillis();
        mPlayed += now - mClockStart;
        mClockStart = now;
    }

    private void stopClock() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            countPlayedTime();
            mPlaying = false;
        }
        mClock.removeCallbacks(mEndOfStream);
    }

    private void scheduleEnd() {
        mClock.removeCallbacks(mEndOfStream);
        if (mPlaying)
            mClock.postDelayed(mEndOfStream, Math.max(0, getDuration() - getCurrentPosition()));
    }

    @Implementation
    protected void native_setup(Object weakThis) {
        mWeakThis = weakThis;
        mClock = new Handler(Looper.getMainLooper());
        mSession = ++sSessions;
        sLatest = this;
    }

    @Implementation
    protected static SnailMediaVersion _getSnailVersion() {
        return new SnailMediaVersion("1.0.0 (engine stand-in)", 71);
    }

    /** The engine keeps no reports of its own here, so a report key has nothing to open. */
    @Implementation
    protected static void _native_open_url(String key, String extra) {
    }

    /** 4 asks for the device id, which the engine makes once for this device. */
    @Implementation
    protected String authInfo(int type, String value) {
        return type == 4 ? DEVICE_ID : null;
    }

    @Implementation
    protected synchronized void _setDataSource(String path) throws IOException {
        mSource = parse(path);
    }

    @Implementation
    protected void _setDataSourceFd(FileDescriptor fd) throws IOException {
        throw new IOException("the engine stand-in plays described URLs only");
    }

    @Implementation
    protected void _resetUrl(String path) throws IOException {
        String source = parse(path);
        synchronized (this) {
            stopClock();
            mSource = source;
        }
        _prepareAsync();
    }

    @Implementation
    protected synchronized void _setOption(int category, String name, String value) {
        mOptions.put(name, value);
    }

    @Implementation
    protected synchronized void _setOption(int category, String name, long value) {
        mOptions.put(name, value);
    }

    /** Nothing is drawn. */
    @Implementation
    protected void _setVideoSurface(Surface surface) {
    }

    @Implementation
    protected void _prepareAsync() {
        SnailMediaMeta meta = sDescribed.get(mSource);
        if (meta == null) {
            post(IMediaPlayer.MEDIA_ERROR, IMediaPlayer.MEDIA_ERROR_IO, 0);
            return;
        }
        synchronized (this) {
            mMeta = meta;
            mPosition = 0;
            mPlayed = 0;
        }
        if (meta.mVideoStream != null) {
            post(IMediaPlayer.MEDIA_SET_VIDEO_SIZE, meta.mVideoStream.mWidth, meta.mVideoStream.mHeight);
            post(IMediaPlayer.MEDIA_SET_VIDEO_SAR, meta.mVideoStream.mSarNum, meta.mVideoStream.mSarDen);
        }
        post(IMediaPlayer.MEDIA_PREPARED, 0, 0);
        if (longOption("start-on-prepared", 0) != 0) {
            synchronized (this) {
                runClock();
            }
        }
        // The licence server is never reached: verification starts and is refused.
        post(IMediaPlayer.MEDIA_INFO, IMediaPlayer.MEDIA_INFO_NETWORK_VERIFYING_STARTED, 0);
        post(IMediaPlayer.MEDIA_INFO, IMediaPlayer.MEDIA_INFO_UNAUTHORIZED, 0);
    }

    @Implementation
    protected synchronized void _start() {
        if (mMeta != null)
            runClock();
    }

    @Implementation
    protected synchronized void _pause() {
        stopClock();
    }

    @Implementation
    protected synchronized void _stop() {
        stopClock();
        mMeta = null;
    }

    @Implementation
    protected synchronized void _release() {
        stopClock();
        mReleased = true;
    }

    @Implementation
    protected synchronized void _reset() {
        stopClock();
        mSource = null;
        mMeta = null;
    }

    @Implementation
    protected void seekTo(long msec) {
        synchronized (this) {
            mPosition = Math.max(0, Math.min(msec, getDuration()));
            if (mPlaying)
                countPlayedTime();
            scheduleEnd();
        }
        post(IMediaPlayer.MEDIA_SEEK_COMPLETE, 0, 0);
    }

    @Implementation
    protected synchronized boolean isPlaying() {
        return mPlaying;
    }

    @Implementation
    protected synchronized long getCurrentPosition() {
        if (!mPlaying)
            return mPosition;
        return Math.min(mPosition + SystemClock.uptimeMillis() - mClockStart, getDuration());
    }

    @Implementation
    protected synchronized long getDuration() {
        return mMeta == null ? 0 : mMeta.mDurationUS / 1000;
    }

    @Implementation
    protected synchronized void setVolume(float leftVolume, float rightVolume) {
        mVolume = Math.max(leftVolume, rightVolume);
    }

    @Implementation
    protected int getAudioSessionId() {
        return mSession;
    }

    @Implementation
    protected synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Implementation
    protected synchronized boolean isLooping() {
        return mLooping;
    }

    @Implementation
    protected void setNativeLogLevel(int level) {
    }

    /** Nothing is drawn, so any texture is taken. */
    @Implementation
    protected int setExternalTextureID(int texId, int videoWidth, int videoHeight) {
        return 0;
    }

    /** The stand-in opens a described source at once. */
    @Implementation
    protected long getPreparedElapsedTime() {
        return 0;
    }

    /** Nothing is decoded, so no frame is late. */
    @Implementation
    protected long getDroppedFrames() {
        return 0;
    }

    @Implementation
    protected long getVideoFreezeCount() {
        return 0;
    }

    /** The frames that the time played holds at the described frame rate. */
    @Implementation
    protected synchronized long getDisplayedFrames() {
        if (mMeta == null || mMeta.mVideoStream == null || mMeta.mVideoStream.mFpsDen == 0)
            return 0;
        long played = mPlayed + (mPlaying ? SystemClock.uptimeMillis() - mClockStart : 0);
        return played * mMeta.mVideoStream.mFpsNum / mMeta.mVideoStream.mFpsDen / 1000;
    }

    @Implementation
    protected synchronized long _getPropertyLong(int property, long defaultValue) {
        if (mMeta == null)
            return defaultValue;
        switch (property) {
            case IMediaPlayer.FFP_PROP_INT64_VIDEO_DECODER: {
                String codec = mMeta.mVideoStream == null ? "" : mMeta.mVideoStream.mCodecName;
                boolean mediacodec = longOption("mediacodec-all-videos", 0) != 0
                        && longOption("mediacodec-" + codec, 1) != 0;
                return mediacodec ? IMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC : IMediaPlayer.FFP_PROPV_DECODER_AVCODEC;
            }
            case IMediaPlayer.FFP_PROP_INT64_AUDIO_DECODER:
                return IMediaPlayer.FFP_PROPV_DECODER_AVCODEC;
            case IMediaPlayer.FFP_PROP_INT64_SELECTED_VIDEO_STREAM:
                return mStreamSelected.getOrDefault(0, true) ? 0 : -1;
            case IMediaPlayer.FFP_PROP_INT64_SELECTED_AUDIO_STREAM:
                return mStreamSelected.getOrDefault(1, true) ? 1 : -1;
            default:
                return defaultValue;
        }
    }

    /** The stream arrives at its bitrate. */
    @Implementation
    protected synchronized float _getPropertyFloat(int property, float defaultValue) {
        if (mMeta != null && property == IMediaPlayer.FFP_PROP_FLOAT_DOWNLOAD_SPEED)
            return mMeta.mBitrate;
        return defaultValue;
    }

    @Implementation
    protected synchronized void _setStreamSelected(int stream, boolean select) {
        mStreamSelected.put(stream, select);
    }

    @Implementation
    protected synchronized SnailMediaMeta _getMediaMeta() {
        return mMeta;
    }

    @Implementation
    protected synchronized int _vrSetParameter(int key, Object value) {
        mRenderParameters.put(key, value);
        return 0;
    }

    @Implementation
    protected synchronized void _vrEnable(boolean enable) {
        mRenderEnabled = enable;
    }
}
