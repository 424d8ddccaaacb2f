/*
 * Reads the current servlet request and response from Spring's thread-bound request context. It
 * also works out the client-facing host name from the proxy header or the Host header, with any
 * port removed. getRequest and getResponse return null when no request attributes are bound to the
 * current thread.
 */
package com.dortera.yst.core.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

public abstract class WebUtil extends WebUtils {
    private static final Logger log = LoggerFactory.getLogger(WebUtil.class);

    public static HttpServletRequest getRequest() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes == null) {
            return null;
        } else {
            // The cast expects servlet-based request attributes. Any other attribute type bound to
            // the thread throws ClassCastException.
            return ((ServletRequestAttributes)requestAttributes).getRequest();
        }
    }

    public static HttpServletResponse getResponse() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes == null) {
            return null;
        } else {
            return ((ServletRequestAttributes)requestAttributes).getResponse();
        }
    }

    public static String getHttpOriginHost(HttpRequest request){
        // Uses X-Forwarded-Host when it is non-empty, otherwise Host. The value is then cut at its
        // first colon.
        String host = StrUtil.emptyToDefault(
                request.getHeaders().getFirst("X-Forwarded-Host"),
                request.getHeaders().getFirst("Host"));
        // A value such as shop:8080 becomes shop, and a value without a colon is returned whole.
        int index=StrUtil.indexOfIgnoreCase(host, ":");
        String realHost=host;
        if(index != -1) {
            realHost=StrUtil.sub(host,0,index);
        }
        return realHost;
    }

    /**
     * Unlike the HttpRequest overload, this one treats a blank first X-Forwarded-Host value as
     * missing and falls back to Host. With no X-Forwarded-Host and no Host it yields an empty
     * string.
     */
    public static String getHttpOriginHost(HttpHeaders headers){
        String host="";
        List<String> hostList=headers.get("X-Forwarded-Host");
        // The forwarded header list is logged at info level on every call.
        log.info("hostList={}",hostList);
        if(CollUtil.isNotEmpty(hostList)){
            host=StrUtil.blankToDefault(hostList.get(0), headers.getFirst("Host"));
        }else {
            host=StrUtil.blankToDefault(headers.getFirst("Host"), "");
        }
        String realHost = host;
        // As in the other overload, everything from the first colon onward is dropped.
        if(StrUtil.contains(host, ":")) {
            int index=StrUtil.indexOfIgnoreCase(host, ":");
            realHost=StrUtil.sub(host,0,index);
        }
        return realHost;
    }
}
