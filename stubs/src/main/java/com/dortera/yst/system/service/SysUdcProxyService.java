// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.service;

/**
 * UDC 转义
 */
public interface SysUdcProxyService {

    /**
     * 填充结果中 UDC 字段的 xxxName
     */
    Object translate(Object result);
}
