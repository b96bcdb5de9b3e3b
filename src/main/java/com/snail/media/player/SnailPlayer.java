/*
 * Wraps an IMediaPlayer behind the ISnailPlayer API. createPlayer checks a per-device white list
 * and returns either a FakeSnailPlayer or a SnailPlayer around a factory-built media player. The
 * constructor applies default options and installs the prepared listener. start() calls
 * prepareAsync and starts a statistics timer, and onPrepared then enables vsync and moves the
 * state through STARTED to PLAYING. Media player callbacks are mapped to event and error enums,
 * handed to user listeners while holding the mThis monitor, and recorded in PlayerStatistical. For
 * VR players, doFrame pushes a vsync tick to the VR render on every frame until shutdown releases
 * everything under mTimerLock.
 */
package com.snail.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import com.snail.media.player.pragma.DebugLog;
import com.snail.media.player.vrrender.IVRRender;
import com.snail.media.player.vrrender.VRRenderAngle;
import com.snail.media.player.vrrender.VRRenderSensor;
import com.snail.media.player.vrrender.VRRenderTouchInfo;

import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class SnailPlayer
    implements
    ISnailPlayer,
    Choreographer.FrameCallback {
    private final static String TAG = SnailPlayer.class.getName();

    private IMediaPlayer            mMediaPlayer   = null;
    private ISnailPlayer.PlayerType mType;
    /**
     * Changed only through setStatus, so each transition also reaches the state listener and the
     * statistics.
     */
    private ISnailPlayer.State                     mStat = ISnailPlayer.State.PLAYER_IDLE;
    /**
     * True only when the type is PLAYER_TYPE_SNAIL_VR and the media player returned a VR render.
     * Every VR method checks it before calling getVRRender().
     */
    private boolean                 mEnableVR      = false;
    /**
     * Read by doFrame to decide whether to repost itself. It is written only inside enableVsync,
     * while holding this.
     */
    private boolean                 mEnableVsync   = false;
    /**
     * Static, so each constructor overwrites it. Choreographer.getInstance() returns the
     * choreographer of the calling thread, so the frame callbacks run on the thread that built the
     * most recent player.
     */
    private static  Choreographer   mChoreographer;
    private IMetaData               mMetadata      = null;
    private PlayerStatistical       mStatistical   = null;
    private ReentrantLock           mTimerLock     = null;
    private Context                 mCtx;
    private long                    mCurrDuration  = 0;
    private boolean                 mU3dMode       = false;
    /**
     * Watermark bits sent to the VR render. Bit 0x4 starts set and is toggled by the watermark and
     * background-URL options.
     */
    private long                    mWaterMarkFlag = 0x4;
    /**
     * Last key given to VR_DISPLAY_PROJECTION. VR_SET_BACKGROUND_URL compares it with VR_DP_DOME.
     */
    private int                     mProjectionType = 0;
    /**
     * Decremented on each reconnectUrl call.
     */
    private int                     mReconnectCnt  = 0;
    /**
     * Set by setUrl so that reconnectUrl can reopen the same address.
     */
    private String                  mUrl           = "";
    /**
     * Serves as the monitor for every listener field and as the "not shut down" marker. It must be
     * non-null before initPlayerListener runs, because synchronizing on null throws
     * NullPointerException.
     */
    ISnailPlayer                    mThis          = null;


    /**
     * Starts or stops the per-frame callback. It does nothing for non-VR players, and nothing in
     * external-texture mode, where the caller drives frames through updateExternalTexture.
     */
    private void enableVsync(boolean enable)
    {
        if (!mEnableVR || mU3dMode)
            return;

        synchronized (this) {
            // Removing the callback first means a repeated enableVsync(true) never leaves two
            // callbacks queued.
            mChoreographer.removeFrameCallback(this);
            mEnableVsync = enable;
            if (enable)
                mChoreographer.postFrameCallback(this);
        }
    }

    protected SnailPlayer(PlayerType type, IMediaPlayer player, Context ctx) {
        // Statistics are created first because the setPlayerOption calls and pushAction below
        // already use them. The player must be a SnailMediaPlayer for this cast to succeed.
        mStatistical = new PlayerStatistical(ctx,
                ((SnailMediaPlayer)player).authInfo(4, null));
        mChoreographer = Choreographer.getInstance();
        mMediaPlayer = player;
        mType        = type;
        // Set before initPlayerListener, whose setters synchronize on mThis.
        mThis        = this;
        mCtx         = ctx;
        mTimerLock   = new ReentrantLock();
        
        initPlayerListener();
        mMediaPlayer.setScreenOnWhilePlaying(true);

        // 视频默认设置
        int color = IMediaPlayer.SDL_FCC_RV32;
        if (type == ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL_VR) {
            color = IMediaPlayer.SDL_FCC_YV12;
            // 如果使用SDK的渲染，enable渲染器
            IVRRender render = mMediaPlayer.getVRRender();
            if (render != null) {
                render.enable(true);
                mEnableVR = true;
            }
        }

        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",       color);
        // With start-on-prepared set to 1, playback begins by itself after prepareAsync, and
        // onPrepared reports PLAYING without a resume() call.
        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop",            12L);//丢帧
        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared",    1L);//自动播放

        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent",                1L);

        // 设置是否使用环路滤波
        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L);

        // 开启buffer
        this.setPlayerOption(SnailPlayerOption.PLAYER_OPT_LOW_LATENCY_MODE, 1);

        // 设置重连次数
        this.setPlayerOption(SnailPlayerOption.PLAYER_OPT_RECONNECT_TIMES, 1);

        // Records the initial PLAYER_IDLE state before any transition happens.
        mStatistical.pushAction(mStat);
        mStatistical.pushCallAPIAction(PlayerStatistical.Createplayer);

    }

    /**
     * Returns null for any type other than PLAYER_TYPE_SNAIL or PLAYER_TYPE_SNAIL_VR, and also
     * when the factory returns null. A device whose white-list entry has kPlayerUnsupports set
     * gets a FakeSnailPlayer instead.
     */
    static public ISnailPlayer createPlayer(Context ctx, PlayerType type)
    {
        IMediaPlayer mediaplayer = null;
        ISnailPlayer player      = null;
        SnailWhiteListCell attr  = SnailWhiteList.findWhiteList(type, ctx);

        if (attr != null && (attr.flagPlayer() & SnailWhiteList.kPlayerUnsupports) != 0) {
            Log.e(TAG, "Device '" + Build.MODEL + "' unsupported"
                    + " and create fake player.");
            return new FakeSnailPlayer(attr, ctx);
        }

        if (type == ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL
            || type == ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL_VR) {
            mediaplayer = MediaPlayerFactory.create(ctx, MediaPlayerFactory.TypeSnailPlayer, attr);
            // The force-2D render flag downgrades a VR request to a plain player, so the
            // constructor never enables the VR render for that device.
            if (SnailMediaPlayer.mAttribute != null && (SnailMediaPlayer.mAttribute.flagRender() & SnailWhiteList.kRenderForce2DMode) != 0)
                type = PlayerType.PLAYER_TYPE_SNAIL;

            if (mediaplayer != null) {
                player = new SnailPlayer(type, mediaplayer, ctx);
            }
        }
        return player;
    }

    /**
     * 重新设置URL
     *
     */
    @Override
    public int resetUrl(String path)
    {
    	// Returns 0 on success. It returns -1 when the media player is gone or resetUrl throws
    	// IOException.
    	int result = -1;
        mStatistical.pushCallAPIAction(PlayerStatistical.ResetUrl);
        if (mMediaPlayer != null ) {
            try {
                // Uploads the statistics of the previous source with null arguments before the new
                // URL is recorded under "SetURL".
                mStatistical.upLoad(null, null);
                this.setStatus(State.PLAYER_STARTING);
                // Re-applies the VR render enable flag before the new source is loaded.
                mMediaPlayer.getVRRender().enable(mEnableVR);
                mMediaPlayer.resetUrl(path);
                mStatistical.upLoad(path, "SetURL");
                result = 0;
                
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
            }
        }
        
        return result;
    }

    /**
     * 设置外部渲染的纹理ID
     *
     */
    @Override
    public int setExternalTexture(int id, int w, int h)
    {
        // Switches to external-texture mode for good. From now on enableVsync returns early and
        // the caller must call updateExternalTexture for each frame.
        mU3dMode = true;
        return mMediaPlayer.setExternalTextureID(id, w, h);
    }

    /**
     * 更新外部纹理
     *
     */
    @Override
    public int updateExternalTexture()
    {
        // Sends the same VSYNC parameter that doFrame sends, but only when both external-texture
        // mode and VR are active. It always returns 0.
        if (mU3dMode && mEnableVR) {
            mMediaPlayer.getVRRender().setParameter(IVRRender.SNAIL_VR_RENDER_VSYNC, 0);
        }
        return 0;
    }

    /**
     * 设置播放地址
     * 
     */
    @Override
    public int setUrl(String path) {

    	try {
    		// Stored before setDataSource, so mUrl holds the address even if the call throws.
    		mUrl = path;
            mStatistical.pushCallAPIAction(PlayerStatistical.SetUrl);
			mMediaPlayer.setDataSource(path);
	        mStatistical.upLoad(path, "SetURL");
		} catch (IOException e) {
			// On IOException the error is reported as PLAYER_ERROR_RESTRICTED_URL with extra 0.
			// The statistics error is pushed only when an error listener is set. Either way the
			// method returns -1.
			if (mPlayerErrorNotification != null) {
                mStatistical.pushErrorEvent(ErrorType.PLAYER_ERROR_RESTRICTED_URL);
				mPlayerErrorNotification.onError(mThis, 
                        ErrorType.PLAYER_ERROR_RESTRICTED_URL,
                        0);
			}
			return -1;
		}
    	
    	return 0;
    }

    /**
     * 设置解码
     *
     */
    @Override
    public void setDecoderOption(DecoderType option) {
        // Software maps to 0 and hardware maps to 1 for "mediacodec-all-videos". Any other value
        // returns after the statistics push without setting an option.
        long codectype = 0;
        mStatistical.pushCallAPIAction(PlayerStatistical.SetDecoderOption);
    	switch (option) {
    	case PLAYER_DECODER_SOFTWARE:
    		codectype = 0;
    		break;
    	case PLAYER_DECODER_HARDWARE:
    		codectype = 1;
    		break;
    		default:
    		return;
    	}    	
        mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER,
                               "mediacodec-all-videos",
                               codectype);
    }

    /**
     * 设置日志
     *
     */
    @Override
    public void setLogLevel(int logLevel) {
        mMediaPlayer.setNativeLogLevel(logLevel);
    }

    /**
     * 启动SnailPlayer
     * 
     */
    @Override
	public void start() {
    	SnailCapabilityDetecting detecting = new SnailCapabilityDetecting(mCtx);
    	// True when the detector's "gyroscope" entry is contained in the string "ok".
    	final boolean have_gyroscope = "ok"
    							.contains(detecting.capabilityMap().get("gyroscope"));
    	
    	detecting.dump();
        mStatistical.pushCallAPIAction(PlayerStatistical.Start);
        // Preparation is asynchronous. The STARTING status set below is usually replaced by
        // STARTED and PLAYING from onPrepared.
        mMediaPlayer.prepareAsync();
		// The task holds mTimerLock and rechecks mMediaPlayer, so a tick that fires during or
		// after shutdown skips the playback-info read. The timer is started with a 5000 ms
		// argument.
		mStatistical.startTimer(new TimerTask() {
			@Override
			public void run() {		
				mTimerLock.lock();
				if (mMediaPlayer != null) {
					mStatistical.updatePlayerInfo(getPlaybackInfo());
				}			
				mTimerLock.unlock();
			}
			} , 5000L);	
	  	
        this.setStatus(State.PLAYER_STARTING);
		// A missing gyroscope is reported to the error listener only as a warning, after playback
		// has already been started. Nothing is reported when no error listener is set.
		if (have_gyroscope == false && mPlayerErrorNotification != null)
			mPlayerErrorNotification.onError(this,
                    SnailPlayer.ErrorType.PLAYER_ERROR_UNSUPPORTED_GYROSCOPE,
                    0);
    }

    /**
     * 恢复播放
     * 
     */
    @Override
	public void resume() {
        mStatistical.pushCallAPIAction(PlayerStatistical.Resume);
        // Resumes by calling the media player's start(). The prepare step belongs to start() of
        // this class, so resume is for a paused player.
        mMediaPlayer.start();
        this.setStatus(State.PLAYER_PLAYING);
    }
    /**
     * 停止播放
     * 
     */
    @Override
	public void stop() {
        mStatistical.pushCallAPIAction(PlayerStatistical.Stop);
        // The playback snapshot is taken before stopping, so the statistics keep the last position
        // and buffer figures.
        mStatistical.updatePlayerInfo(getPlaybackInfo());
        mMediaPlayer.stop();
        // Only the VR type stops vsync here. enableVsync also returns early for non-VR players or
        // external-texture mode.
        if (mType == PlayerType.PLAYER_TYPE_SNAIL_VR) {
            enableVsync(false);
        }
        this.setStatus(State.PLAYER_STOP);
    }
    
 
    /**
     * 暂停播放
     * 
     */
    @Override
	public void pause() {
        mStatistical.pushCallAPIAction(PlayerStatistical.Pause);
        mMediaPlayer.pause();
        this.setStatus(State.PLAYER_PAUSED);
    }

    /**
     * 关闭SnailPlayer， 释放资源
     * 
     */
    @Override
	public void shutdown() {
        mStatistical.pushCallAPIAction(PlayerStatistical.Shutdown);
        mStatistical.upLoad(null, null);
        // The lock is shared with the statistics timer task, so the task never reads mMediaPlayer
        // while it is being released. Vsync ends first, so no frame callback reads the released
        // player. mThis is cleared before setStatus, so the IDLE state reaches neither the listener
        // nor the statistics.
        mTimerLock.lock();
        // Clearing mThis makes a second shutdown skip the release block.
        if (mThis != null) {
            mThis = null;
            enableVsync(false);
            mMediaPlayer.release();
            mMediaPlayer = null;
            this.setStatus(ISnailPlayer.State.PLAYER_IDLE);
        }
        mTimerLock.unlock();
        mStatistical.unInit();
        mStatistical = null;
            
    }

    /**
     * 静音
     * 
     */
    @Override
	public void setMute(boolean mute) {
        mStatistical.pushCallAPIAction(PlayerStatistical.SetMute);
		AudioManager audioManager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
		int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curr_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // Unmuting restores the system music-stream ratio instead of 1.0. For example, a current
	    // volume of 6 out of a maximum of 15 sets both channels to 0.4.
	    float curr_to_float = (mute == true?0:(float)curr_volume / max_volume);
		DebugLog.d(TAG, "setVolume " + String.valueOf(curr_to_float) + " max " + String.valueOf(max_volume) + " curr_volume " + String.valueOf(curr_volume));

		mMediaPlayer.setVolume(curr_to_float, curr_to_float);	
	
    }

    /**
     * 循环播放
     * 
     */
    @Override
	public void setLoop(boolean loop) {
        mStatistical.pushCallAPIAction(PlayerStatistical.SetLoop);
        mMediaPlayer.setLooping(loop);
    }

    /**
     * 设置画面输出Surface
     * 
     */
    @Override
	public void setView(Surface surface) {
        mStatistical.pushCallAPIAction(PlayerStatistical.SetView);
        mMediaPlayer.setSurface(surface);
    }
    
    /**
     * 跳转到播放进度
     * 
     */
    @Override
	public void seekTo(long msec) {
        mStatistical.pushCallAPIAction(PlayerStatistical.Seek);
        mMediaPlayer.seekTo(msec);
    }
    
    /**
     * 设置播放选项
     *
     */
    @Override
	public void setPlayerOption(int option, Object obj) {
        // Integer values are used as they are and Long values are narrowed with intValue. Any
        // other type sends 0. Options not listed in the switch are ignored.
        int value = 0;
        if (obj.getClass() == Integer.class)
            value = (Integer)obj;
        else if (obj.getClass() == Long.class)
            value = ((Long)obj).intValue();

    	switch (option) {
    	case SnailPlayerOption.PLAYER_OPT_CONNECT_TIMEOUT:
    		mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "all_max_wait_time_sec", value);
    		break;
    	case SnailPlayerOption.PLAYER_OPT_RECONNECT_TIMES:
    		mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect_cnt", value);
    		break;
    	case SnailPlayerOption.PLAYER_OPT_LOW_LATENCY_MODE:
    		mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "opt_buffer", value);
    		break;
    	case SnailPlayerOption.PLAYER_OPT_1ST_CACHED_BUFFER_SIZE:
    		mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "opt_buffer_min_cache_time_ms", value);
    		break;
    	case SnailPlayerOption.PLAYER_OPT_2ND_CACHED_BUFFER_SIZE:
    		mMediaPlayer.setOption(IMediaPlayer.OPT_CATEGORY_PLAYER, "opt_buffer_max_network_latency_ms", value);
    		break;
    		
    	}
    }

    /**
     * 设置VR选项
     *
     */
    @Override
	public void setVrOption(int option, Object obj) {
        // The key is read only from an Integer. Long, Float or String arguments leave it 0, so the
        // cases below that compare keys match nothing for them.
        int key = 0;
        if (obj.getClass() == Integer.class)
            key = (Integer)obj;

        // Without a VR render every VR option is ignored, including the ones that update
        // mWaterMarkFlag and mProjectionType.
        if (!mEnableVR)
        	return;
    	
    	// The render is fetched once here. The eye-mode case fetches it again through getVRRender.
    	IVRRender render = mMediaPlayer.getVRRender();
    	
    	switch (option) {
    	case VRCtrlKey.VR_EYE_MODE:
            // Keys other than the two eye values send nothing.
            if (key == VRCtrlValue.VR_DOUBLE_EYE) {
                mMediaPlayer.getVRRender().setParameter(IVRRender.SNAIL_VR_RENDER_DOUBLE_EYES, IVRRender.SNAIL_VR_RENDER_DOUBLE_EYES_ENABLE);
            } else if (key == VRCtrlValue.VR_SINGLE_EYE) {
                mMediaPlayer.getVRRender().setParameter(IVRRender.SNAIL_VR_RENDER_DOUBLE_EYES, IVRRender.SNAIL_VR_RENDER_DOUBLE_EYES_DISABLE);
            }
    		break;
    	case VRCtrlKey.VR_SPLICE_FORMAT:
    	{
    		// An unknown splice key leaves the render's format unchanged.
    		if (key == VRCtrlValue.VR_SF_2D)
    			render.setParameter(IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT, IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT_2D);
    		else if (key == VRCtrlValue.VR_SF_3D_OVER_UNDER)
    			render.setParameter(IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT, IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT_3D_OVER_UNDER);
    		else if (key == VRCtrlValue.VR_SF_3D_SBS)
    			render.setParameter(IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT, IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT_3D_SIDEBYSIDE);
    	}
		break;
       
    	case VRCtrlKey.VR_DISPLAY_PROJECTION:
    	{
            long water_mask = 0x4;
            // The value sent here has bit 0x4 cleared unless the projection is 2. mWaterMarkFlag
            // itself is left unchanged. mProjectionType is stored even when the key matches no
            // projection, and case 9 reads it later.
            long mark = mWaterMarkFlag & ~water_mask;
            mProjectionType = key;
    		// For example, with mWaterMarkFlag at its initial 0x4, a plane projection sends 0x0
    		// and a dome projection sends 0x4. The watermark parameter is sent even for an
    		// unmatched key.
    		if (key == VRCtrlValue.VR_DP_PLANE) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION, IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION_PLANE);
    		}
    		else if (key == VRCtrlValue.VR_DP_DOME) {
                mark = mWaterMarkFlag;
                render.setParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION, IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION_DOME);
    		}
    		else if (key == VRCtrlValue.VR_DP_SPHERE) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION, IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION_SPHERE);
    		}
            else if (key == VRCtrlValue.VR_DP_FULLDOME) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION, IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION_FULLDOME);
            }
            else if (key == VRCtrlValue.VR_DP_CUBE) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION, IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION_CUBE);
            }
            else if (key == VRCtrlValue.VR_DP_CYLINDER) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION, IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION_CYLINDER);
            }
            render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK, mark);
    	}
    	break;
    	case VRCtrlKey.VR_NAVIGATION_MODE:
    	{
            // 0: 陀螺仪, 1: 手动, 2: 双屏陀螺仪
            VRRenderSensor sensor = new VRRenderSensor();
            sensor.enable = VRRenderSensor.SNAIL_VR_RENDER_SENSOR_ENABLE;
    		if (key == VRCtrlValue.VR_NV_GYROSCAPE) {
                sensor.mode = VRRenderSensor.SNAIL_VR_RENDER_SENSOR_MODE_SENSOR;
    		}
    		else if (key == VRCtrlValue.VR_NV_GYROSCAPE_TOUCH) {
                sensor.mode = VRRenderSensor.SNAIL_VR_RENDER_SENSOR_MODE_DOUBLE_SENSOR;
    		}
    		else if (key == VRCtrlValue.VR_NV_TOUCH) {
                sensor.mode = VRRenderSensor.SNAIL_VR_RENDER_SENSOR_MODE_TOUCH;
    		} else {
                // An unknown navigation key returns without touching the render's sensor.
                return;
            }
            render.setParameter(IVRRender.SNAIL_VR_RENDER_SENSOR, sensor);
    	}
    	break;
       
    	case VRCtrlKey.VR_SET_FOV:
		{
            // Unlike the other cases, this reads obj directly, so an Integer or a Long is
            // accepted. Any other type returns without a call.
            long distance = 0;
            if (obj.getClass() == Integer.class)
                distance = key;
            else if (obj.getClass() == Long.class)
                distance = (Long)obj;
            else
                return;
			render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_FOV, distance);
		}
    	break;

    	case VRCtrlKey.VR_SET_SCALE_FACTOR:
		{
            // Only Double or Float are accepted. An Integer such as 2 returns without changing the
            // scale.
            float ratio = 1.0f;
            if (obj.getClass() == Double.class)
                ratio = ((Double)obj).floatValue();
            else if (obj.getClass() == Float.class)
                ratio = (Float)obj;
            else
                return;
            
			render.setParameter(IVRRender.SNAIL_VR_RENDER_SETSCALE_FACTOR,
                                ratio);
		}
    	break;
    	
    	case VRCtrlKey.VR_RESET_ANGLE:
    	{
            render.setParameter(IVRRender.SNAIL_VR_RENDER_RESET_ANGLE, 0L);
    	}    	
    	break;
    	
    	case VRCtrlKey.VR_SET_WATERMARK:
		{
            // For ON, clearing and then OR-ing the same bits leaves mWaterMarkFlag with those bits
            // set. For OFF they are cleared, so a later background URL or projection change sends
            // the updated flag.
            long waterMask = IVRRender.SNAIL_VR_RENDER_WATERMARK_ENABLE;
			if (key == VRCtrlValue.VR_WM_ON) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK, waterMask);
                mWaterMarkFlag = (mWaterMarkFlag & ~waterMask)| waterMask;
			} else if (key == VRCtrlValue.VR_WM_OFF) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK, IVRRender.SNAIL_VR_RENDER_WATERMARK_DISABLE);
                mWaterMarkFlag = mWaterMarkFlag & ~waterMask;
			}
		}
    	break;
    	
        case VRCtrlKey.VR_SET_UNDISTORTION:
        {
            if (key == VRCtrlValue.VR_UNDISTORTION_ON) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_UNDISTORTION, IVRRender.SNAIL_VR_RENDER_UNDISTORTION_ENABLE);
            } else if (key == VRCtrlValue.VR_UNDISTORTION_OFF) {
                render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_UNDISTORTION, IVRRender.SNAIL_VR_RENDER_UNDISTORTION_DISABLE);
            }
        }
        break;

        case VRCtrlKey.VR_SET_BACKGROUND_URL:
        {
            // A null or empty URL clears bit 0x4, sends the flag and returns without setting a
            // background.
            String url = (String)obj;
            if (url == null || url.isEmpty()) {
                mWaterMarkFlag &= ~0x4;
                render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK,
                        mWaterMarkFlag);
                return;
            }
            // Bit 0x4 is turned back on only when the last projection was dome. The flag is sent
            // before the URL.
            if (mProjectionType == VRCtrlValue.VR_DP_DOME)
                mWaterMarkFlag |= 0x4;
            render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK,
                    mWaterMarkFlag);
            render.setParameter(IVRRender.SNAIL_VR_RENDER_SET_BACKGROUND_URL, url);
        }
        break;

    	}
    }

    /**
     * 手动更新触摸坐标
     *
     */
    @Override
	public void updateTouchVector(float x, float y) {
        // Ignored for non-VR players. Otherwise the raw coordinates are passed to the render as
        // they are.
        if (!mEnableVR)
            return;

        VRRenderTouchInfo info = new VRRenderTouchInfo();
        info.mX = x;
        info.mY = y;
        mMediaPlayer.getVRRender().setParameter(IVRRender.SNAIL_VR_RENDER_TOUCH_COORD,
                                                info);
    }

    /**
     * 获取当前播放进度, 单位ms
     * 
     */
    @Override
	public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * 获取当前媒体的时长, 单位ms
     * 
     */
    @Override
	public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * 获取当前播放器的状态
     * 
     */
    @Override
	public ISnailPlayer.State getStat() {
        return mStat;
    }

    /**
     * 获取当前视频宽度
     * 
     */
    @Override
	public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    /**
     * 获取当前视频高度
     * 
     */
    @Override
	public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    /**
     * 获取Player-SDK版本号
     * 
     */
    @Override
	public String getVersion() {
        // Keeps the text before the first "(" of the factory note. For example, a note "abc(def)"
        // yields "abc".
        String version = MediaPlayerFactory.getVersion().getNote();
        return version.substring(0, version.indexOf("("));
    }

    /**
     * 获取MetaData
     * 
     */
    @Override
	public IMetaData getMetaData() {
        // Built once from the first media info and returned unchanged on later calls, including
        // after resetUrl.
        if (mMetadata == null)
            mMetadata = new SnailPlayerMetaData(mMediaPlayer.getMediaInfo());
        return mMetadata;
    }

    /**
     * 获取PlaybackInfo
     *
     */
    @Override
    public SnailPlaybackInfo getPlaybackInfo() {

        return mMediaPlayer.getPlaybackInfo();
    }


    @Override
    public void setVrAngle(float hor, float ver) {
        // Sends a VRRenderAngle with the horizontal angle in mX and the vertical angle in mY. It
        // does nothing without VR.
        if (mEnableVR) {
            VRRenderTouchInfo angle = new VRRenderAngle();
            angle.mX = hor;
            angle.mY = ver;
            mMediaPlayer.getVRRender().setParameter(IVRRender.SNAIL_VR_RENDER_SET_ANGLE,
                    angle);
        }
    }


    /**
     * 设置球幕显示范围，角度连同居中偏移一起打包后传给渲染器
     * @param hor 水平方向的角度，取值0-180，单位度
     * @param ver 竖直方向的角度，取值0-180，单位度
     */
	@Override
	public void setVrDomeScreenSize(int hor, int ver) {
        // Layout of the packed value: bits 0-7 hold the horizontal offset, 8-15 the horizontal
        // angle, 16-23 the vertical offset and 24-31 the vertical angle. For example, hor 120 and
        // ver 90 give offsets 30 and 45, and the value 0x5A2D781E. Out-of-range input is silently
        // ignored.
        long value = 0;
        if (mEnableVR && hor >= 0 && hor <= 180 &&
              ver >= 0 && ver <= 180) {
            // Integer division centers the range. For example, hor 121 gives an offset of 29.
            int offset = (180 - hor) / 2;
            value = hor << 8 | offset;
            offset = (180 - ver) / 2;
            value = (long) ver << 24 | offset << 16 | value;
            mMediaPlayer.getVRRender().setParameter(
                    IVRRender.SNAIL_VR_RENDER_SET_DOME_SCREEN_SIZE, value);
        }
	}


    // 一个播放器对应一个mMediaPlayerPrepListner
    private IMediaPlayer.OnPreparedListener mMediaPlayerPrepListner = null;

    /**
     * Installs the prepared listener once and then calls the three public setters with null. This
     * leaves the error listener cleared, installs only the event media listeners built so far, and
     * sets the state listener to null.
     */
    private void initPlayerListener() {
        // 填充一个mMediaPlayerPrepListner
        if (mMediaPlayerPrepListner == null) {
            mMediaPlayerPrepListner =
                new IMediaPlayer.OnPreparedListener(){
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        // Vsync starts only once frames exist. The two status calls make the state
                        // listener see STARTED and then PLAYING, and STARTED also takes a playback
                        // snapshot in setStatus.
                        enableVsync(true);
                        setStatus(State.PLAYER_STARTED);
                        setStatus(State.PLAYER_PLAYING);
                }
            };
        }
        
        // mMediaPlayer设置mMediaPlayerPrepListner
        mMediaPlayer.setOnPreparedListener(mMediaPlayerPrepListner);
        
        // 初始化错误通知监听
        this.setSnailPlayerErrorNotificationListener(null);

        // 初始化事件通知监听
        this.setSnailPlayerEventNotificationListener(null);
        
        // 初始化状态变化通知监听
        this.setSnailPlayerStateChangeNotificationListener(null);
    }

    private ISnailPlayerStateChangeNotification mSnailPlayerStateChangeNotifycationListener = null;

    @Override
	public void setSnailPlayerStateChangeNotificationListener(ISnailPlayerStateChangeNotification listener) {
        // Held while the listener is replaced, the same lock setStatus holds while calling it, so
        // a listener is never swapped in the middle of a call.
        synchronized (mThis) {
            mSnailPlayerStateChangeNotifycationListener = listener;
        }
    }
    
    /**
     * mStat is updated before the listener is called, so getStat inside the listener already
     * returns the new state.
     */
    private void setStatus(State new_stat) {
        State old = mStat;
        mStat = new_stat;
        // Only the STARTED transition refreshes the statistics with a playback snapshot.
        if (mStat == State.PLAYER_STARTED)
            mStatistical.updatePlayerInfo(getPlaybackInfo());
        if (mThis != null) {
            synchronized(mThis) {
                if (mSnailPlayerStateChangeNotifycationListener != null) {
                    mSnailPlayerStateChangeNotifycationListener.notify(this, mStat);
                }        
            }
            mStatistical.pushAction(new_stat);
        }   
    }
 
    private ISnailPlayerEventNotification mSnailPlayerEventNotificationListener = null;
    private IMediaPlayer.OnBufferingUpdateListener mMediaPlayerBufferingUpdateListener = null;
    
    private IMediaPlayer.OnSeekCompleteListener    mMediaPlayerSeekCompleteListener = null;
    private IMediaPlayer.OnCompletionListener      mMediaPlayerCompletionListener = null;
    private IMediaPlayer.OnInfoListener            mMediaPlayerInfoListener = null;

    @Override
	public void setSnailPlayerEventNotificationListener(ISnailPlayerEventNotification listener) {
        // The media callbacks are built only on the first non-null listener. Later calls swap the
        // user listener. Setting null afterwards leaves the callbacks installed, and they keep
        // pushing statistics.
        if (listener != null && mMediaPlayerBufferingUpdateListener == null) {
            mMediaPlayerBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // The buffering percent is forwarded as the event's extra value.
                    synchronized(mThis) {
                        if (mSnailPlayerEventNotificationListener != null)
                            mSnailPlayerEventNotificationListener
                                .notify(mThis, ISnailPlayer.EventType.PLAYER_EVENT_BUFFER_UPDATE, percent);	
                    }
                    mStatistical
                        .pushInfoEvent(
                                       EventType.PLAYER_EVENT_BUFFER_UPDATE,
                                       getPlaybackInfo());
                }
            };

            mMediaPlayerCompletionListener = new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // The snapshot is taken before notifying, so a listener that resets or stops
                    // the player does not change the recorded final figures.
                    mStatistical.updatePlayerInfo(getPlaybackInfo());									
                    synchronized(mThis) {	
                        if (mSnailPlayerEventNotificationListener != null)
                            mSnailPlayerEventNotificationListener
                                .notify(mThis, ISnailPlayer.EventType.PLAYER_EVENT_FINISHED, 0);
                    }
                    mStatistical
                        .pushInfoEvent(EventType.PLAYER_EVENT_FINISHED);
                }
            };

            mMediaPlayerSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    synchronized(mThis) {
                        if (mSnailPlayerEventNotificationListener != null)
                            mSnailPlayerEventNotificationListener
                                .notify(mThis, ISnailPlayer.EventType.PLAYER_EVENT_SEEK_COMPLETED, 0);
                    }
                    mStatistical
                        .pushInfoEvent(EventType.PLAYER_EVENT_SEEK_COMPLETED);
                }
            };
            
            mMediaPlayerInfoListener = new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // what codes that are not listed keep PLAYER_EVENT_UNKNOWN and are not
                    // forwarded, and true is returned. Mapping happens only when a listener is
                    // set, so without one the statistics always receive UNKNOWN.
                    ISnailPlayer.EventType local_what = ISnailPlayer.EventType.PLAYER_EVENT_UNKNOWN;
                    boolean result = true;
                    synchronized (mThis) {
                        if (mSnailPlayerEventNotificationListener != null) {
                            switch (what) {
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_VIDEO_RENDERING_START;
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_BUFFERING;
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_BUFFERED;
                                break;
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_AUDIO_RENDERING_START;
                                break;
                            case IMediaPlayer.MEDIA_INFO_AUTHORIZED:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_AUTHORIZED;
                                break;
                            case IMediaPlayer.MEDIA_INFO_UNAUTHORIZED:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_UNAUTHORIZED;
                                break;
                            case IMediaPlayer.MEDIA_INFO_NETWORK_VERIFYING_STARTED:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_NETWORK_VERIFYING_STARTED;
                                break;
                            case IMediaPlayer.MEDIA_INFO_NETWORK_VERIFYING_FAILED:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_NETWORK_VERIFYING_FAILED;
                                break;
                            case IMediaPlayer.MEDIA_INFO_VIDEO_CODEC_AUTO_CHANGED:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_VIDEO_CODEC_AUTO_CHANGED;
                                break;
                            case IMediaPlayer.MEDIA_INFO_RECONNECTING:
                                local_what = ISnailPlayer.EventType.PLAYER_EVENT_RECONNECTING;
                                break;
                            default:
                                break;
                            }
                            if (local_what != ISnailPlayer.EventType.PLAYER_EVENT_UNKNOWN)
                                result = mSnailPlayerEventNotificationListener.notify(mThis, local_what, extra);
                        }
                    }
                    mStatistical.pushInfoEvent(local_what);
                    return result;
                }
            };
        }
        
        // set mMediaPlayerXXXXXListener
        synchronized(mThis) {
            mSnailPlayerEventNotificationListener = listener;
        }
        // Re-registered on every call, so the media player always holds the current callback
        // objects. Before the first non-null listener these are null.
        mMediaPlayer.setOnBufferingUpdateListener(mMediaPlayerBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mMediaPlayerCompletionListener);
        mMediaPlayer.setOnSeekCompleteListener(mMediaPlayerSeekCompleteListener);
        mMediaPlayer.setOnInfoListener(mMediaPlayerInfoListener);
    }

    private IMediaPlayer.OnErrorListener mMediaplayerErrorListener = null;
    private ISnailPlayerErrorNotification mPlayerErrorNotification = null;

    /**
     * Reopens mUrl through resetUrl without changing the state or statistics. A failure is only
     * printed.
     */
    private void reconnectUrl()
    {
        mReconnectCnt--;
        try {
            mMediaPlayer.resetUrl(mUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
	public void setSnailPlayerErrorNotificationListener(ISnailPlayerErrorNotification listener) {
        // Passing null drops the internal callback, so the media player gets a null error listener
        // and errors no longer reach the statistics. A non-null listener creates the callback only
        // once.
        if (listener == null) {
            mMediaplayerErrorListener = null;
        } else if (mMediaplayerErrorListener == null) {
            mMediaplayerErrorListener = new IMediaPlayer.OnErrorListener(){
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Never changed below, so onError always returns true to the media player.
                    boolean result = true;
                    ISnailPlayer.ErrorType local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_UNKNOWN;
                    synchronized(mThis) {
                        if (mPlayerErrorNotification != null) {
                            // MEDIA_ERROR_UNKNOWN and unlisted codes both map to UNKNOWN. Without a listener,
                            // every error reaches the statistics as UNKNOWN.
                            switch (what)
                            {
                            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_UNKNOWN;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_TIMEOUT:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_TIMEOUT;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_IO:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_IO;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_INVALID_DATA:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_INVALID_DATA;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_ADEC:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_ADEC;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_VDEC:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_VDEC;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_EXIT:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_EXIT;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_RESTRICTED_URL:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_RESTRICTED_URL;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_RESTRICTED_TIME_ARRIVAL:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_RESTRICTED_TIME_ARRIVAL;
                                break;

                            case IMediaPlayer.MEDIA_ERROR_HTTP_BAD_REQUEST:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_HTTP_BAD_REQUEST;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_HTTP_UNAUTHORIZED:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_HTTP_UNAUTHORIZED;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_HTTP_FORBIDDEN:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_HTTP_FORBIDDEN;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_HTTP_NOT_FOUND:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_HTTP_NOT_FOUND;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_HTTP_OTHER_4XX:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_HTTP_OTHER_4XX;
                                break;
                            case IMediaPlayer.MEDIA_ERROR_HTTP_SERVER_ERROR:
                                local_what = ISnailPlayer.ErrorType.PLAYER_ERROR_HTTP_SERVER_ERROR;
                                break;

                            default:
                                local_what = ErrorType.PLAYER_ERROR_UNKNOWN;
                                break;
                            }
                            mPlayerErrorNotification.onError(mThis, local_what, extra);
                        }
                    }
                    // The snapshot and error event are recorded after the user listener has run.
                    mStatistical.updatePlayerInfo(getPlaybackInfo());
                    mStatistical.pushErrorEvent(local_what);
                    return result;
                }
            };
        }
        // set mMediaPlayerErrorListener
        synchronized(mThis) {
            mPlayerErrorNotification = listener;
        }
        mMediaPlayer.setOnErrorListener(mMediaplayerErrorListener);
    }


    // Choreographer.FrameCallback：每帧更新VR纹理
	@Override
    public void doFrame(long frameTimeNanos) {
	    // Synchronized with enableVsync, so a frame already in progress cannot repost itself after
	    // vsync was turned off. The callback chain continues only while mEnableVsync stays true.
	    synchronized(this) {
	        if (mEnableVR) {
                mMediaPlayer.getVRRender().setParameter(IVRRender.SNAIL_VR_RENDER_VSYNC, 0);
	            if (mEnableVsync)
	            	mChoreographer.postFrameCallback(this);
	      }
	    }
	}
}
