// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.util;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 工具，基于 RedisTemplate&lt;Object, Object&gt;
 */
@Component
public class RedisUtils {

    private final RedisTemplate<Object, Object> redisTemplate;

    @Value("${spring.application.name:}")
    private String applicationName;

    public RedisUtils(RedisTemplate<Object, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void set(String key, Object value, long time, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, time, unit);
    }

    public void del(String... keys) {
        redisTemplate.delete(Arrays.asList(keys));
    }

    /**
     * 剩余有效期（秒）
     */
    public long getExpire(String key) {
        return getExpire(key, TimeUnit.SECONDS);
    }

    public long getExpire(String key, TimeUnit unit) {
        Long expire = redisTemplate.getExpire(key, unit);
        return expire == null ? -2 : expire;
    }

    public boolean expire(String key, long time, TimeUnit unit) {
        return Boolean.TRUE.equals(redisTemplate.expire(key, time, unit));
    }

    /**
     * 给定前缀，为 null 时取应用名
     */
    public String createDefaultRedisKeyPrefix(String prefix) {
        return prefix != null ? prefix : applicationName;
    }
}
