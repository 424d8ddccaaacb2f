// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.base;

/**
 * 接口返回码
 */
public enum ApiCode {
    SYSTEM_EXCEPTION(5000, "系统异常"),
    PARAMETER_PARSE_EXCEPTION(5001, "请求参数解析异常"),
    METHOD_NOT_SUPPORT(5002, "请求方式不支持"),
    BUSINESS_EXCEPTION(5003, "业务异常"),
    VERIFICATION_CODE_EXCEPTION(5004, "验证码异常"),
    UNAUTHENTICATED_EXCEPTION(4001, "未认证"),
    AUTHENTICATION_EXCEPTION(4002, "认证授权异常"),
    USER_LOCKED_EXCEPTION(4003, "用户账号已锁定"),
    UNKNOWN_EXCEPTION(5999, "未知异常"),
    PARAMETER_EXCEPTION(4000, "参数校验不通过"),
    SERVER_RESPONSE_TIMEOUT(5005, "服务响应超时"),
    CLOUD_SERVICE_UNAVAILABLE(5006, "服务不可用"),
    THREAD_OVERFLOW(5007, "服务繁忙"),
    CLOUD_SERVICE_EXCEPTION(5008, "远程服务异常"),
    DAO_EXCEPTION(5009, "数据库异常");

    private final int code;
    private final String msg;

    ApiCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
