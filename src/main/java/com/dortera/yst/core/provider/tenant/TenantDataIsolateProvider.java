/*
 * Runs caller-supplied Callables through TransactionWrapper.apply and chooses what goes in as its
 * second argument: null, a tenant DTO or the current user. For the user-based methods, that choice
 * depends on the user's tenant. byAllTenant fetches every tenant from TenantClientProvider and
 * runs the same Callable once per tenant. It logs failures per tenant and keeps going. The other
 * entry points wrap any exception from apply in a RuntimeException, so callers see only unchecked
 * exceptions.
 */
package com.dortera.yst.core.provider.tenant;

import com.dortera.cloudt.context.redis.RedisWrapper;
import com.dortera.cloudt.context.transaction.TransactionWrapper;
import com.dortera.yst.common.constant.TenantType;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysUserDTO;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 租户数据隔离功能提供者
 */
@Component
public class TenantDataIsolateProvider {

    private static final Logger log = LogManager.getLogger(TenantDataIsolateProvider.class);

    @Autowired
    private TransactionWrapper transactionWrapper;

    @Autowired
    private RedisWrapper redisWrapper;

    @Autowired
    private TenantClientProvider tenantClientProvider;

    /**
     * Passes null as the second argument. The checked exception from apply is rethrown as a
     * RuntimeException with the original as its cause.
     */
    public <T> T byDefaultDirectly(Callable<T> executor) {
        try {
            return transactionWrapper.apply(executor, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public <T> T byTenantDirectly(Callable<T> executor, SysTenantDTO tenantDTO) {
        try {
            return transactionWrapper.apply(executor, tenantDTO);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes null when the user has no tenant, when the user is the tenant's own user (tenant
     * sysUserId equals user id, e.g. both 7), or when the tenant type is OPERATION; otherwise it
     * passes the user. Both ids are unboxed with longValue(), so they must be non-null once a
     * tenant is present.
     */
    public <T> T byTenantUser(Callable<T> executor, SysUserDTO currentUser) {
        if (currentUser.getSysTenantVO() == null ||
                currentUser.getSysTenantVO().getSysUserId().longValue() == currentUser.getId().longValue() ||
                currentUser.getSysTenantVO().getType() == TenantType.OPERATION) {
            try {
                return transactionWrapper.apply(executor, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                return transactionWrapper.apply(executor, currentUser);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Same as byTenantUser but without the owner check: the tenant's own user (sysUserId equal to
     * user id) gets the user passed, not null.
     */
    public <T> T byTenant(Callable<T> executor, SysUserDTO currentUser) {
        if (currentUser.getSysTenantVO() == null ||
                currentUser.getSysTenantVO().getType() == TenantType.OPERATION) {
            try {
                return transactionWrapper.apply(executor, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                return transactionWrapper.apply(executor, currentUser);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Results are discarded. An empty tenant list runs nothing. An exception for one tenant is
     * logged with that tenant's id, and the loop goes on to the next tenant.
     */
    public <T> void byAllTenant(Callable<T> executor) {
        List<SysTenantDTO> tenants = getAllTenant();

        for (SysTenantDTO tenant : tenants) {
            try {
                transactionWrapper.apply(executor, tenant);
            }catch (Exception e) {
                log.error("处理租户【"+ tenant.getId() + "】相关业务异常：", e);
            }
        }
    }

    /**
     * 获取所有租户
     *
     * @return 所有租户
     */
    public List<SysTenantDTO> getAllTenant() {
        return tenantClientProvider.getAllTenants();
    }

    /**
     * 获取某个租户的信息
     *
     * @return 租户
     */
    public SysTenantDTO getTenant(Long sysTenantId) {
        return tenantClientProvider.getTenant(sysTenantId);
    }

    /**
     * 获取当前操作的租户
     *
     * @return 当前租户
     */
    public SysTenantDTO getCurrentTenant() {
        // The tenant of the user from the security context takes precedence. The client provider
        // is asked only when SecurityUtil returns no user.
        GeneralUserDetails user = SecurityUtil.getUser();
        if (user != null) {
            return user.getTenant();
        }
        return tenantClientProvider.getCurrentTenant();
    }

}
