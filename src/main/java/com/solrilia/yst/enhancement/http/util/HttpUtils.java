/*
 * Resolves a client address from proxy headers, falling back to the socket peer address.
 */
package com.solrilia.yst.enhancement.http.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * 客户端IP：X-Forwarded-For 的第一个地址，其次 X-Real-IP，最后连接的远端地址
     */
    public static String getClientIp(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwardedFor)) {
            // With the X-Forwarded-For value "a, b" this returns "a". The value is not validated
            // as an address.
            return forwardedFor.split(",")[0].trim();
        }
        String realIp = request.getHeader("X-Real-IP");
        return StringUtils.isNotBlank(realIp) ? realIp : request.getRemoteAddr();
    }
}
