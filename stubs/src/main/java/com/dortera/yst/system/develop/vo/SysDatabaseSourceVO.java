// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.develop.vo;

import java.io.Serializable;

/**
 * 数据源配置
 */
public class SysDatabaseSourceVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
