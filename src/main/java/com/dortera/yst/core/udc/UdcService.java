/*
 * Declares UDC queries keyed by domain and code. List variants return SysUdcComboVO entries, map
 * variants return string-to-string pairs, and one lookup takes a list of values.
 */
package com.dortera.yst.core.udc;

import com.dortera.yst.system.vo.SysUdcComboVO;

import java.util.List;
import java.util.Map;

/**
 * UDC 服务
 */
public interface UdcService {

    List<SysUdcComboVO> listCodeCombosValLike(String domain, String udc, String valDesc);

    List<SysUdcComboVO> listSubCodeLike(String domain, String udcCode, String udc);

    List<SysUdcComboVO> listCodeLike(String domain, String udcCode, String udc);

    List<SysUdcComboVO> listCodeCombos(String domain, String udc);

    Map<String, String> getCodeMap(String domain, String udc);

    Map<String, String> getCodeMapAll();

    List<SysUdcComboVO> findByUdcValues(List<String> udc);
}
