package com.dortera.yst.core.security.matedata;

import com.querydsl.core.types.Predicate;

/**
 * One implementation per field UDC type, looked up through MateDataJpaFactory. A method returns
 * null when it cannot build a condition, and the caller then records that constraint as failed and
 * skips it.
 */
public interface BaseMateDataJpaInterface {
    /**
     * 批量匹配
     *
     * @param mateDataPredicateParam mateDataPredicateParam
     * @return Predicate
     */
    public Predicate mateDataPredicateJpaIn(MateDataPredicateParam mateDataPredicateParam);

    /**
     * 精确匹配
     *
     * @param mateDataPredicateParam mateDataPredicateParam
     * @return Predicate
     */
    public Predicate mateDataPredicateJpaEq(MateDataPredicateParam mateDataPredicateParam);

    /**
     * 模糊匹配
     *
     * @param mateDataPredicateParam mateDataPredicateParam
     * @return Predicate
     */
    public Predicate mateDataPredicateJpaContains(MateDataPredicateParam mateDataPredicateParam);

    /**
     * 区间匹配
     *
     * @param mateDataPredicateParam mateDataPredicateParam
     * @return Predicate
     */
    public Predicate mateDataPredicateJpaBetween(MateDataPredicateParam mateDataPredicateParam);
}
