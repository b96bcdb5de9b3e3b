/*
 * Holds the base server address, the video lookup URL built from it and a client IP default.
 */
package com.snail.utils;

/**
 * 网络请求工具类
 */
public class UrlUtils {
    private UrlUtils(){}

    /**
     * Public and mutable so callers can replace the default.
     */
    public static String cip = "0.0.0.0";  //默认值0.0.0.0
    private static final String BASE_URL = "http://203.0.113.10:10998";

    /**
     * 获取视频播放的url
     */
    public static final String GET_VIDEO_URL = BASE_URL + "/pl?sid=test";
}
