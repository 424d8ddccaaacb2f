/*
 * Builds the closing log line for a web request from the values the web log interceptor left in
 * ThreadLocalContextHolder, plus a text form of the returned object. getLogMessage computes the
 * elapsed milliseconds from the stored start time, appends URL, method, client IP and
 * class-method, then adds the response text from resp2Str. Only ApiResult responses are
 * serialized; any other non-null result is logged by class name alone.
 */
package com.solrilia.yst.enhancement.http.util;

import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.BEGIN_TIME;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.CLASS_METHOD;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.CLIENT_IP;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.METHOD;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.URL;

import com.alibaba.fastjson.JSON;
import com.dortera.yst.common.base.ApiResult;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    public static final Logger LOG = LoggerFactory.getLogger(LogUtils.class);
    /**
     * MDC key： 跟踪ID
     */
    private static final String TRACE_ID = "traceId";

    /**
     * Limit on the serialized data field, in characters; above it the data is replaced by a note
     * giving its size.
     */
    private static final int MAX_RESULT_LENGTH = 2000;

    /**
     * 工具类
     */
    private LogUtils() {
    }

    /**
     * 获取一条AOP请求结束日志
     */
    public static String getLogMessage(Object ret) {
        Long beginTime = ThreadLocalContextHolder.get(BEGIN_TIME, Long.class);
        Long time = null;
        // With no stored start time, for example when doBefore never ran on this thread, the
        // SPEND_TIME part is left out.
        if (beginTime != null) {
            time = System.currentTimeMillis() - beginTime;
        }
        String retResult = resp2Str(ret);

        // 封装成最终日志
        StringBuilder sb = new StringBuilder();
        // 开始.
        sb.append("WEBLOG END -->");
        // A missing holder value prints as [null], because String.format renders null that way.
        sb.append(String.format(", URL:[%s]", ThreadLocalContextHolder.get(URL, String.class)));
        sb.append(String.format(", METHOD:[%s]", ThreadLocalContextHolder.get(METHOD, String.class)));
        sb.append(String.format(", CLIENT_IP:[%s]", ThreadLocalContextHolder.get(CLIENT_IP, String.class)));
        sb.append(String.format(", CLASS_METHOD:[%s]", ThreadLocalContextHolder.get(CLASS_METHOD, String.class)));
        sb.append(String.format(", RESPONSE:[%s]", retResult));
        if (time != null) {
            sb.append(String.format(", SPEND_TIME(ms):[%d]", time));
        }
        return sb.toString();
    }

    private static String resp2Str(Object ret) {
        if (Objects.isNull(ret)) {
            return "null";
        } else if (ret instanceof ApiResult) {
            ApiResult<Object> respBody = (ApiResult<Object>) ret;
            String dataStr = JSON.toJSONString(respBody.getData());

            // Data serializing to 2500 characters is logged as "ignore data(2500 characters)"; the
            // original data is put back afterwards, so the caller's result is unchanged.
            if (dataStr.length() > MAX_RESULT_LENGTH) {
                Object data = respBody.getData();
                respBody.setData("ignore data(" + dataStr.length() + " characters)");
                String ignoreDataString = JSON.toJSONString(respBody);
                respBody.setData(data);
                return ignoreDataString;
            } else {
                return JSON.toJSONString(respBody);
            }
        } else {
            // Results of any other type log only the class name, e.g. java.lang.String, so their
            // content stays out of the log.
            return ret.getClass().getName();
        }
    }
}
