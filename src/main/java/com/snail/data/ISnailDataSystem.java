/*
 * Collects playback telemetry for one stream and queues it with PushInfoUtil for sending. init
 * must be called first: it records the session id, takes a received-byte baseline and subscribes
 * to network state changes. SetPlaybackUrl stamps the interval start, resolves the CDN host on one
 * thread and opens the URL natively on another. Each SetPlaybackData call merges the caller's
 * statistics with device, network and throughput figures into a map, passes it to updateInfo, then
 * resets the time and byte baseline. upload triggers the send, and unInit removes what init
 * registered.
 */
package com.snail.data;

import android.content.Context;

import com.snail.media.player.SnailMediaPlayer;
import com.snail.net.SnailNetReceiver;
import com.snail.pushinfo.PushInfoUtil;
import com.snail.utils.AppUtils;
import com.snail.utils.Constant;
import com.snail.utils.LogUtils;
import com.snail.utils.NetSpeedUtils;
import com.snail.utils.NetUtils;

import java.net.InetAddress;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

public class ISnailDataSystem {
	private Context mContext = null;
	private String mUUID;
	private String mUrl = "";
	private String mCDNIP = "";
	private long mStartTime = 0;
	/**
	 * Device-wide received bytes at the start of the current interval, used to compute
	 * GLOBAL_SPEED.
	 */
	private long mStartTotalRx = 0;
	private String mNetType = "";
	private ISnaiPlaybackData mData = null;
	private SnailNetReceiver mNetReceiver = null;
	/**
	 * Network states in arrival order, each prefixed with "-->", so two changes read "-->A-->B";
	 * only init clears it, so it keeps growing across reports.
	 */
	private StringBuilder mNetChange = new StringBuilder();

	public static final String TAG = ISnailDataSystem.class.getName();
	
	private SnailNetReceiver.NetStateChangedListener mNetReceiverListener = new SnailNetReceiver.NetStateChangedListener() {
		public void onNetStateChanged(SnailNetReceiver.NetState netCode) {

			mNetType = netCode.name();
			mNetChange.append("-->" + netCode.name());
		}
	};

	/**
	 * Clearing mNetChange before adding the listener drops changes recorded in an earlier session.
	 */
	public void init(Context _context, String uuid) {

		mContext = _context;
		mUUID = uuid;
		mStartTotalRx = NetSpeedUtils.getTotalRxBytes();
		mNetReceiver = SnailNetReceiver.getInstance();
		mNetReceiver.registNetBroadCast(mContext);
		mNetChange.setLength(0);
		mNetReceiver.addNetStateChangeListener(mNetReceiverListener);
	}
	/**
	 * Undoes init in reverse order, then shuts down the PushInfoUtil instance for this context.
	 */
	public void unInit()
	{
		mNetReceiver.removeNetStateChangeListener(mNetReceiverListener);
		mNetReceiver.unRegistNetBroadCast(mContext);
		PushInfoUtil.getInstance(mContext).unInit();
	}
	public void setLog(boolean isDebug) {

		LogUtils.isDebug = isDebug;
	}

