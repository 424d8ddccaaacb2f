// Stand-in for the maker's system module (com.dortera.yst.system): not the real class.
package com.dortera.yst.system.service;

import com.dortera.yst.system.vo.SysUdcComboVO;

import java.util.List;
import java.util.Map;

/**
 * 远程 UDC 服务
 */
public interface SysUdcService {

    List<SysUdcComboVO> listCodeCombosValLike(String domain, String udc, String valDesc);

    List<SysUdcComboVO> listSubCodeLike(String domain, String udcCode, String udc);

    List<SysUdcComboVO> listCodeLike(String domain, String udcCode, String udc);

    List<SysUdcComboVO> listCodeCombos(String domain, String udc);

    Map<String, String> getCodeMap(String domain, String udc);

    Map<String, String> getCodeMapAll();

    List<SysUdcComboVO> findByUdcValues(List<String> udc);
}
