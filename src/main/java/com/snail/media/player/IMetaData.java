/*
 * Read-only view of a stream's metadata: getString takes a key and returns its value, and the
 * constants name the keys for container, video and audio fields. Numeric items such as duration,
 * bitrates and dimensions are also returned as strings, so callers must parse them.
 */
package com.snail.media.player;

public interface IMetaData {
    public static final String METADATA_KEY_FORMAT = "format";
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_BITRATE = "bitrate";

    public static final String METADATA_KEY_VIDEO_BITRATE = "video_bitrate";
    public static final String METADATA_KEY_VIDEO_CODEC_NAME = "video_codec_name";
    public static final String METADATA_KEY_VIDEO_CODEC_PROFILE = "video_codec_profile";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    /**
     * Frame rate and sample aspect ratio each come as separate numerator and denominator keys:
     * 30000 over 1001 gives about 29.97 fps.
     */
    public static final String METADATA_KEY_VIDEO_FPS_NUM = "video_fps_num";
    public static final String METADATA_KEY_VIDEO_FPS_DEN = "video_fps_den";
    public static final String METADATA_KEY_VIDEO_SAR_NUM = "video_sar_num";
    public static final String METADATA_KEY_VIDEO_SAR_DEN = "video_sar_den";

    public static final String METADATA_KEY_AUDIO_BITRATE = "audio_bitrate";
    public static final String METADATA_KEY_AUDIO_CODEC_NAME = "audio_codec_name";
    public static final String METADATA_KEY_AUDIO_CODEC_PROFILE = "audio_codec_profile";
    public static final String METADATA_KEY_AUDIO_SAMPLE_RATE = "audio_sample_rate";
    public static final String METADATA_KEY_AUDIO_CHANNEL_LAYOUT = "audio_channel_layout";

    String getString(String key);
}
