// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.dto;

import com.dortera.yst.common.constant.TenantType;

import java.io.Serializable;

import lombok.Data;

/**
 * 租户
 */
@Data
public class SysTenantDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * 租户所有者的用户ID
     */
    private Long sysUserId;

    private TenantType type;
}
