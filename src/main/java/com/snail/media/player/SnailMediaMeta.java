package com.snail.media.player;

/**
 * The engine's description of the opened media: the container and one video and one audio stream.
 */
public class SnailMediaMeta {
    public String mFormat;
    public long mDurationUS;
    public long mBitrate;
    public SnailStreamMeta mVideoStream;
    public SnailStreamMeta mAudioStream;

    public static class SnailStreamMeta {
        public long mBitrate;
        public String mCodecName;
        public String mCodecProfile;
        /* video */
        public int mWidth;
        public int mHeight;
        public int mFpsNum;
        public int mFpsDen;
        public int mSarNum;
        public int mSarDen;
        /* audio */
        public int mSampleRate;
        public long mChannelLayout;
    }
}
