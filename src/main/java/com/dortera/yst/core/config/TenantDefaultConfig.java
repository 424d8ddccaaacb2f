/*
 * Supplies a fallback TenantClientProvider when the tenant client class is absent from the
 * classpath and no other provider bean exists. It knows only the tenant attached to the logged-in
 * user. Every other lookup reports no tenant, and every request counts as a default-domain
 * request.
 */
package com.dortera.yst.core.config;

import com.dortera.yst.core.provider.tenant.TenantClientProvider;
import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.dto.SysTenantDTO;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ConditionalOnMissingClass("com.dortera.cloudt.tenant.TenantClient")
public class TenantDefaultConfig {

    private static final Logger log = LogManager.getLogger(TenantDefaultConfig.class);

    @Bean
    @ConditionalOnMissingBean
    public TenantClientProvider tenantClientProvider(){
        log.warn("暂未集成租户客户端");
        return new TenantClientProvider() {
            @Override
            public SysTenantDTO getCurrentTenant() {
                // With no logged-in user, the current tenant is null rather than an error.
                GeneralUserDetails user = SecurityUtil.getUser();
                return user == null ? null : user.getTenant();
            }

            @Override
            public SysTenantDTO getTenant(Long sysTenantId) {
                // Lookup by id returns null for any id, since no tenant list is held.
                return null;
            }

            @Override
            public List<SysTenantDTO> getAllTenants() {
                // Returns an empty immutable list, never null, so callers can iterate without a
                // null check.
                return Collections.emptyList();
            }

            @Override
            public SysTenantDTO obtainTenantFromRequest() {
                return null;
            }

            @Override
            public boolean isDefaultDomainRequest() {
                return true;
            }
        };
    }

}
