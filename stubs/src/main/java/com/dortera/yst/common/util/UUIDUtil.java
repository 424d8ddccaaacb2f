// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.util;

import java.util.UUID;

public class UUIDUtil {

    private UUIDUtil() {
    }

    /**
     * 不带横线的 UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
