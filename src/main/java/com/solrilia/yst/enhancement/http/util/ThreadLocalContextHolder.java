/*
 * Keeps a per-thread key/value map that is created lazily on first access. clear removes the map,
 * so a pooled thread starts empty next time.
 */
package com.solrilia.yst.enhancement.http.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程内的上下文键值
 */
public class ThreadLocalContextHolder {

    private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    private ThreadLocalContextHolder() {
    }

    public static void put(String key, Object value) {
        CONTEXT.get().put(key, value);
    }

    public static <T> T get(String key, Class<T> type) {
        // A missing key gives null, and a value of another type throws ClassCastException.
        return type.cast(CONTEXT.get().get(key));
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
