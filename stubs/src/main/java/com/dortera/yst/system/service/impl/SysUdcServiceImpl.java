// Stand-in for the maker's system module (com.dortera.yst.system): not the real service.
// It serves UDC rows from the sys_udc table (db/sys_udc.sql) over Dubbo.
package com.dortera.yst.system.service.impl;

import com.dortera.yst.system.service.SysUdcService;
import com.dortera.yst.system.vo.SysUdcComboVO;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * UDC 服务：按领域、UDC 编码查 sys_udc 表
 */
@DubboService
public class SysUdcServiceImpl implements SysUdcService {

    private static final String SELECT = "select domain_code, udc_code, udc_val, val_desc, parent_udc_val from sys_udc ";

    private static final String BY_UDC = SELECT + "where domain_code = :domain and udc_code = :udc ";

    private static final String ORDER = " order by domain_code, udc_code, udc_val";

    private static final BeanPropertyRowMapper<SysUdcComboVO> MAPPER = new BeanPropertyRowMapper<>(SysUdcComboVO.class);

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public SysUdcServiceImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<SysUdcComboVO> listCodeCombosValLike(String domain, String udc, String valDesc) {
        return query(BY_UDC + "and val_desc like :like", domain, udc, valDesc);
    }

    @Override
    public List<SysUdcComboVO> listSubCodeLike(String domain, String udcCode, String udc) {
        return query(BY_UDC + "and parent_udc_val like :like", domain, udcCode, udc);
    }

    @Override
    public List<SysUdcComboVO> listCodeLike(String domain, String udcCode, String udc) {
        return query(BY_UDC + "and udc_val like :like", domain, udcCode, udc);
    }

    @Override
    public List<SysUdcComboVO> listCodeCombos(String domain, String udc) {
        return query(BY_UDC, domain, udc, null);
    }

    @Override
    public Map<String, String> getCodeMap(String domain, String udc) {
        Map<String, String> codeMap = new LinkedHashMap<>();
        listCodeCombos(domain, udc).forEach(combo -> codeMap.put(combo.getUdcVal(), combo.getValDesc()));
        return codeMap;
    }

    /**
     * key 为 领域:UDC编码:值
     */
    @Override
    public Map<String, String> getCodeMapAll() {
        Map<String, String> codeMap = new LinkedHashMap<>();
        jdbcTemplate.query(SELECT + ORDER, MAPPER).forEach(combo -> codeMap.put(
                combo.getDomainCode() + ":" + combo.getUdcCode() + ":" + combo.getUdcVal(), combo.getValDesc()));
        return codeMap;
    }

    @Override
    public List<SysUdcComboVO> findByUdcValues(List<String> udc) {
        if (udc == null || udc.isEmpty()) {
            return Collections.emptyList();
        }
        return jdbcTemplate.query(SELECT + "where udc_val in (:values)" + ORDER, Map.of("values", udc), MAPPER);
    }

    private List<SysUdcComboVO> query(String sql, String domain, String udc, String like) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("domain", domain);
        params.put("udc", udc);
        params.put("like", "%" + like + "%");
        return jdbcTemplate.query(sql + ORDER, params, MAPPER);
    }
}
