/*
 * Lists the comparison operators by code and description; the descriptions say BETWEEN uses the
 * first two values and CONTAINS uses only the first.
 */
package com.dortera.yst.core.enums;

/**
 * @desc: 组合运算符
 */
public enum MateDataUdcCompropEnum {
    EQ("EQ","相等"),
    IN("IN","在列表中"),
    BETWEEN("BETWEEN","在之间,值只允许两个,不能少于两个,多于两个的取前两个"),
    CONTAINS("CONTAINS","包含只取第一个值来包含");

    private String code;
    private String explain;

    private MateDataUdcCompropEnum(String code, String explain) {
        this.code = code;
        this.explain = explain;
    }
}
