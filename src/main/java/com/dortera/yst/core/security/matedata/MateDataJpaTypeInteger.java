/*
 * Builds Integer predicates for data-permission constraints. IN and EQ parse the comma-separated
 * value into Integers and compare them with a number path that JpaMetadataUtil creates from the
 * entity metadata and the field code. CONTAINS and BETWEEN only log an error and return null,
 * which the caller reports as a comparator failure.
 */
package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 整形字段的数据权限条件构建
 */
public class MateDataJpaTypeInteger implements BaseMateDataJpaInterface {

    private static final Logger log = LoggerFactory.getLogger(MateDataJpaTypeInteger.class);

    @Override
    public Predicate mateDataPredicateJpaIn(MateDataPredicateParam mateDataPredicateParam) {
        String fieldValue = mateDataPredicateParam.getFieldValue();

        // An empty value returns null, which the caller reports; a part that is not an integer
        // throws NumberFormatException out of the call.
        String[] strArray = DataAuthBusinessJpaUtil.splitFieldValue(fieldValue);
        if (strArray == null || strArray.length == 0) {
            return null;
        }

        List<Integer> list = new ArrayList<>();
        for (String s : strArray) {
            // e.g. "3,7" becomes [3, 7], giving the predicate field in (3, 7).
            list.add(Integer.valueOf(s));
        }

        NumberPath<Integer> numberPath = new JpaMetadataUtil(mateDataPredicateParam.getMetadata()).createNumberField(mateDataPredicateParam.getFieldCode(), Integer.class);
        return numberPath.in(list);
    }

    @Override
    public Predicate mateDataPredicateJpaEq(MateDataPredicateParam mateDataPredicateParam) {
        String fieldValue = mateDataPredicateParam.getFieldValue();
        String[] strArray = DataAuthBusinessJpaUtil.splitFieldValue(fieldValue);
        if (strArray == null || strArray.length == 0) {
            return null;
        }

        // Only the first part is used, so "5,9" gives field = 5.
        Integer strInt = Integer.valueOf(strArray[0]);
        NumberPath<Integer> numberPath = new JpaMetadataUtil(mateDataPredicateParam.getMetadata()).createNumberField(mateDataPredicateParam.getFieldCode(), Integer.class);
        return numberPath.eq(strInt);
    }

    @Override
    @Deprecated
    public Predicate mateDataPredicateJpaContains(MateDataPredicateParam mateDataPredicateParam) {
        log.error("整形暂时不支持Contains");
        return null;
    }

    @Override
    @Deprecated
    public Predicate mateDataPredicateJpaBetween(MateDataPredicateParam mateDataPredicateParam) {
        log.error("整形暂时不支持Between");
        return null;
    }
}
