// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 数据权限角色
 */
@Data
public class SysDataRoleVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean businessEnable;

    private List<SysBizDataConstraintVO> sysBizDataConstraintVO;
}
