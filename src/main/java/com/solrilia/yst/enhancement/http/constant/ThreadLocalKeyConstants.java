/*
 * Holds the string keys for per-request values kept in ThreadLocalContextHolder. The web log
 * interceptor writes BEGIN_TIME, URL, METHOD, CLIENT_IP, CLASS_METHOD and ARGS when a request
 * starts, and LogUtils reads them back to build the closing log line. Writer and reader must use
 * the same constant, or the value reads back as null.
 */
package com.solrilia.yst.enhancement.http.constant;

/**
 * Keys for ThreadLocalContextHolder.
 */
public class ThreadLocalKeyConstants {

    private ThreadLocalKeyConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String CLIENT_INFO = "CLIENT_INFO";

    public static final String BEGIN_TIME = "BEGIN_TIME";

    public static final String URL = "URL";

    public static final String METHOD = "METHOD";

    public static final String CLIENT_IP = "CLIENT_IP";

    public static final String REQUEST_BODY = "REQUEST_BODY";

    public static final String CLIENT_TO_SERVER_TIME = "CLIENT_TO_SERVER_TIME";

    public static final String APP_NAME = "APP_NAME";

    public static final String CLASS_METHOD = "CLASS_METHOD";

    public static final String ARGS = "ARGS";

    /**
     * 用于日志的唯一标识
     */
    public static final String REQUEST_ID = "REQUEST_ID";


    /**
     * 在请求响应中打印日志时忽略返回结果
     */
    public static final String WEB_LOG_IGNORE_RESULT = "WEB_LOG_IGNORE_RESULT";

    public static final String WEB_LOG_IGNORE_REQUEST = "WEB_LOG_IGNORE_REQUEST";

    public static final String FEIGN_LOG_IGNORE_RESULT = "FEIGN_LOG_IGNORE_RESULT";

    public static final String FEIGN_LOG_IGNORE_REQUEST = "FEIGN_LOG_IGNORE_REQUEST";
}
