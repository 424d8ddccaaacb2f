/*
 * Logs each intercepted web request at its start and end, passing state between the two through
 * ThreadLocalContextHolder. doBefore clears the holder, then stores the start time, argument text,
 * class and method, headers, URL, HTTP method and client IP, and logs a BEGIN line.
 * doAfterReturning has LogUtils build the END line from those values and then clears the holder.
 * doBefore must run first on the same thread, or the END line shows nulls and no elapsed time.
 * URLs containing health are logged only at debug level, and so are END lines whenever a
 * debugLogFlag value is present.
 */
package com.solrilia.yst.enhancement.http.interceptor.log;

import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.ARGS;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.BEGIN_TIME;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.CLASS_METHOD;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.CLIENT_IP;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.METHOD;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.URL;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrilia.yst.enhancement.http.interceptor.WebInterceptor;
import com.solrilia.yst.enhancement.http.util.HttpUtils;
import com.solrilia.yst.enhancement.http.util.LogUtils;
import com.solrilia.yst.enhancement.http.util.ThreadLocalContextHolder;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * web请求日志打印拦截器
 */
@Order(5)
public class WebLogInterceptor implements WebInterceptor {

    private static final Logger LOG = LoggerFactory.getLogger(WebLogInterceptor.class);

    /**
     * 这里打印整体首尾日志,包括方法名
     *
     * @param joinPoint 切入点
     */
    @Override
    public void doBefore(JoinPoint joinPoint) {
        try {
            // Clearing first drops values an earlier request left on a reused thread, so its URL
            // or start time cannot leak into this request's log.
            ThreadLocalContextHolder.clear();

            ThreadLocalContextHolder.put(BEGIN_TIME, System.currentTimeMillis());

            //获取request对象
            // Outside a request the attributes are null; the resulting exception is swallowed by
            // the catch, and only BEGIN_TIME is stored.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

            HttpServletRequest request = attributes.getRequest();

            // Must run before logUrlAndMethod, because the BEGIN line reads the ARGS value stored
            // here.
            checkoutLogInfo(joinPoint, request);

            //打印请求url和方法
            logUrlAndMethod(request, joinPoint);
        } catch (Exception e) {
            // Only the message is logged; because the exception is caught here, a logging failure
            // never stops the intercepted method.
            LOG.warn("打印入参失败,失败原因为:{}", e.getMessage());
        }
    }

