/*
 * Checks that the permission-with-role cache reads its list from Redis again only when the version
 * key changes. The test writes a version and a list under two fixed keys, then reads through the
 * service and counts the entries. Each step relies on the cache state left by the step before it.
 */
package com.dortera.yst.core.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.security.component.PermissionWithRoleCacheService;
import com.dortera.yst.system.vo.SysPermissionWithRoleVO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class PermissionWithRoleCacheServiceTest {

    @Autowired
    private PermissionWithRoleCacheService cacheService;

    @Autowired
    private RedisUtils redisUtils;

    @Test
    void reloadsOnlyWhenRedisVersionChanges() {
        // nanoTime gives a version unlikely to match one left in Redis by an earlier run, so the
        // first read has to load.
        long version = System.nanoTime();
        publish(version, 1);
        assertThat(cacheService.getPermissionWithRole()).hasSize(1);

        // Same version with a new two-entry list, so the cached single entry must still come back.
        publish(version, 2);
        assertThat(cacheService.getPermissionWithRole()).hasSize(1);

        // Raising the version by one makes the service load the three-entry list.
        publish(version + 1, 3);
        assertThat(cacheService.getPermissionWithRole()).hasSize(3);

        // With the version key deleted, the service keeps its last list, and a new four-entry list
        // on its own does not cause a reload.
        redisUtils.del("sys_all_permissions_roles_version");
        publishList(4);
        assertThat(cacheService.getPermissionWithRole()).hasSize(3);
    }

    private void publish(long version, int size) {
        redisUtils.set("sys_all_permissions_roles_version", version, 1, TimeUnit.HOURS);
        publishList(size);
    }

    private void publishList(int size) {
        List<SysPermissionWithRoleVO> permissions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            permissions.add(new SysPermissionWithRoleVO());
        }
        redisUtils.set("sys_all_permissions_roles", permissions, 1, TimeUnit.HOURS);
    }
}
