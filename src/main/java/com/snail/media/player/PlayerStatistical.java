/*
 * Collects playback statistics for one player and hands them to an ISnailDataSystem for upload.
 * The player reports API calls as one-character codes appended to an action path, state changes
 * that time preparation, and events that count buffering stalls and record authorization.
 * updatePlayerInfo copies these counters and an optional SnailPlaybackInfo snapshot into one
 * ISnaiPlaybackData record. upLoad with a null url stores the error code, refreshes that record
 * and triggers the upload; a finished event or any error goes through this path. unInit sets the
 * upload module to null, so calls that reach it must come before unInit.
 */
package com.snail.media.player;

import android.content.Context;

import com.snail.data.ISnaiPlaybackData;
import com.snail.data.ISnailDataSystem;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

class PlayerStatistical {
	private String mActionPath = "";
    /**
     * Codes continue with "A", "E" and "F" after "9" so each action stays one character. For
     * example, creating the player, setting the URL and starting produces the path "015".
     */
    public static final String Createplayer = "0";
    public static final String SetUrl = "1";
    public static final String SetView = "2";
    public static final String SetDecoderOption = "3";
    public static final String SetLoop = "4";
    public static final String Start = "5";
    public static final String Pause = "6";
    public static final String Resume = "7";
    public static final String Seek = "8";
    public static final String SetMute = "9";
    public static final String ResetUrl = "A";
    public static final String Stop = "E";
    public static final String Shutdown = "F";
	
	private long mBufferingMaxTime = 0;
	private long mBufferingCurrTime = 0;
	private long mBufferingCnts = 0;
    private long mPrepCostTime = 0;
    private long mPrepStartTime = 0;
    
    private long mDropFrames = 0;
    private long mDisplayFrames = 0;
    
    private String mLastErrorNum = "0";
	
	private ISnailDataSystem mUpLoadingDataModule = null;
	private ISnaiPlaybackData mData = new ISnaiPlaybackData();

	private Timer mTimer = null;
	
	public PlayerStatistical(Context ctx, String url) {
		mUpLoadingDataModule = new ISnailDataSystem();
		mUpLoadingDataModule.init(ctx, url);
		mUpLoadingDataModule.setLog(true);
		
		mData.download_speed = "0";
		mData.sdk_version = "0";
		mData.user_behavior = "0";
		mData.video_codec = "0";
		mData.is_authed = "0";
	}
	
	/**
	 * java.util.Timer first runs the task after period_ms and then every period_ms on its own
	 * background thread.
	 */
	public void startTimer(TimerTask timer_task, long period_ms) {
		mTimer = new Timer();
		mTimer.schedule(timer_task, period_ms, period_ms);
	}
	
	public void unInit() {
		mUpLoadingDataModule.unInit();
		mUpLoadingDataModule = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void updatePlayerInfo(SnailPlaybackInfo info) {
		// Synchronized on this so the timer thread and other callers do not interleave writes to
		// the shared mData record.
		synchronized (this) {
			mData.video_buffered_times = Long.toString(mBufferingCnts);
			mData.error_code = mLastErrorNum;
			mData.max_buffered_time = Long.toString(mBufferingMaxTime);
			mData.user_behavior = mActionPath;
			mData.sdk_version = MediaPlayerFactory.getVersion().getNote();
			if (info != null) {
				DecimalFormat fmt = new DecimalFormat("#.00");
				// For example, a downloadSpeed of 819200 becomes 819200 / 8 / 1024 = 100,
				// formatted with two decimals as "100.00". A result below 1, such as 0.5, formats
				// as ".50".
				mData.download_speed = fmt.format((float)info.downloadSpeed / 8 / 1024);
				mData.video_codec = info.videoDecoder;
				// Only the largest values seen are kept, so the dropped/displayed ratio string
				// never goes down between updates.
				if (info.droppedFrames > mDropFrames) {
					mDropFrames = info.droppedFrames;
				}
				if (info.displayedFrames > mDisplayFrames) {
					mDisplayFrames = info.displayedFrames;
				}
				mData.drop_per = Long.toString(mDropFrames) + "/" + Long.toString(mDisplayFrames);
				// A startElapsedTime of 0 falls back to the interval pushAction measured between
				// PLAYER_STARTING and PLAYER_STARTED.
				long prepCostTime = (0 == info.startElapsedTime) ? mPrepCostTime : info.startElapsedTime;
				mData.prepare_dur = Long.toString(prepCostTime);
			}
			mUpLoadingDataModule.SetPlaybackData(mData);
		}
	}
	
	public void pushCallAPIAction(String act) {
		// Codes are appended in call order, and updatePlayerInfo copies the whole path into
		// user_behavior.
		mActionPath += act;
	}
	
	public void upLoad(String url, String errorCode) {
		// A non-null url only sets the playback URL; errorCode is ignored and nothing is uploaded.
		if (url != null) {  // Set url
			mUpLoadingDataModule.SetPlaybackUrl(url);
		} else {
			// A null errorCode keeps the previously stored code.
			if (errorCode != null) {  // Error code
				mLastErrorNum = errorCode;
			}
			// Null info refreshes only the counters, action path and error code; speed, codec,
			// frame and preparation fields keep their last values.
			updatePlayerInfo(null);
			mUpLoadingDataModule.upload();

		}
	}
	
	protected void pushAction(ISnailPlayer.State stat) {
		switch (stat) {
		case PLAYER_STARTING:
			mPrepStartTime = System.currentTimeMillis();
			break;
		case PLAYER_STARTED:
			mPrepCostTime = (System.currentTimeMillis() - mPrepStartTime);
			break;
		default:
			break;
		}
	}

	protected void pushInfoEvent(ISnailPlayer.EventType event) {
		pushInfoEvent(event, null);
	}
	
	protected void pushInfoEvent(ISnailPlayer.EventType event, SnailPlaybackInfo info) { 
		switch (event) {
		case PLAYER_EVENT_BUFFERING:
			mBufferingCurrTime = System.currentTimeMillis();
			mBufferingCnts++;
			break;
		case PLAYER_EVENT_BUFFERED:
			{
				long bufferingCurrTime = System.currentTimeMillis();
				// For example, BUFFERING at 1000 ms followed by BUFFERED at 3500 ms gives 2500 ms,
				// which replaces the maximum only if it is larger.
				long bufferingTime = bufferingCurrTime - mBufferingCurrTime;
				mBufferingMaxTime = Math.max(bufferingTime, mBufferingMaxTime);
				mBufferingCurrTime = System.currentTimeMillis();
			}
			break;
		case PLAYER_EVENT_FINISHED:
			// Uploads with error code "0", the same value mLastErrorNum starts with.
			upLoad(null, "0");
			break;
		case PLAYER_EVENT_AUTHORIZED:
			mData.is_authed = "1";
			break;
		case PLAYER_EVENT_UNAUTHORIZED:
			mData.is_authed = "0";
			break;
		default:
			break;
		}
	}

	protected void pushErrorEvent(ISnailPlayer.ErrorType error) {
        // The error's string value becomes the uploaded error_code.
        upLoad(null, error.getValue());
	}
}
