/*
 * Implements UdcService by passing every call unchanged to a remote SysUdcService reached through
 * Dubbo. Three lookups, listCodeCombos, getCodeMap and getCodeMapAll, are cached in the Spring
 * cache named udccodes. The like-searches, listing methods and findByUdcValues reach the remote
 * service on each call.
 */
package com.dortera.yst.core.udc.impl;

import com.dortera.yst.core.udc.UdcService;
import com.dortera.yst.system.service.SysUdcService;
import com.dortera.yst.system.vo.SysUdcComboVO;

import java.util.List;
import java.util.Map;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
public class UdcServiceImpl implements UdcService {
    /**
     * check = false lets this bean start even when no provider is reachable at startup, and each
     * remote call is bounded by the 9000 ms timeout.
     */
    @DubboReference(timeout = 9000, retries = -1, check = false)
    private SysUdcService sysUdcService;

    @Override
    public List<SysUdcComboVO> listCodeCombosValLike(String domain, String udc, String valDesc) {
        return sysUdcService.listCodeCombosValLike(domain, udc, valDesc);
    }

    @Override
    public List<SysUdcComboVO> listSubCodeLike(String domain, String udcCode, String udc) {
        return sysUdcService.listSubCodeLike(domain, udcCode, udc);
    }

    @Override
    public List<SysUdcComboVO> listCodeLike(String domain, String udcCode, String udc) {
        return sysUdcService.listCodeLike(domain, udcCode, udc);
    }

    /**
     * The key is built from the first two arguments, so listCodeCombos("d", "u") is cached under
     * codecombos-d-u, and the prefix keeps it apart from the code maps in the same cache.
     */
    @Cacheable(value = "udccodes", key = "'codecombos-' + #p0 + '-' + #p1")
    @Override
    public List<SysUdcComboVO> listCodeCombos(String domain, String udc) {
        return sysUdcService.listCodeCombos(domain, udc);
    }

    /**
     * The key always carries a dash after the domain, as in codemap-d-u, so it can never equal the
     * fixed codemap-all key below.
     */
    @Cacheable(value = "udccodes", key = "'codemap-' + #p0 + '-' + #p1" )
    @Override
    public Map<String, String> getCodeMap(String domain, String udc) {
        return sysUdcService.getCodeMap(domain, udc);
    }

    /**
     * A single fixed key means the whole map is fetched remotely once and then served from the
     * cache to every caller.
     */
    @Cacheable(value = "udccodes", key = "'codemap-all'")
    @Override
    public Map<String, String> getCodeMapAll() {
        return sysUdcService.getCodeMapAll();
    }

    @Override
    public List<SysUdcComboVO> findByUdcValues(List<String> udc) { return sysUdcService.findByUdcValues(udc); }

}
