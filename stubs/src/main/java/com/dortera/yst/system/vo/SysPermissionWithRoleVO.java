// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.vo;

import java.io.Serializable;

/**
 * 权限与角色
 */
public class SysPermissionWithRoleVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