	/**
	 * The start time is copied into a final local so the native id, mUUID plus "-" plus
	 * milliseconds, matches the TIMESTAMP later reported, even if mStartTime changes before the
	 * thread runs.
	 */
	public void SetPlaybackUrl(String url) {
		mUrl = url;
		mStartTime = System.currentTimeMillis();
		getCDNIP();
		final long startTime = mStartTime;
		Runnable t = new Runnable() {
			
			@Override
			public void run() {
				
				SnailMediaPlayer._native_open_url(mUUID+"-"+String.valueOf(startTime), null);
			}
		};
		Thread thread = new Thread(t);
		thread.start();
	}
	public void upload(){
		
		PushInfoUtil.getInstance(mContext).sendInfo();
	}
	public void SetPlaybackData(ISnaiPlaybackData data) {
		mData = data;
		submitData_Second();
	}
	/**
	 * DNS lookup blocks, so it runs on its own thread. The rtmp scheme is rewritten to http
	 * because java.net.URL has no handler for rtmp and would throw; only the host part is used.
	 */
	private void getCDNIP() {

		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String url_str = mUrl;
					if (url_str.startsWith("rtmp://")) {
						
						url_str = url_str.replace("rtmp://", "http://");
					}
					URL url = new URL(url_str);
					String host = url.getHost();
					InetAddress i = InetAddress.getByName(host);
					mCDNIP = i.getHostAddress();
					LogUtils.d(mCDNIP);
				} catch (Exception e) {
					mCDNIP = "0.0.0.0";
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * mData must already be set, since its fields are read directly. Speed is bytes received since
	 * the baseline divided by elapsed seconds: 3,000,000 bytes over 2,000 ms gives 1500000.00.
	 * With zero elapsed time the division is skipped and 0 is formatted as ".00".
	 */
	private void submitData_Second() {
		long currentTime = System.currentTimeMillis();
		long duration = currentTime - mStartTime;
		
		HashMap<String, String> infoMap = new HashMap<>();
		infoMap.put(Constant.UUID, mUUID);
		infoMap.put(Constant.PHONE_MODEL, AppUtils.getInfo());
		infoMap.put(Constant.SYS_VERSION, AppUtils.getVersionRelease());
		infoMap.put(Constant.APP_ID, mContext.getPackageName());
		infoMap.put(Constant.APP_VERSION, AppUtils.getVersionName(mContext));
		infoMap.put(Constant.NET_TYPE, NetUtils.getConnectedType(mContext));
		infoMap.put(Constant.CDN_IP, mCDNIP);
		// The interval's start time, not the time the report is built.
		infoMap.put(Constant.TIMESTAMP, Long.toString(mStartTime));
		infoMap.put(Constant.NET_CHANGE, mNetChange.toString());
		DecimalFormat fmt = new DecimalFormat("#.00");
		
		double global_speed = 0;
		if(duration/1000.0 > 0)
		{
			global_speed = (NetSpeedUtils.getTotalRxBytes()-mStartTotalRx)/(duration/1000.0);
		}
		infoMap.put(Constant.GLOBAL_SPEED, fmt.format(global_speed));
		infoMap.put(Constant.DURATION, String.valueOf(duration));
		infoMap.put(Constant.PLAY_URL, mUrl);
		infoMap.put(Constant.SDK_VERSION, mData.sdk_version);
		infoMap.put(Constant.IS_AUTHED, mData.is_authed);
		infoMap.put(Constant.USER_BEHAVIOR, mData.user_behavior);
		infoMap.put(Constant.VIDEO_CODEC, mData.video_codec);
		infoMap.put(Constant.VIDEO_BUFFERED_TIME, mData.video_buffered_times);
		infoMap.put(Constant.PREPARE_DUR, mData.prepare_dur);
		infoMap.put(Constant.MAX_BUFFERED_TIME, mData.max_buffered_time);
		infoMap.put(Constant.DROP_PER, mData.drop_per);
		infoMap.put(Constant.DOWNLOAD_SPEED, mData.download_speed);
		infoMap.put(Constant.ERROR_CODE, mData.error_code);
		
		LogUtils.v(TAG, "UUID:"+mUUID);
		LogUtils.v(TAG, "PHONE_MODEL:"+AppUtils.getInfo());
		LogUtils.v(TAG, "SYS_VERSION:"+AppUtils.getVersionRelease());
		LogUtils.v(TAG, "APP_ID:"+mContext.getPackageName());
		LogUtils.v(TAG, "APP_VERSION:"+AppUtils.getVersionName(mContext));
		LogUtils.v(TAG, "NET_TYPE:"+NetUtils.getConnectedType(mContext));
		LogUtils.v(TAG, "CDN_IP:"+mCDNIP);
		LogUtils.v(TAG, "TIMESTAMP:"+Long.toString(mStartTime));
		LogUtils.v(TAG, "NET_CHANGE:"+ mNetChange.toString());
		LogUtils.v(TAG, "GLOBAL_SPEED:"+ fmt.format(global_speed));
		LogUtils.v(TAG, "DURATION:"+ String.valueOf(duration));
		LogUtils.v(TAG, "PLAY_URL:"+ mUrl);
		LogUtils.v(TAG, "SDK_VERSION:"+ mData.sdk_version);
		LogUtils.v(TAG, "IS_AUTHED:"+ mData.is_authed);
		LogUtils.v(TAG, "USER_BEHAVIOR:"+ mData.user_behavior);
		LogUtils.v(TAG, "VIDEO_CODEC:"+ mData.video_codec);
		LogUtils.v(TAG, "VIDEO_BUFFERED_TIME:"+ mData.video_buffered_times);
		LogUtils.v(TAG, "PREPARE_DUR:"+ mData.prepare_dur);
		LogUtils.v(TAG, "MAX_BUFFERED_TIME:"+ mData.max_buffered_time);
		LogUtils.v(TAG, "DROP_PER:"+ mData.drop_per);
		LogUtils.v(TAG, "DOWNLOAD_SPEED:"+ mData.download_speed);
		LogUtils.v(TAG, "ERROR_CODE:"+ mData.error_code);
		
		// The baseline is reset only after queuing, so each report's duration and speed cover just
		// the span since the previous report or SetPlaybackUrl.
		PushInfoUtil.getInstance(mContext).updateInfo(infoMap);
		
		mStartTime = System.currentTimeMillis();
		mStartTotalRx = NetSpeedUtils.getTotalRxBytes();
	}

}
