/*
 * Plain holder for one playback session's statistics, all kept as strings, which ISnailDataSystem
 * copies field by field into its report.
 */
package com.snail.data;

public class ISnaiPlaybackData {
	public String sdk_version;
	public String is_authed;
	public String user_behavior;
	public String video_codec;
	public String video_buffered_times;
	public String prepare_dur;
	public String max_buffered_time;
	public String drop_per;
	public String download_speed;
	public String error_code;
}
