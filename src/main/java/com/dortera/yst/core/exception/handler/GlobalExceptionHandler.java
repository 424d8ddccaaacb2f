/*
 * Turns exceptions that escape Spring MVC controllers into ApiResult failure bodies, choosing an
 * ApiCode for each exception type. Every handler follows the same order: printError logs the
 * exception with a description and returns a timestamp error number, reportError records one
 * metric sample tagged with the ApiCode and the direct cause's class, and ApiResult.fail builds
 * the response that carries that number. Spring picks the handler whose declared type is closest
 * to the thrown one, so the Exception handler only sees exceptions that no other handler matches.
 * The RPC and validation handlers inspect the exception further to pick a code or a message.
 */
package com.dortera.yst.core.exception.handler;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StrUtil;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.common.CloudtContextHolder;
import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.exception.BadCaptchaException;
import com.dortera.yst.core.exception.BadJwtTokenException;
import com.dortera.yst.core.util.MeterParam;
import com.dortera.yst.core.util.MonitorUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;
import javax.ws.rs.BadRequestException;

import org.apache.dubbo.remoting.TimeoutException;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.authentication.LockedException;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Bucket, tag names and value name passed to MonitorUtil.summary in reportError. Each error
     * adds a sample of 1 tagged with code, msg and cause.
     */
    private static final String ERR_BUCKET_NAME = "error";
    private static final String ERR_TAG_CODE = "code";
    private static final String ERR_TAG_MESSAGE = "msg";
    private static final String ERR_VALUE_NAME = "count";

    private static final String ERR_TAG_CAUSE = "cause";
    /**
     * Cause tag value used when the exception has no direct cause, so the cause tag always has a
     * value.
     */
    private static final String EMPTY_CAUSE = "CauseIsEmpty";
    /**
     * 无服务
     */
    private static final String EXP_NO_PROVIDER_AVAILABLE = "No provider available";
    /**
     * 服务关闭
     */
    private static final String EXP_CHANNEL_CLOSED = "because channel is closed";
    /**
     * 线程池耗尽
     */
    private static final String EXP_THREAD_POOL_OVERFLOW = "thread pool is exhausted";

    /**
     * <p> 请求错误 </p>
     *
     * @param e 异常
     * @return ApiResult
     */
    @ExceptionHandler({BadRequestException.class})
    @ResponseBody
    public ApiResult<Object> handleBadRequestException(BadRequestException e) {
        // Logging runs first so that the error number sent to the client is the same one written
        // in the log line.
        String errorNo = printError(e, "请求错误");
        reportError(e, ApiCode.SYSTEM_EXCEPTION);
        return ApiResult.fail(ApiCode.SYSTEM_EXCEPTION, errorNo, null, null);
    }

    /**
     * <p> 请求参数格式有误 </p>
     *
     * @param e 异常
     * @return ApiResult
     */
    @ExceptionHandler({HttpMessageNotReadableException.class})
    @ResponseBody
    public ApiResult<Object> handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {
        String errorNo = printError(e, "请求数据格式有误");
        reportError(e, ApiCode.PARAMETER_PARSE_EXCEPTION);
        return ApiResult.fail(ApiCode.PARAMETER_PARSE_EXCEPTION, errorNo, null, null);
    }

    /**
     * <p> 请求方式有误 </p>
     *
     * @param e 异常
     * @return ApiResult
     */
    @ExceptionHandler({HttpRequestMethodNotSupportedException.class})
    @ResponseBody
    public ApiResult<Object> handleHttpRequestMethodNotSupportedException(HttpRequestMethodNotSupportedException e) {
        String errorNo = printError(e, "请求方式有误");
        reportError(e, ApiCode.METHOD_NOT_SUPPORT);
        return ApiResult.fail(ApiCode.METHOD_NOT_SUPPORT, errorNo, null, null);
    }

    /**
     * <p> 业务异常处理 </p>
     *
     * @param e 异常
     * @return ApiResult
     */
    @ExceptionHandler({BusinessException.class})
    @ResponseBody
    public ApiResult<Object> handleBusinessException(BusinessException e) {
        String errorNo = printError(e,"业务异常");
        reportError(e, ApiCode.BUSINESS_EXCEPTION);
        // Uses the exception's own code when it carries one and falls back to BUSINESS_EXCEPTION.
        // Unlike most handlers here, it passes the exception message on to the client.
        return ApiResult.fail(e.getCode() == null ? ApiCode.BUSINESS_EXCEPTION : e.getCode(), errorNo, null, e.getMessage());
    }


    @ExceptionHandler({BadCaptchaException.class})
    @ResponseBody
    public ApiResult<Object> handleBadCaptchaException(BadCaptchaException e) {
        String errorNo = printError(e,"验证码验证失败");
        reportError(e, ApiCode.VERIFICATION_CODE_EXCEPTION);
        // Sends both a fixed captcha failure text and the exception's own message.
        return ApiResult.fail(ApiCode.VERIFICATION_CODE_EXCEPTION, errorNo, "验证码验证失败", e.getMessage());
    }

    @ExceptionHandler({BadJwtTokenException.class})
    @ResponseBody
    public ApiResult<Object> handleAuthenticationException(BadJwtTokenException e) {
        String errorNo = printError(e,"权限认证失败");
        reportError(e, ApiCode.UNAUTHENTICATED_EXCEPTION);
        // Sends no message, so the details of the token failure appear only in the log under the
        // error number.
        return ApiResult.fail(ApiCode.UNAUTHENTICATED_EXCEPTION, errorNo, null, null);
    }

    @ExceptionHandler({ResourceAccessException.class})
    @ResponseBody
    public ApiResult<Object> handleResourceAccessException(ResourceAccessException e) {
        String errorNo = printError(e, "请求资源异常");
        reportError(e, ApiCode.SYSTEM_EXCEPTION);
        return ApiResult.fail(ApiCode.SYSTEM_EXCEPTION, errorNo, null, null);
    }
    /**
     * <p> 认证信息错误 </p>
     *
     * @param e 异常
     * @return ApiResult
     */
    @ExceptionHandler({HttpClientErrorException.class})
    @ResponseBody
    public ApiResult<Object> handleHttpClientErrorException(HttpClientErrorException e) {
        String errorNo = printError(e, "认证授权异常");
        reportError(e, ApiCode.AUTHENTICATION_EXCEPTION);
        return ApiResult.fail(ApiCode.AUTHENTICATION_EXCEPTION, errorNo, null, null);
    }

    @ExceptionHandler({LockedException.class})
    @ResponseBody
    public ApiResult<Object> handleLockedException(LockedException e) {
        String errorNo = printError(e,"用户账号锁定异常");
        reportError(e, ApiCode.USER_LOCKED_EXCEPTION);
        // Also receives YstAccountLockException, which has no handler of its own. The message sent
        // is the ApiCode's fixed text, so the exception's message and unlock time are not included
        // in the response.
        return ApiResult.fail(ApiCode.USER_LOCKED_EXCEPTION, errorNo, null, ApiCode.USER_LOCKED_EXCEPTION.getMsg());
    }

    /**
     * <p> 未知异常,返回空  </p>
     *
     * @param e 异常
     * @return ApiResult
     */
    @ExceptionHandler({Exception.class})
    @ResponseBody
    public ApiResult<Object> handleException(Exception e) {
        // Sends no message, so details of unexpected failures are visible only in the log under
        // the error number.
        String errorNo = printError(e,"未知异常");
        reportError(e, ApiCode.UNKNOWN_EXCEPTION);
        return ApiResult.fail(ApiCode.UNKNOWN_EXCEPTION, errorNo, null, null);
    }

    /**
     * Each branch pulls a readable message from its exception type. IllegalArgumentException and
     * ValidationException give their own message, binding errors give the first error's default
     * message, and constraint violations give one violation's message.
     */
    @ExceptionHandler({IllegalArgumentException.class, MethodArgumentNotValidException.class, ConstraintViolationException.class, ValidationException.class})
    @ResponseBody
    public ApiResult<Object> handleArgumentInvalidException(Exception exception) {
        String errorNo = printError(exception, "参数校验不通过");
        reportError(exception, ApiCode.PARAMETER_EXCEPTION);
        // The ConstraintViolationException test must come before the ValidationException test,
        // because it is a subclass and would otherwise take the plain-message branch.
        if (exception instanceof IllegalArgumentException) {
            return ApiResult.fail(ApiCode.PARAMETER_EXCEPTION, errorNo, null, exception.getMessage());
        } else if (exception instanceof MethodArgumentNotValidException) {
            // Only the first binding error is reported, and get(0) needs the binding result to
            // hold at least one error.
            String msg = ((MethodArgumentNotValidException) exception).getBindingResult().getAllErrors().get(0).getDefaultMessage();
            return ApiResult.fail(ApiCode.PARAMETER_EXCEPTION, errorNo, null, msg);
        } else if (exception instanceof ConstraintViolationException) {
            //获取异常信息
            ConstraintViolation<?>[] violations = ((ConstraintViolationException) exception).getConstraintViolations().toArray(ConstraintViolation[]::new);
            // The violations come from a Set, so when several constraints fail, this code does not
            // fix which one is reported.
            String msg = violations[0].getMessage();
            return ApiResult.fail(ApiCode.PARAMETER_EXCEPTION, errorNo, null, msg);
        } else if (exception instanceof ValidationException) {
            return ApiResult.fail(ApiCode.PARAMETER_EXCEPTION, errorNo, null, exception.getMessage());
        }
        return ApiResult.fail(ApiCode.PARAMETER_EXCEPTION, errorNo, null, ExceptionUtil.getRootCause(exception).getMessage());
    }

    /**
     * RPC远程调用异常
     *
     * @param exception RPC异常
     * @return Result
     */
    @ExceptionHandler(RpcException.class)
    @ResponseBody
    public ApiResult<Object> handleRpcException(RpcException exception) {
        String errorNo = printError(exception, "调用远程接口失败");
        // The category is decided by the innermost cause in the chain, not by the RpcException
        // itself.
        Throwable rootCause = ExceptionUtil.getRootCause(exception);
        // A Dubbo TimeoutException at the bottom of the chain maps to SERVER_RESPONSE_TIMEOUT with
        // a fixed timeout message.
        if (rootCause instanceof TimeoutException) {
            reportError(exception, ApiCode.SERVER_RESPONSE_TIMEOUT);
            return ApiResult.fail(ApiCode.SERVER_RESPONSE_TIMEOUT, errorNo, null, "请求超时");
        }
        //服务不可用
        String rootCauseMsg = rootCause.getMessage();
        // Matches by substring of the root cause message, and a null message matches neither
        // marker. For example, a message containing "No provider available" yields
        // CLOUD_SERVICE_UNAVAILABLE with a maintenance notice.
        if (StrUtil.contains(rootCauseMsg, EXP_NO_PROVIDER_AVAILABLE) || StrUtil.contains(rootCauseMsg, EXP_CHANNEL_CLOSED)) {
            reportError(exception, ApiCode.CLOUD_SERVICE_UNAVAILABLE);
            return ApiResult.fail(ApiCode.CLOUD_SERVICE_UNAVAILABLE, errorNo, null, "系统维护中，请稍后再试");
        }
        //线程池耗尽
        if (StrUtil.contains(rootCauseMsg, EXP_THREAD_POOL_OVERFLOW)) {
            // Thread pool exhaustion is tested after unavailability, so a message that holds both
            // kinds of marker is reported as unavailable.
            reportError(exception, ApiCode.THREAD_OVERFLOW);
            return ApiResult.fail(ApiCode.THREAD_OVERFLOW, errorNo, null, "当前访问用户过多，请稍后再试");
        }
        // Any other RPC failure gets CLOUD_SERVICE_EXCEPTION with no message.
        reportError(exception, ApiCode.CLOUD_SERVICE_EXCEPTION);
        return ApiResult.fail(ApiCode.CLOUD_SERVICE_EXCEPTION, errorNo, null, null);
    }


    /**
     * 数据库访问异常
     *
     * @param exception DataAccessException
     * @return Result
     */
    @ExceptionHandler(DataAccessResourceFailureException.class)
    @ResponseBody
    public ApiResult<Object> handleDataAccessException(DataAccessResourceFailureException exception) {
        String errorNo = printError(exception, "数据库处理异常");
        reportError(exception, ApiCode.DAO_EXCEPTION);
        // Only DataAccessResourceFailureException is handled here; other data access exceptions
        // fall to the catch-all handler. The message sent is the global default taken from
        // CloudtContextHolder.
        return ApiResult.fail(ApiCode.DAO_EXCEPTION, errorNo, null, CloudtContextHolder.getGlobalDefaultErrorMsg());
    }

    /**
     * The error number pattern gives 17 digits, running from the year down to milliseconds.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /**
     * 打印异常日志 ，并返回异常编号
     *
     * @param throwable   异常
     * @param description 描述
     * @return 异常编号
     */
    private String printError(Throwable throwable, String description) {
        // The error number is the current local time, so it is unique only to the millisecond; two
        // errors in the same millisecond share a number.
        String errorNo = FORMATTER.format(LocalDateTime.now());
        String msg = description + "，错误号：" + errorNo;
        // Passing the throwable as the last argument makes SLF4J log its stack trace together with
        // the message.
        log.error(msg, throwable);
        return errorNo;
    }

    /**
     * 异常上报
     *
     * @param ex      exception
     * @param apiCode ApiCode
     */
    private void reportError(final Exception ex, ApiCode apiCode) {
        // Only the direct cause is tagged, not the root cause, so a wrapped exception reports the
        // class of its immediate cause.
        Throwable cause = ex.getCause();
        // Records a value of 1 for each error, so the summary counts errors for each combination
        // of code, message and cause.
        MonitorUtil.summary(
                new MeterParam.Builder()
                        .bucketName(ERR_BUCKET_NAME)
                        .addTag(ERR_TAG_CODE, String.valueOf(apiCode.getCode()))
                        .addTag(ERR_TAG_MESSAGE, apiCode.getMsg())
                        .addTag(ERR_TAG_CAUSE, Objects.nonNull(cause) ? cause.getClass().getName() : EMPTY_CAUSE)
                        .addValue(ERR_VALUE_NAME, 1D)
                        .build());
    }
}
