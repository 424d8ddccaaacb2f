/*
 * Tests TenantDataIsolateProvider by swapping its transactionWrapper for a Mockito spy and
 * checking what each entry point passes as the second argument of apply: a tenant, a user or null.
 * Fields are replaced with ReflectionTestUtils on the shared Spring bean, so each one is put back
 * after every test. byAllTenant runs against a mocked TenantClientProvider with two tenants, to
 * show that one tenant failing does not stop the next.
 */
package com.dortera.yst.core.provider;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dortera.cloudt.context.transaction.TransactionWrapper;
import com.dortera.yst.TestApp;
import com.dortera.yst.common.constant.TenantType;
import com.dortera.yst.core.provider.tenant.TenantClientProvider;
import com.dortera.yst.core.provider.tenant.TenantDataIsolateProvider;
import com.dortera.yst.system.dto.SysTenantDTO;
import com.dortera.yst.system.vo.SysUserDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class TenantDataIsolateProviderTest {

    @Autowired
    private TenantDataIsolateProvider provider;

    @Autowired
    private TransactionWrapper transactionWrapper;

    @Autowired
    private TenantClientProvider tenantClientProvider;

    private TransactionWrapper watched;

    @BeforeEach
    void watchTransactions() {
        // The spy wraps the real bean, so calls still go through to the real wrapper while being
        // recorded for verify.
        watched = spy(transactionWrapper);
        ReflectionTestUtils.setField(provider, "transactionWrapper", watched);
    }

    @AfterEach
    void restore() {
        // tenantClientProvider is reset here as well, because one test replaces it with a mock.
        ReflectionTestUtils.setField(provider, "transactionWrapper", transactionWrapper);
        ReflectionTestUtils.setField(provider, "tenantClientProvider", tenantClientProvider);
    }

    @Test
    void tenantUserRulesPickTheTenantPassedOn() throws Exception {
        SysUserDTO noTenant = user(1L, null);
        SysUserDTO owner = user(2L, tenant(2L, null));
        SysUserDTO operator = user(3L, tenant(9L, TenantType.OPERATION));
        SysUserDTO member = user(4L, tenant(9L, null));

        // Three calls are expected to pass null: a user with no tenant, the tenant's owner (user 2
        // owns tenant(2L)) and a user whose tenant has type OPERATION. The first call also shows
        // that the supplier's result comes back unchanged.
        assertThat(provider.byTenantUser(() -> "a", noTenant)).isEqualTo("a");
        provider.byTenantUser(() -> "b", owner);
        provider.byTenantUser(() -> "c", operator);
        verify(watched, times(3)).apply(any(), isNull());

        // User 4 is neither the owner of tenant(9L) nor in an OPERATION tenant, so the member
        // itself is passed on.
        provider.byTenantUser(() -> "d", member);
        verify(watched).apply(any(), eq(member));
        // byTenant passes the owner through, but gives null for the operator, which brings the
        // null count from three to four.
        provider.byTenant(() -> "e", owner);
        verify(watched).apply(any(), eq(owner));
        provider.byTenant(() -> "f", operator);
        verify(watched, times(4)).apply(any(), isNull());
    }

    @Test
    void directRunsWrapCheckedFailures() throws Exception {
        SysTenantDTO tenant = tenant(5L, null);
        // The direct variant passes the tenant object exactly as given.
        assertThat(provider.byTenantDirectly(() -> 1, tenant)).isEqualTo(1);
        verify(watched).apply(any(), eq(tenant));

        // A checked IOException thrown inside byDefaultDirectly must come out as a
        // RuntimeException whose cause is that IOException.
        assertThatThrownBy(() -> provider.byDefaultDirectly(() -> {
            throw new IOException("disk");
        })).isInstanceOf(RuntimeException.class).hasCauseInstanceOf(IOException.class);
    }

    @Test
    void allTenantsRunAndOneFailureDoesNotStopTheRest() {
        SysTenantDTO first = tenant(1L, null);
        SysTenantDTO second = tenant(2L, null);
        TenantClientProvider clients = mock(TenantClientProvider.class);
        when(clients.getAllTenants()).thenReturn(List.of(first, second));
        ReflectionTestUtils.setField(provider, "tenantClientProvider", clients);
        List<Integer> runs = new ArrayList<>();

        // The first run records 0 and then throws. A second entry in runs proves the second tenant
        // still ran after the failure.
        provider.byAllTenant(() -> {
            runs.add(runs.size());
            if (runs.size() == 1) {
                throw new IllegalStateException("first tenant fails");
            }
            return null;
        });

        assertThat(runs).hasSize(2);
    }

    private static SysUserDTO user(Long id, SysTenantDTO tenant) {
        SysUserDTO user = new SysUserDTO();
        user.setId(id);
        user.setSysTenantVO(tenant);
        return user;
    }

    /**
     * The tenant id is ownerId times ten, so tenant(9L, ...) has id 90 and owner user 9. Comparing
     * a user's id with sysUserId is what tells an owner from a member in these tests.
     */
    private static SysTenantDTO tenant(Long ownerId, TenantType type) {
        SysTenantDTO tenant = new SysTenantDTO();
        tenant.setId(ownerId * 10);
        tenant.setSysUserId(ownerId);
        tenant.setType(type);
        return tenant;
    }
}
