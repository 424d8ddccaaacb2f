// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据权限约束
 */
@Data
public class SysBizDataConstraintVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldUdcType;

    private String fieldCode;

    private String tableCode;

    private String compareOpCode;

    private String domainCode;

    /**
     * 逗号分隔的约束值
     */
    private String constraintValues;
}
