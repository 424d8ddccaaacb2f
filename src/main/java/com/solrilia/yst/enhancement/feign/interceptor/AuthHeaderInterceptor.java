/*
 * Copies selected headers of the current inbound servlet request onto each outgoing Feign request;
 * only Authorization is selected.
 */
package com.solrilia.yst.enhancement.feign.interceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * feign调用时透传请求header到被调用服务
 */
public class AuthHeaderInterceptor implements RequestInterceptor {

    // 需要透传的header名
    private static Set<String> HEADER_NAME_LIST = new HashSet<>();
    static {
        // Stored lowercased and compared with lowercased incoming names, so AUTHORIZATION and
        // authorization both match.
        HEADER_NAME_LIST.add("Authorization".toLowerCase());
    }
    @Override
    public void apply(RequestTemplate requestTemplate) {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        // There are no request attributes when the Feign call runs outside a request-bound thread,
        // and then nothing is copied.
        if (!ObjectUtils.isEmpty(requestAttributes)) {
            HttpServletRequest request = requestAttributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String name = headerNames.nextElement();
                if (HEADER_NAME_LIST.contains(name.toLowerCase())) {
                    // getHeader returns only the first value, and the incoming spelling of the
                    // name is kept on the outgoing request.
                    requestTemplate.header(name, request.getHeader(name));
                }
            }
        }
    }
}
