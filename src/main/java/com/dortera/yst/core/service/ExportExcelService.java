package com.dortera.yst.core.service;

/**
 * Excel 导出服务
 */
public interface ExportExcelService {
}
