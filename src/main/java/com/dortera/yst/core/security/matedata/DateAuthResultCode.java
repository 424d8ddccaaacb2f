/*
 * Codes that a data-permission result can report: success, failure, or no usable constraint.
 */
package com.dortera.yst.core.security.matedata;

/**
 * 数据权限结果码
 */
public enum DateAuthResultCode {
    SUCCESS,
    FAIL,
    /**
     * 没有可用的约束条件
     */
    INVALID
}
