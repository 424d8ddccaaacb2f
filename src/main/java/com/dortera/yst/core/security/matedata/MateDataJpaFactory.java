/*
 * Maps a field type name to its predicate handler; only the INT type has an entry.
 */
package com.dortera.yst.core.security.matedata;

import com.dortera.yst.core.enums.MateDateUdcFieldUdcTypeEnum;

import java.util.Map;

/**
 * 按字段类型取数据权限条件处理器
 */
public class MateDataJpaFactory {

    private static final Map<String, BaseMateDataJpaInterface> SERVICES =
            Map.of(MateDateUdcFieldUdcTypeEnum.INT.name(), new MateDataJpaTypeInteger());

    private MateDataJpaFactory() {
    }

    /**
     * 字段类型对应的处理器，没有时为 null
     */
    public static BaseMateDataJpaInterface getNameService(String fieldUdcType) {
        // The null guard matters because a Map.of map throws NullPointerException on get(null);
        // unknown names return null.
        return fieldUdcType == null ? null : SERVICES.get(fieldUdcType);
    }
}
