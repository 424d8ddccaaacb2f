/*
 * Spring Security authentication failure for an invalid or expired JWT; GlobalExceptionHandler
 * answers it with UNAUTHENTICATED_EXCEPTION and no message.
 */
package com.dortera.yst.core.exception;

import org.springframework.security.core.AuthenticationException;

/**
 *  token无效（过期或不正确）
 * */
public class BadJwtTokenException extends AuthenticationException {

    private static final long serialVersionUID = 7542672984694936118L;

    public BadJwtTokenException(String msg) {
        super(msg);
    }
}
