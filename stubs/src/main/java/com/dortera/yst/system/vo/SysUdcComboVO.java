// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * UDC 值
 */
@Data
public class SysUdcComboVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String domainCode;

    private String udcCode;

    private String udcVal;

    private String valDesc;

    private String parentUdcVal;
}
