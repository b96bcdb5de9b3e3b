/*
 * Holds the string keys that name uploaded statistics fields, grouped into device basics, app and
 * playback data, player state and VR sections. Each value is the literal key text, so its spelling
 * and case, as in APP_version or Is_authed, must stay exactly as written.
 */
package com.snail.utils;

/**
 * 上传数据字段
 */
public class Constant {
    /**
     * Private and never called, so the class is not instantiated; every member is a static
     * constant.
     */
    private Constant() {
    }

    //---------------------------------------basic

    public static final String UUID = "UUID";  //设备唯一ID
    public static final String PHONE_MODEL = "phone";  //设备型号
    public static final String SYS_VERSION = "sys_version";    //系统版本

    //---------------------------------------app

    public static final String APP_ID = "APP_ID";  //应用id
    /**
     * Mixed case is part of the key itself; renaming the constant is harmless, but changing its
     * value changes the key.
     */
    public static final String APP_VERSION = "APP_version";    //应用版本
    public static final String CDN_IP = "cdn_ip";  //服务分发器ip
    public static final String CIP = "cip";    //客户端ip
    public static final String PLAY_URL = "play_url";  //视频播放的URL
    public static final String DURATION = "duration";  //用户播放该视频的总时长
    public static final String PREPARE_DUR = "prepare_dur";    //用户准备该视频的时长
    public static final String DROP_PER = "drop_per";  //用户在播放该视频时丢帧的包的数量
    public static final String DOWNLOAD_SPEED = "download_speed";  //用户下载该视频时的平均下载速度
    public static final String ERROR_CODE = "error_code";  //错误码
    public static final String TIMESTAMP = "timestamp";   //时间戳
    public static final String NET_TYPE = "net_type";  //网络类型

    //---------------------------------------state

    public static final String MAX_BUFFERED_TIME = "max_buffered_time";   //最大缓冲时长
    public static final String VIDEO_BUFFERED_TIME = "video_buffered_time";   //实际缓冲的视频时长
    public static final String NET_CHANGE = "net_change";   //网络变换时间点
    public static final String GLOBAL_SPEED = "global_speed";   //指数加权平均下载速度
    public static final String SDK_VERSION = "sdk_version";   //sdk版本号
    /**
     * The value starts with a capital letter, unlike most other keys here.
     */
    public static final String IS_AUTHED = "Is_authed";   //是否经过了鉴权流程

    //--------------------------------------------VR    

    public static final String USER_BEHAVIOR = "user_behavior";   //用户的行为
    public static final String VIDEO_CODEC = "video_codec";  //视频的编码解码格式
}
