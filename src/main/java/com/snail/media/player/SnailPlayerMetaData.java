/*
 * Exposes a MediaInfo's SnailMediaMeta through IMetaData string lookups. getString matches the key
 * against IMetaData's METADATA_KEY constants, then returns a text field as is or a numeric field
 * converted with Long.toString. An unrecognized key returns null.
 */
package com.snail.media.player;

public class SnailPlayerMetaData implements IMetaData {
	private MediaInfo mInfo = null;

	public SnailPlayerMetaData(MediaInfo mediaInfo) {
		mInfo = mediaInfo;
	}

	@Override
	public String getString(String key) {
		String sValue = null;
		// Switching on a String throws NullPointerException for a null key. Every case reads
		// through mInfo.mMeta, and stream keys also read through mVideoStream or mAudioStream, so
		// those objects must be set before a lookup.
		switch(key) {
			case METADATA_KEY_FORMAT:
				sValue = mInfo.mMeta.mFormat;
				break;
			case METADATA_KEY_DURATION:
				// The number is returned unconverted; for example, an mDurationUS of 5000000
				// yields "5000000".
				sValue = Long.toString(mInfo.mMeta.mDurationUS);
				break;
			case METADATA_KEY_BITRATE:
				sValue = Long.toString(mInfo.mMeta.mBitrate);
				break;
			case METADATA_KEY_VIDEO_BITRATE:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mBitrate);
				break;
			case METADATA_KEY_VIDEO_CODEC_NAME:
				sValue = mInfo.mMeta.mVideoStream.mCodecName;
				break;
			case METADATA_KEY_VIDEO_CODEC_PROFILE:
				sValue = mInfo.mMeta.mVideoStream.mCodecProfile;
				break;
			case METADATA_KEY_VIDEO_WIDTH:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mWidth);
				break;
			case METADATA_KEY_VIDEO_HEIGHT:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mHeight);
				break;
			case METADATA_KEY_VIDEO_FPS_NUM:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mFpsNum);
				break;
			case METADATA_KEY_VIDEO_FPS_DEN:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mFpsDen);
				break;
			case METADATA_KEY_VIDEO_SAR_NUM:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mSarNum);
				break;
			case METADATA_KEY_VIDEO_SAR_DEN:
				sValue = Long.toString(mInfo.mMeta.mVideoStream.mSarDen);
				break;
			case METADATA_KEY_AUDIO_BITRATE:
				sValue = Long.toString(mInfo.mMeta.mAudioStream.mBitrate);
				break;
			case METADATA_KEY_AUDIO_CODEC_NAME:
				sValue = mInfo.mMeta.mAudioStream.mCodecName;
				break;
			case METADATA_KEY_AUDIO_CODEC_PROFILE:
				sValue = mInfo.mMeta.mAudioStream.mCodecProfile;
				break;
			case METADATA_KEY_AUDIO_SAMPLE_RATE:
				sValue = Long.toString(mInfo.mMeta.mAudioStream.mSampleRate);
				break;
			case METADATA_KEY_AUDIO_CHANNEL_LAYOUT:
				sValue = Long.toString(mInfo.mMeta.mAudioStream.mChannelLayout);
				break;
			default:
				break;
		}
		return sValue;
	}
}
