/*
 * Caches the permission-with-role list from Redis in this instance, reloading it only when the
 * version stored under its own Redis key changes. Callers get whatever list is cached, which is
 * null until a load succeeds.
 */
package com.dortera.yst.core.security.component;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.system.vo.SysPermissionWithRoleVO;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 满足高并发的缓存服务.
 *
 */
@Service
public class PermissionWithRoleCacheService {
    private static final Logger log = LoggerFactory.getLogger(PermissionWithRoleCacheService.class);

    private final Lock lock = new ReentrantLock();

    private RedisUtils redisUtils;
    /**
     * Null until the first successful load, so any non-null Redis version then triggers a reload;
     * a null Redis version never does.
     */
    private volatile Long version;
    private volatile List<SysPermissionWithRoleVO> permissionWithRole;

    @Autowired
    public void setRedisUtils(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }

    public List<SysPermissionWithRoleVO> getPermissionWithRole() {

        Long newVersion = (Long)redisUtils.get("sys_all_permissions_roles_version");

        // 版本变化时刷新本地缓存，未抢到锁的线程直接返回旧数据
        if (needRefresh(newVersion) && lock.tryLock()) {
            try {

                permissionWithRole = (List<SysPermissionWithRoleVO>)redisUtils.get("sys_all_permissions_roles");
                // Updated only after the list read succeeds, so a failed read keeps the old
                // version and a later call retries.
                version = newVersion;

            } catch (Exception e) {
                log.error("Failed to acquire SysPermissionWithRoleVO data.", e);
            } finally {
                lock.unlock();
            }
        }

        return permissionWithRole;
    }

    private boolean needRefresh(Long newVersion) {
        return newVersion != null && !newVersion.equals(version);
    }
}
