/*
 * Lists the input types a field of a UDC object can have. Each constant pairs a code with a
 * description, covering numbers, free strings, UDC codes, dates and times, currency and
 * organization units.
 */
package com.dortera.yst.core.enums;

/**
 * UDC对象下的字段类型
 */
public enum MateDateUdcFieldUdcTypeEnum {

    INT("INT","整型"),
    LINT("LINT","长整型"),
    UDC("UDC","分类码输入"),
    STR("STR","自由输入字符串"),
    DATE("DATE","日期"),
    TIME("TIME","时间"),
    DTTM("DTTM","日期时间"),
    CURRENCY("CURRENCY","金额"),
    DOUBLE("DOUBLE","浮点型"),
    ORGBU("ORGBU","组织结构-部门"),
    ORGOU("ORGOU","组织结构-公司");

    private String code;
    private String explain;

    private MateDateUdcFieldUdcTypeEnum(String code, String explain) {
        this.code = code;
        this.explain = explain;
    }


}
