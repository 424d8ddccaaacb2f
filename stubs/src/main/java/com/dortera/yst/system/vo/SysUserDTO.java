// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.vo;

import com.dortera.yst.system.dto.SysTenantDTO;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 用户
 */
@Data
public class SysUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String username;

    private Long tenantId;

    private SysTenantDTO sysTenantVO;

    private Set<SysDataRoleVO> sysDataRoleVOS;

    /**
     * Expired / Expiring / Not_Expired
     */
    private String passwordExpiredStatus;

    private Long willExpiredLifeDays;
}
