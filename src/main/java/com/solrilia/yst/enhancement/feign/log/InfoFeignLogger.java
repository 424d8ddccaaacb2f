/*
 * Feign logger that writes one INFO line per request and one per response through an SLF4J logger,
 * all gated by FeignLoggingProperties.isEnabled. It masks the Authorization header, prints bodies
 * only at Level FULL, and reads flags set by FeignLogInterceptorStrap in ThreadLocalContextHolder
 * to replace request or response bodies with placeholders. Response bodies are read fully and
 * rebuffered so the caller can still decode them.
 */
package com.solrilia.yst.enhancement.feign.log;

import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.FEIGN_LOG_IGNORE_REQUEST;
import static com.solrilia.yst.enhancement.http.constant.ThreadLocalKeyConstants.FEIGN_LOG_IGNORE_RESULT;

import com.solrilia.yst.enhancement.feign.properties.FeignLoggingProperties;
import com.solrilia.yst.enhancement.http.util.ThreadLocalContextHolder;

import feign.Logger;
import feign.Request;
import feign.Response;
import feign.Util;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;

public class InfoFeignLogger extends Logger {

    private final org.slf4j.Logger logger;

    private final FeignLoggingProperties properties;

    public InfoFeignLogger(org.slf4j.Logger logger, FeignLoggingProperties properties) {
        this.logger = logger;
        this.properties = properties;
    }

    @Override
    protected void logRequest(String configKey, Logger.Level logLevel, Request request) {
        if (!properties.isEnabled()) {
            return;
        }

        // Only the exact string "true" suppresses the body; the empty value left by the aspect's
        // reset does not.
        boolean ignoreRequest = StringUtils.equals(ThreadLocalContextHolder.get(FEIGN_LOG_IGNORE_REQUEST, String.class), "true");

        StringBuilder builder = new StringBuilder();
        builder.append("Feign Request ---> ");
        builder.append(request.httpMethod().name())
                .append(' ')
                .append(request.url());

        // The finally block logs whatever was built even if header or body formatting throws; the
        // exception still propagates.
        try {

            builder.append(", header[");
            // One "name: value; " entry per value; the Authorization value is masked.
            for (String field : request.headers().keySet()) {
                for (String value : Util.valuesOrEmpty(request.headers(), field)) {
                    builder.append(field)
                            .append(": ")
                            .append(HttpHeaders.AUTHORIZATION.equalsIgnoreCase(field) ? "******" : value)
                            .append("; ");
                }
            }
            builder.append("],");

            int bodyLength = 0;
            String bodyText = "";
            if (request.body() != null) {
                bodyLength = request.length();
                // FULL is the last Level constant, so this holds only at FULL; at lower levels
                // neither length nor body is printed.
                if (logLevel.ordinal() >= Logger.Level.FULL.ordinal()) {
                    // A request without a charset is treated as binary and prints Binary data
                    // instead of being decoded.
                    bodyText = request.charset() != null ? new String(request.body(), request.charset())
                            : null;
                    bodyText = bodyText != null ? bodyText : "Binary data";
                    builder.append(", bodyLength[");
                    builder.append(bodyLength);
                    builder.append("(byte)], body[");
                    if (ignoreRequest) {
                        builder.append("ignore request body");
                    } else {
                        builder.append(bodyText);
                    }
                    builder.append("]");
                }
            }
        } finally {
            builder.append(" ---> END HTTP");
            log(configKey, "%s", builder.toString());
        }
    }

    @Override
    protected Response logAndRebufferResponse(String configKey, Logger.Level logLevel, Response response,
                                              long elapsedTime) throws IOException {
        // When disabled, the response is returned untouched and its body is not read.
        if (!properties.isEnabled()) {
            return response;
        }

        // The reason phrase, preceded by a space, is added only when present and the level is
        // above NONE.
        String reason = response.reason() != null && logLevel.compareTo(Logger.Level.NONE) > 0 ? " "
                + response.reason() : "";
        int status = response.status();

        StringBuilder builder = new StringBuilder();
        builder.append("Feign Response <--- ")
                .append(response.request().url())
                .append(" ")
                .append(status);

        builder.append(' ')
                .append(reason);
        try {
            builder.append(" ,header[");
            for (String field : response.headers().keySet()) {
                for (String value : Util.valuesOrEmpty(response.headers(), field)) {
                    builder.append(field)
                            .append(": ")
                            .append(value)
                            .append("; ");
                }
            }
            builder.append("]");

            String body = "";
            // 204 and 205 carry no content, so their body is not read.
            if (response.body() != null && !(status == 204 || status == 205)) {
                // Reading consumes the stream, so the bytes are rebuilt into a new Response that
                // is returned in place of the original.
                byte[] bodyData = Util.toByteArray(response.body().asInputStream());
                int bodyLength = bodyData.length;
                builder.append(", bodyLength[");
                builder.append(bodyLength);
                builder.append("]");

                response = response.toBuilder().body(bodyData).build();
                if (logLevel.ordinal() >= Logger.Level.FULL.ordinal()) {
                    if (bodyLength > 0) {
                        String ignoreResult = ThreadLocalContextHolder.get(FEIGN_LOG_IGNORE_RESULT, String.class);
                        builder.append(", body[");
                        // Any non-blank flag value suppresses the body, while the aspect's empty
                        // reset value lets it through.
                        if (StringUtils.isNotBlank(ignoreResult)) {
                            builder.append("Ignore Response");
                        } else {
                            // Bodies longer than the configured limit are summarized, e.g. 5000
                            // bytes with a limit of 2048 print The response is too long.(5000).
                            if (bodyLength <= properties.getOutputResponseLength()) {
                                // Bytes that do not decode as UTF-8 fall back to Binary data.
                                body = Util.decodeOrDefault(bodyData, Util.UTF_8, "Binary data");
                                builder.append(body);
                            } else {
                                builder.append(String.format("The response is too long.(%d)", bodyLength));
                            }
                        }
                        builder.append("]");
                    }
                }
            }
        } finally {
            builder.append(", elapsedTime[");
            builder.append(elapsedTime)
                    .append("] <--- END HTTP");

            log(configKey, "%s", builder.toString());
        }
        return response;

    }

    @Override
    protected void log(String configKey, String format, Object... args) {
        if (!properties.isEnabled()) {
            return;
        }
        // Prefixes Feign's method tag built from configKey; passing the message as the %s argument
        // keeps percent signs in bodies or URLs from being read as format specifiers.
        logger.info(String.format(methodTag(configKey) + format, args));
    }

}
