/*
 * Permission kinds, menu and action, each carrying the integer code (0 or 1) returned by getValue.
 */
package com.dortera.yst.core.security.common;

public enum SysPermTypeEnum {

    /**
     * 菜单
     */
    MENU(0),

    /**
     * 动作
     */
    ACTION(1);

    private final Integer value;

    public Integer getValue() {
        return value;
    }

    SysPermTypeEnum(Integer value) {
        this.value = value;
    }
}
