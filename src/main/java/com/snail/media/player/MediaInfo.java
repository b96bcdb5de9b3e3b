/*
 * Plain holder for the player name, the decoder names and implementations, and the SnailMediaMeta
 * that SnailPlayerMetaData reads.
 */
package com.snail.media.player;

public class MediaInfo {
	public String mMediaPlayerName;
	
	public String mVideoDecoder;
	public String mVideoDecoderImpl;
	
	public String mAudioDecoder;
	public String mAudioDecoderImpl;
	
	public SnailMediaMeta mMeta;
}
