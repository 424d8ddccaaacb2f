/*
 * An unchecked exception that carries only a message, so configuration errors can be thrown
 * without callers having to declare them.
 */
package com.dortera.yst.core.exception;

/**
 * 配置信息错误
 */
public class BadConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BadConfigurationException(String msg) {
        super(msg);
    }
}
