/*
 * Adapts Android's framework MediaPlayer to the IMediaPlayer interface: one MediaPlayer is created
 * in the constructor, and most calls are logged and forwarded to it. Each listener setter stores
 * the caller's listener and registers a framework listener that re-reports every event with this
 * object as the source, translating some error, info and track-type codes into this interface's
 * constants. The video-size wrapper also reduces width and height by their greatest common divisor
 * and caches the result, which getVideoSarNum and getVideoSarDen return. Features the framework
 * player lacks are logged no-ops or return fixed values.
 */
package com.snail.media.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SyncParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.snail.media.player.misc.IMediaFormat;
import com.snail.media.player.misc.ITrackInfo;
import com.snail.media.player.pragma.DebugLog;
import com.snail.media.player.vrrender.IVRRender;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 系统自带播放器
 *
 */
public class SysMediaPlayer implements IMediaPlayer {
    static private final String TAG = SysMediaPlayer.class.getName();
    /**
     * The single framework player behind this object; it is never replaced, so after release()
     * this instance cannot play again.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Set only by setDataSource(String); the Uri and FileDescriptor overloads leave it unchanged,
     * so it stays null or holds the last String path.
     */
    private String mUrl = null;
    /**
     * Passed as the source in every wrapped callback, so listeners receive this IMediaPlayer and
     * not the framework MediaPlayer.
     */
    private IMediaPlayer mThis = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * The reduced width/height ratio from the last nonzero size callback, or 0 until the first
     * such callback arrives.
     */
    private int mSarNum = 0;
    private int mSarDen = 0;

    /**
     * 用辗转相除法求最大公约数
     * @param num1 待求数1
     * @param num2 待求数2
     * @return  最大公约数
     */
    private int calcGCT(int num1, int num2) {
        // The loop runs until the remainder is 0, so num2 must be nonzero or the % throws
        // ArithmeticException; for example (1080, 1920) first swaps to (1920, 1080), then goes
        // 1080→840→240→120, and the remainder 0 returns 120.
        int r = 0;
        do {
            r = num1%num2;
            num1 = num2;
            num2 = r;
        } while (r > 0);
        return num1;
    }
    protected SysMediaPlayer() {
        // The framework player starts in its idle state, so a data source must be set and
        // prepareAsync called before start().
        mPlayer = new MediaPlayer();
        mThis = this;
    }

