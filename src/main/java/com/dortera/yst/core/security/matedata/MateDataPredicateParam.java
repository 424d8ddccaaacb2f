/*
 * Bundles the inputs for building one data-permission predicate: the entity path metadata, the
 * table and field codes, the comma-separated values and the field type name.
 */
package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.PathMetadata;

import lombok.Data;

/**
 * 数据权限条件构建参数
 */
@Data
public class MateDataPredicateParam {

    /**
     * 实体路径元数据
     */
    private PathMetadata metadata;

    private String tableCode;

    /**
     * 驼峰形式的字段名
     */
    private String fieldCode;

    /**
     * 逗号分隔的约束值
     */
    private String fieldValue;

    private String fieldUdcType;
}
