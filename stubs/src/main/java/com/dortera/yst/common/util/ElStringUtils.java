// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.util;

import cn.hutool.core.util.StrUtil;

public class ElStringUtils {

    private ElStringUtils() {
    }

    /**
     * 下划线转驼峰，如 order_no -> orderNo
     */
    public static String toCamelCase(String name) {
        return StrUtil.toCamelCase(name);
    }
}
