/*
 * Pairs a built QueryDSL predicate with the constraints that went into it. Lombok supplies the
 * accessors and a builder.
 */
package com.dortera.yst.core.security.matedata;

import com.dortera.yst.system.vo.SysBizDataConstraintVO;
import com.querydsl.core.types.Predicate;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * 数据权限条件及参与的约束
 */
@Data
@Builder
public class MateDatePredicateVo {

    private Predicate jpaPredicate;

    private List<SysBizDataConstraintVO> sysBizDataConstraintVOS;
}
