/*
 * Wraps an untyped QueryDSL entity path built from path metadata. It hands out numeric property
 * paths beneath that path for use in predicates.
 */
package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathBuilder;

/**
 * 在实体路径下创建字段路径
 */
public class JpaMetadataUtil {

    private final PathBuilder<Object> entityPath;

    public JpaMetadataUtil(PathMetadata metadata) {
        this.entityPath = new PathBuilder<>(Object.class, metadata);
    }

    /**
     * The property name is not checked against any entity here.
     */
    public <A extends Number & Comparable<?>> NumberPath<A> createNumberField(String property, Class<A> type) {
        return entityPath.getNumber(property, type);
    }
}
