// Stand-in for the maker's context module (com.dortera.cloudt.context): not the real class.
package com.dortera.cloudt.context.redis;

import org.springframework.stereotype.Component;

/**
 * 租户相关的 Redis 包装
 */
@Component
public class RedisWrapper {
}
