// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.common;

/**
 * 全局上下文
 */
public class CloudtContextHolder {

    private CloudtContextHolder() {
    }

    /**
     * 返回给客户端的默认错误信息
     */
    public static String getGlobalDefaultErrorMsg() {
        return "系统繁忙，请稍后再试";
    }
}