    /**
     * 执行逻辑后返回日志
     *
     * @param ret http 响应报文
     */
    @Override
    public void doAfterReturning(Object ret) {
        try {
            // Built before the holder is cleared, since LogUtils reads URL, METHOD, CLIENT_IP,
            // CLASS_METHOD and BEGIN_TIME from it.
            String webLog = LogUtils.getLogMessage(ret);
            String url = ThreadLocalContextHolder.get(URL,String.class);
            // debugLogFlag is a raw key outside ThreadLocalKeyConstants; any non-blank value
            // stored under it moves the END line to debug level.
            String flag = ThreadLocalContextHolder.get("debugLogFlag",String.class);
            if(StringUtils.isNotBlank(url)&&(url.contains("healthCheck")||url.contains("health"))){
                if (LOG.isDebugEnabled()) {
                    LOG.debug("{}", webLog);
                }
            }else{
                if(StringUtils.isNotBlank(flag)){
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("{}", webLog);
                    }
                }else{
                    LOG.info("{}", webLog);
                }
            }
        } finally {
            // Clearing in finally keeps this thread's values from outliving the request, even when
            // building or writing the log throws.
            ThreadLocalContextHolder.clear();
        }
    }
    /**
     * 打印请求url和方法
     * @param request
     * @param point
     */
    private void logUrlAndMethod(HttpServletRequest request,JoinPoint point){
        if(request == null){
            return;
        }
        String url = request.getRequestURL().toString();
        String method = request.getMethod();

        ThreadLocalContextHolder.put(URL, url);
        ThreadLocalContextHolder.put(METHOD, method);
        String clientIp = HttpUtils.getClientIp(request);
        ThreadLocalContextHolder.put(CLIENT_IP, clientIp);

        // Same health-URL rule as doAfterReturning, so both lines of a health check go to debug
        // level.
        if(StringUtils.isNotBlank(url)&&(url.contains("healthCheck")||url.contains("health"))){
            if (LOG.isDebugEnabled()) {
                LOG.debug("WEBLOG BEGIN -> URL:[{}],METHOD:[{}],CLIENT_IP:[{}],ARGS:[{}]", url, method, clientIp, ThreadLocalContextHolder.get(ARGS, String.class));
            }
        }else{
            //记录日志前缀
            LOG.info("WEBLOG BEGIN -> URL:[{}],METHOD:[{}],CLIENT_IP:[{}],ARGS:[{}]", url, method, clientIp, ThreadLocalContextHolder.get(ARGS, String.class));
        }
    }

    /**
     * 隐藏敏感数据
     * 敏感数据包括：
     * 1) password
     *
     * @param jsonString 可能包含敏感数据的字符串，必须是json格式
     * @return 脱敏数据
     */
    private String sensitiveDataHidden(String jsonString) {
        // Only text starting with { is parsed, and only a top-level password key is looked up;
        // every occurrence of its value is replaced, e.g. {"password":"p1"} becomes
        // {"password":"******"}.
        if (jsonString != null && jsonString.trim().startsWith("{")) {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            String res = jsonObject.getString("password");
            if (StringUtils.isNotBlank(res)) {
                return jsonString.replace(res, "******");
            }
        }
        return jsonString;
    }

    /**
     * 一些不能被作为参数打印的对象
     *
     * @param objs 对象list
     * @return 处理好的参数
     */
    private String getParamBody(Object[] objs) {
        StringBuilder sb = new StringBuilder();

        if (objs == null) {
            return sb.toString();
        }

        // Skipped arguments still use up their index, so numbers follow parameter positions: the
        // arguments (request, dto) give "param1:{...} " with a trailing space.
        for (int i = 0; i < objs.length; i++) {
            if (shouldSkipObject(objs[i])) {
                continue;
            }

            String jsonRepresentation = getJsonRepresentation(objs[i]);
            sb.append("param").append(i).append(":").append(jsonRepresentation).append(" ");
        }

        return sb.toString();
    }

    private boolean shouldSkipObject(Object obj) {
        return obj instanceof ServletRequest ||
                obj instanceof ServletResponse ||
                obj instanceof MultipartFile ||
                obj instanceof MultipartFile[];
    }

    private String getJsonRepresentation(Object obj) {
        // A null argument is not skipped; it appears with an empty value, as "param0: ".
        if (obj == null) {
            return "";
        }

        try {
            // toJSON turns beans into JSON objects but leaves strings and numbers as they are, so
            // plain values and arrays come back without password masking.
            String jsonString = JSON.toJSON(obj).toString();

            // 判断jsonString是不是某个类的toString信息
            if (!JSON.isValidObject(jsonString) || !jsonString.startsWith("{")) {
                // 不是json格式,直接返回
                return jsonString;
            }

            return sensitiveDataHidden(jsonString);

        } catch (Exception e) {
            // A conversion failure falls back to the object's own toString and is logged at warn
            // level.
            LOG.warn("{} is not a json, but it may be not an error", obj.toString());
            return obj.toString();
        }
    }

    /**
     * 出入参记录至threadlocal,使自动装配log生效
     */
    private void checkoutLogInfo(JoinPoint joinPoint, HttpServletRequest request) {
        String logContent = getParamBody(joinPoint.getArgs());
        // CLASS_METHOD and ARGS are stored only when info logging is on, though the argument text
        // is built either way.
        if (LOG.isInfoEnabled()) {

            ThreadLocalContextHolder.put(CLASS_METHOD, String.format("%s.%s",
                    joinPoint.getSignature().getDeclaringTypeName(), joinPoint.getSignature().getName()));
            ThreadLocalContextHolder.put(ARGS, logContent);
        }

        if(request == null){
            return;
        }

        // Headers are stored as one JSON string under the raw key errorHeader, in the order the
        // container lists them.
        ThreadLocalContextHolder.put("errorHeader",JSON.toJSONString(getHeaders(request)));
    }

    private Map<String, String> getHeaders(HttpServletRequest request) {
        Map<String, String> map = new LinkedHashMap<>();
        Enumeration<String> enumeration = request.getHeaderNames();
        // A header that fails to read is logged and skipped, so the remaining headers are still
        // collected.
        while (enumeration.hasMoreElements()) {
            String key = null;
            String value = null;
            try {
                key = enumeration.nextElement();
                value = request.getHeader(key);
                map.put(key, value);
            } catch (Exception e) {
                LOG.error("Request Header error key:{} value:{}.", key, value, e);
            }
        }
        return map;
    }


}
