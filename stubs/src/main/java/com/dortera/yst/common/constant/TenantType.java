// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.constant;

/**
 * 租户类型
 */
public enum TenantType {
    /**
     * 运营租户
     */
    OPERATION
}