    @Override
    public int playerType() {
        // Tells callers that this is the system-player backend and not the other player types the
        // factory can build.
        return  MediaPlayerFactory.TypeSysPlayer;
    }
    /**
     * MediaPlayer.getSelectedTrack exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getSelectedTrack(int trackType) {
        DebugLog.d(TAG, "getSelectedTrack");
        return mPlayer.getSelectedTrack(trackType);
    }
    @Override
    public void selectTrack(int index) {
        DebugLog.d(TAG, "selectTrack");
        mPlayer.selectTrack(index);
    }
    @Override
    public void deselectTrack(int index) {
        DebugLog.d(TAG, "deselectTrack");
        mPlayer.deselectTrack(index);
    }
    @Override
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        // 不实现
        DebugLog.w(TAG, "Method setOnNativeInvokeListener is unsupported.");
    }
    @Override
    public void setOnControlMessageListener(OnControlMessageListener listener) {
        // 不实现
        DebugLog.w(TAG, "Method setOnControlMessageListener is unsupported.");
    }
    @Override
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        // 不实现
        DebugLog.w(TAG, "Method setOnMediaCodecSelectListener is unsupported.");
    }
    @Override
    public void resetListeners() {
        // 不实现
        DebugLog.w(TAG, "Method resetListeners is unsupported.");
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        DebugLog.d(TAG, "setDisplay");
        mPlayer.setDisplay(sh);
    }
    @Override
    public void setNativeLogLevel(int level) {
        // Only logs; the framework player has no native log level to set.
        DebugLog.d(TAG, "setNativeLogLevel");
    }
    @Override
    public String colorFormat(int mediaCodecColorFormat) {
        DebugLog.d(TAG, "colorFormat");
        // The framework player offers no color-format names, so callers always get null here.
        return null;
    }
    @Override
    public void setOption(int category, String name, String value) {
        DebugLog.d(TAG, "setOption");
        DebugLog.w(TAG, "Method setOption is unsupported.");
    }
    @Override
    public void setOption(int category, String name, long value) {
        DebugLog.d(TAG, "setOption");
        DebugLog.w(TAG, "Method setOption is unsupported.");
    }
    /**
     * Only logs; the params are not passed to the framework player.
     */
    public void setPlaybackParams(PlaybackParams params) {
        DebugLog.d(TAG, "setPlaybackParams");
    }
    public void setSyncParams(SyncParams params) {
        DebugLog.d(TAG, "setSyncParams");
    }
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        DebugLog.d(TAG, "setDataSource");
        mPlayer.setDataSource(context, uri);
    }
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        DebugLog.d(TAG, "setDataSource");
        mPlayer.setDataSource(context, uri, headers);
    }
    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        DebugLog.d(TAG, "setDataSource");
        mPlayer.setDataSource(fd);
    }
    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        DebugLog.d(TAG, "setDataSource");
        // The path is recorded before the framework call, so it is kept even if setDataSource
        // throws.
        mUrl = path;
        mPlayer.setDataSource(path);
    }
    @Override
    public String getDataSource() {
        DebugLog.d(TAG, "getDataSource");
        return mUrl;
    }

    /**
     * Completion is reported only through the OnPreparedListener wrapper, so that listener must be
     * set before this call to be notified.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        DebugLog.d(TAG, "prepareAsync");
        mPlayer.prepareAsync();
    }
    @Override
    public void start() throws IllegalStateException {
        DebugLog.d(TAG, "start");
        mPlayer.start();
    }
    @Override
    public void stop() throws IllegalStateException {
        DebugLog.d(TAG, "stop");
        mPlayer.stop();
    }
    @Override
    public void pause() throws IllegalStateException {
        DebugLog.d(TAG, "pause");
        mPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        DebugLog.d(TAG, "setScreenOnWhilePlaying");
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }
    @Override
    public int getVideoWidth() {
        DebugLog.d(TAG, "getVideoWidth");
        // Read live from the framework player, not from the cached size fields.
        return mPlayer.getVideoWidth();
    }
    @Override
    public int getVideoHeight() {
        DebugLog.d(TAG, "getVideoHeight");
        return mPlayer.getVideoHeight();
    }
    @Override
    public boolean isPlaying() {
        DebugLog.d(TAG, "isPlaying");
        return mPlayer.isPlaying();
    }
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        DebugLog.d(TAG, "seekTo");
        // The framework seek takes int milliseconds, so the long is narrowed and values beyond the
        // int range wrap.
        mPlayer.seekTo((int)msec);
    }
    @Override
    public long getCurrentPosition() {
        DebugLog.d(TAG, "getCurrentPosition");
        return mPlayer.getCurrentPosition();
    }
    @Override
    public long getDuration() {
        DebugLog.d(TAG, "getDuration");
        return mPlayer.getDuration();
    }
    @Override
    public void release() {
        DebugLog.d(TAG, "release");
        // After this the framework player cannot be used again, whereas reset() below returns it
        // to idle for reuse.
        mPlayer.release();
    }
    @Override
    public void reset() {
        DebugLog.d(TAG, "reset");
        mPlayer.reset();
    }
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        DebugLog.d(TAG, "setVolume");
        mPlayer.setVolume(leftVolume, rightVolume);
    }
    @Override
    public int getAudioSessionId() {
        DebugLog.d(TAG, "getAudioSessionId");
        return mPlayer.getAudioSessionId();
    }

    @Override
    public MediaInfo getMediaInfo() {
        DebugLog.d(TAG, "getMediaInfo");
        return null;
    }
    @Override
    public boolean isPlayable() {
        DebugLog.d(TAG, "isPlayable");
        // No check is made; every source is reported as playable.
        return true;
    }

    private OnPreparedListener mPreparedListener = null;
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        DebugLog.d(TAG, "setOnPreparedListener");
        mPreparedListener = listener;
        // A null listener registers null with the framework, which clears its callback, and a
        // non-null one is wrapped so the event reaches the caller with mThis as source.
        MediaPlayer.OnPreparedListener player_listener = (mPreparedListener == null ? null : new MediaPlayer.OnPreparedListener(){

            public void onPrepared(MediaPlayer mp) {
                // The wrapper reads the field at callback time, so it always reaches the listener
                // from the latest setter call.
                mPreparedListener.onPrepared(mThis);
            }});
        mPlayer.setOnPreparedListener(player_listener);
    }
    private OnCompletionListener mCompletionListener = null;
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        DebugLog.d(TAG, "setOnCompletionListener");
        mCompletionListener = listener;
        MediaPlayer.OnCompletionListener player_listener = (mCompletionListener == null ? null : new MediaPlayer.OnCompletionListener(){

            public void onCompletion(MediaPlayer mp) {
                mCompletionListener.onCompletion(mThis);
            }});
        mPlayer.setOnCompletionListener(player_listener);
    }
    private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        DebugLog.d(TAG, "setOnBufferingUpdateListener");
        mOnBufferingUpdateListener = listener;
        MediaPlayer.OnBufferingUpdateListener player_listener = (mOnBufferingUpdateListener == null ? null : new MediaPlayer.OnBufferingUpdateListener(){

            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mOnBufferingUpdateListener.onBufferingUpdate(mThis, percent);
            }});
        // percent is passed through from the framework unchanged.
        mPlayer.setOnBufferingUpdateListener(player_listener);
    }
    private OnSeekCompleteListener mOnSeekCompleteListener = null;
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        DebugLog.d(TAG, "setOnSeekCompleteListener");
        mOnSeekCompleteListener = listener;
        MediaPlayer.OnSeekCompleteListener player_listener = (mOnSeekCompleteListener == null ? null : new MediaPlayer.OnSeekCompleteListener(){

            public void onSeekComplete(MediaPlayer mp) {
                mOnSeekCompleteListener.onSeekComplete(mThis);
            }});
        mPlayer.setOnSeekCompleteListener(player_listener);
    }
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        DebugLog.d(TAG, "setOnVideoSizeChangedListener");
        mOnVideoSizeChangedListener = listener;
        MediaPlayer.OnVideoSizeChangedListener player_listener = (mOnVideoSizeChangedListener == null ? null : new MediaPlayer.OnVideoSizeChangedListener(){

            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                /**
                 * DAR = (R * sarx) / (R * sary)
                 * 其中width=R*sarx，height = R*sary
                 * 那么，最大公约数gct = gcd(width, height)，所以:
                 * sarx = width/gct
                 * sary = height/gct
                 * 这里gcd()是求最大公约数的算法
                 */
                if (width != 0 && height !=0) {
                   // For example, 1920×1080 gives gct 120, so the cached ratio becomes 16/9.
                   int gct = calcGCT(width, height);
                    mSarNum = width/gct;
                    mSarDen = height/gct;
                }
                // When width or height is 0 the gcd step is skipped, which avoids a division by
                // zero in calcGCT, and the previously cached ratio is reported again.
                mOnVideoSizeChangedListener.onVideoSizeChanged(mThis, width, height, mSarNum, mSarDen);}});
        // The ratio is computed only inside this wrapper, so getVideoSarNum and getVideoSarDen
        // stay 0 unless a size listener has been set.
        mPlayer.setOnVideoSizeChangedListener(player_listener);
    }
    private OnErrorListener mOnErrorListener = null;
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        DebugLog.d(TAG, "setOnErrorListener");
        mOnErrorListener = listener;
        MediaPlayer.OnErrorListener player_listener = (mOnErrorListener == null ? null : new MediaPlayer.OnErrorListener(){

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                int snail_what = 0;
                switch (what) {
                    // The framework's code is translated to this interface's constant of that name,
                    // and all other codes pass through.
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        snail_what = MEDIA_ERROR_SERVER_DIED;
                        break;
                    default:
                        snail_what = what;
                        break;
                }
                /* extra
                 * MEDIA_ERROR_SYSTEM (-2147483648) - low-level system error.
                 * MEDIA_ERROR_IO = -1004 file or network related operation errors.
                 * MEDIA_ERROR_MALFORMED = -1007 bitstream is not conforming to the related coding standard or file spec.
                 * MEDIA_ERROR_UNSUPPORTED = -1010  bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.
                 * MEDIA_ERROR_TIMED_OUT = -110 some operation takes too long to complete, usually more than 3-5 seconds.
                 */
                int snail_extra = 0;
                switch (extra) {
                    // MEDIA_ERROR_MALFORMED is reported as extra 0 and MEDIA_ERROR_IO as this
                    // interface's MEDIA_ERROR_IO.
                    // Every other extra is passed on unchanged.
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        snail_extra = MEDIA_ERROR_IO;
                        break;
                    default:
                        snail_extra = extra;
                        break;
                }

                // The listener's answer is returned to the framework, where false makes it go on
                // to call the completion listener.
                return mOnErrorListener.onError(mThis, snail_what, snail_extra);
            }
        });
        mPlayer.setOnErrorListener(player_listener);
    }
    private OnInfoListener mOnInfoListener = null;
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        DebugLog.d(TAG, "setOnInfoListener");
        mOnInfoListener = listener;
        MediaPlayer.OnInfoListener player_listener = (mOnInfoListener == null ? null : new MediaPlayer.OnInfoListener(){

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                int snail_what = 0;
                // The extra value is passed through unchanged for every info code.
                int snail_extra = extra;
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        snail_what = MEDIA_INFO_VIDEO_RENDERING_START;
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        snail_what = MEDIA_INFO_VIDEO_TRACK_LAGGING;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        snail_what = MEDIA_INFO_BUFFERING_START;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        snail_what = MEDIA_INFO_BUFFERING_END;
                        break;
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        snail_what = MEDIA_INFO_BAD_INTERLEAVING;
                        break;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        snail_what = MEDIA_INFO_NOT_SEEKABLE;
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        snail_what = MEDIA_INFO_METADATA_UPDATE;
                        break;
                    case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        // These two cases assign the framework's own constants, so the code
                        // reaches the listener unchanged, just as in the default branch.
                        snail_what = MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE;
                        break;
                    case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        snail_what = MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT;
                        break;
                    default:
                        snail_what = what;
                        break;
                }
                return mOnInfoListener.onInfo(mThis, snail_what, snail_extra);
            }
        });
        mPlayer.setOnInfoListener(player_listener);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        DebugLog.d(TAG, "setAudioStreamType");
        mPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        // Only logs; the framework player has no background setting.
        DebugLog.d(TAG, "setKeepInBackground");
    }

    @Override
    public int getVideoSarNum() {
        DebugLog.d(TAG, "getVideoSarNum");
        // For example, 16 after a 1920×1080 size callback.
        return mSarNum;
    }

    @Override
    public int getVideoSarDen() {
        DebugLog.d(TAG, "getVideoSarDen");
        return mSarDen;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        DebugLog.d(TAG, "setWakeMode");
        mPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setLooping(boolean isLooping) {
        DebugLog.d(TAG, "setLooping");
        mPlayer.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        DebugLog.d(TAG, "isLooping");
        return mPlayer.isLooping();
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        DebugLog.d(TAG, "getTrackInfo");
        // Each framework TrackInfo is wrapped in the local STrackInfo so that callers see only
        // ITrackInfo and IMediaFormat.
        MediaPlayer.TrackInfo[] info = mPlayer.getTrackInfo();
        class STrackInfo implements ITrackInfo {
            private MediaPlayer.TrackInfo mInfo = null;
            public STrackInfo(MediaPlayer.TrackInfo info) {
                mInfo = info;
            }
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public IMediaFormat getFormat() {
                // TrackInfo.getFormat exists only from API 19, and each call builds a new
                // SMediaFormat around the framework format.
                return new SMediaFormat(SysMediaPlayer.this, mInfo.getFormat());
            }
            @Override
            public String getLanguage() {
                return mInfo.getLanguage();
            }
            @Override
            public int getTrackType() {
                int type = mInfo.getTrackType();
                // Starts as the raw framework type, so a type matching no case below is returned
                // unchanged.
                int snail_type = type;
                switch (type) {
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN:
                        snail_type = ITrackInfo.MEDIA_TRACK_TYPE_UNKNOWN;
                        break;
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                        snail_type = ITrackInfo.MEDIA_TRACK_TYPE_VIDEO;
                        break;
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        snail_type = ITrackInfo.MEDIA_TRACK_TYPE_AUDIO;
                        break;
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                        snail_type = ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
                        break;
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                        snail_type = ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE;
                        break;
                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA:
                        // The framework's metadata type is reported as this interface's
                        // timed-metadata type.
                        snail_type = ITrackInfo.MEDIA_TRACK_TYPE_TIMEDMETADATA;
                        break;
                }
                return snail_type;
            }

			@Override
			public String getInfoInline() {
				// The framework track has no inline info, so this is always null.
				return null;
			}
            
        }
        // The array keeps the framework's length and order, so index i here is the same index that
        // selectTrack and deselectTrack expect.
        STrackInfo[] sinfo = new STrackInfo[info.length];
        for (int i = 0; i < sinfo.length; i++) {
            sinfo[i] = new STrackInfo(info[i]);
        }
        return sinfo;
    }

    @Override
    public void setSurface(Surface surface) {
        DebugLog.d(TAG, "setSurface");
        mPlayer.setSurface(surface);
    }
    @Override
    public int setExternalTextureID(int textureId, int width, int height) {
        // External textures are not supported, so -1 is returned and the texture is not used.
        return -1;
    }
    @Override
    public IVRRender getVRRender() {
        // No VR renderer exists for the system player; callers must handle null.
        return null;
    }

    @Override
    public long getPreparedElapsedTime() {
        // Preparation time, dropped and displayed frames, and freeze counts are not tracked here,
        // so each returns 0.
        return 0;
    }

    @Override
    public long getDroppedFrames() {
        return 0;
    }

    @Override
    public long getDisplayedFrames() {
        return 0;
    }
    @Override
    public long getVideoFreezeCount() {
        return 0;
    }
    @Override
    public boolean isAudioOnly() {
        // Both checks are fixed at false, whatever tracks the source has.
        return false;
    }
    @Override
    public boolean isVideoOnly() {
        return false;
    }

    @Override
    public SnailPlaybackInfo getPlaybackInfo() {
        // No playback info is collected, so callers get null.
        return null;
    }

	@Override
	public void resetUrl(String url) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		// Always throws, so changing the source means calling reset(), setting a new data source
		// and calling prepareAsync() again.
		throw new IllegalArgumentException("Unsupport reset URL.");
	}


}
