package com.snail.media.player;

/**
 * Exposes MediaInfo metadata as strings by key. mMeta and both stream objects must be non-null for
 * every known key.
 */
public class SnailPlayerMetaData implements IMetaData {
	private MediaInfo mInfo = null;

	public SnailPlayerMetaData(MediaInfo mediaInfo) {
		mInfo = mediaInfo;
	}

	@Override
	public String getString(String key) {
		String sValue = null;
		// A null key throws NullPointerException in the string switch. An unknown key returns
		// null.
		switch(key) {
			case "format":
				sValue = mInfo.mMeta.mFormat;
				break;
			case "duration":
				// mDurationUS is passed through without unit conversion.
				sValue = Long.toString(mInfo.mMeta.mDurationUS);
				break;
			case "bitrate":
				sValue = Long.toString(mInfo.mMeta.mBitrate);
				break;
			case "video_bitrate":
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mBitrate);
				break;
			case "video_codec_name":
				sValue = mInfo.mMeta.mVideoStream.mCodecName;
				break;
			case "video_codec_profile":
				sValue = mInfo.mMeta.mVideoStream.mCodecProfile;
				break;
			case "video_width":
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mWidth);
				break;
			case "video_height":
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mHeight);
				break;
			case "video_fps_num":
				// Frame rate is split into numerator and denominator, for example 30000 and 1001,
				// and is never divided here.
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mFpsNum);
				break;
			case "video_fps_den":
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mFpsDen);
				break;
			case "video_sar_num":
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mSarNum);
				break;
			case "video_sar_den":
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mSarDen);
				break;
			case "audio_bitrate":
				sValue = Long.toString(mInfo.mMeta.mAudioStream.mBitrate);
				break;
			case "audio_codec_name":
				sValue = mInfo.mMeta.mAudioStream.mCodecName;
				break;
			case "audio_codec_profile":
				sValue = mInfo.mMeta.mAudioStream.mCodecProfile;
				break;
			case "audio_sample_rate":
				sValue = Long.toString(mInfo.mMeta.mAudioStream.mSampleRate);
				break;
			case "audio_channel_layout":
				sValue = Long.toString(mInfo.mMeta.mAudioStream.mChannelLayout);
				break;
			default:
				break;
		}
		return sValue;
	}
}
