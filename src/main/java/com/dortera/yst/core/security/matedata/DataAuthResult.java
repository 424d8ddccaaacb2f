/*
 * An immutable outcome of a data-permission check, created only through static factories. ok
 * carries data with SUCCESS, the one-argument fail carries a message with FAIL, and the
 * three-argument fail lets the caller choose any code, data and message.
 */
package com.dortera.yst.core.security.matedata;

/**
 * 数据权限结果
 */
public class DataAuthResult<T> {

    private final DateAuthResultCode code;

    private final T data;

    private final String msg;

    private DataAuthResult(DateAuthResultCode code, T data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    public static <T> DataAuthResult<T> ok(T data) {
        return new DataAuthResult<>(DateAuthResultCode.SUCCESS, data, null);
    }

    public static <T> DataAuthResult<T> fail(String msg) {
        return new DataAuthResult<>(DateAuthResultCode.FAIL, null, msg);
    }

    public static <T> DataAuthResult<T> fail(DateAuthResultCode code, T data, String msg) {
        return new DataAuthResult<>(code, data, msg);
    }

    public DateAuthResultCode getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
