package com.dortera.yst.core.provider.tenant;

import com.dortera.yst.system.dto.SysTenantDTO;

import java.util.List;

/**
 * 租户接口客户端供应商
 */
public interface TenantClientProvider {
    /**
     * 获取当前租户
     *
     * @return 当前租户DTO
     */
    SysTenantDTO getCurrentTenant();

    /**
     * 获取租户
     *
     * @param tenantId 租户id
     * @return 租户
     */
    SysTenantDTO getTenant(Long tenantId);

    /**
     * 获取所有租户
     *
     * @return 所有租户
     */
    List<SysTenantDTO> getAllTenants();

    /**
     * 从请求中获取租户---登录前
     *
     * @return 租户
     */
    SysTenantDTO obtainTenantFromRequest();

    /**
     * 默认域名请求直接返回默认租户
     *
     * @return 是否未配置租户域名
     */
    boolean isDefaultDomainRequest();
}
