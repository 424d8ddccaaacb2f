// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.exception;

import com.dortera.yst.common.base.ApiCode;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ApiCode code;

    public BusinessException(String msg) {
        super(msg);
    }

    public BusinessException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public BusinessException(ApiCode code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * 未指定时为 null
     */
    public ApiCode getCode() {
        return code;
    }
}
