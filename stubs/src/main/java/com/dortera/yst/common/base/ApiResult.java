// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.base;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class ApiResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String msg;

    private String errorNo;

    private String errorMsg;

    private T data;

    /**
     * msg 为 null 时取返回码的信息
     */
    public static <T> ApiResult<T> fail(ApiCode apiCode, String errorNo, String errorMsg, String msg) {
        ApiResult<T> result = new ApiResult<>();
        result.setCode(apiCode.getCode());
        result.setMsg(msg == null ? apiCode.getMsg() : msg);
        result.setErrorNo(errorNo);
        result.setErrorMsg(errorMsg);
        return result;
    }
}
