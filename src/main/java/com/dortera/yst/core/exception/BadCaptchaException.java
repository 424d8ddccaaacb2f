/*
 * Spring Security authentication failure for a wrong captcha; GlobalExceptionHandler answers it
 * with VERIFICATION_CODE_EXCEPTION and the exception's message.
 */
package com.dortera.yst.core.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * @desc: 由于验证码错误，系统抛出无权限认证异常，弹出错误消息
 */
public class BadCaptchaException extends AuthenticationException {

    private static final long serialVersionUID = 8337958032785176060L;

    public BadCaptchaException(String msg) {
        super(msg);
    }
}
