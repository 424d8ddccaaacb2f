// Stand-in for the maker's common module (com.dortera.yst.common): not the real class.
package com.dortera.yst.common.config.dynamic.datasource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 路由数据源：当前线程的 key 在 dataSourcesMap 中时用该数据源，否则用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    public static final Map<Object, Object> dataSourcesMap = new ConcurrentHashMap<>();

    private static final ThreadLocal<String> CURRENT_KEY = new ThreadLocal<>();

    public static void setDataSource(String key) {
        CURRENT_KEY.set(key);
    }

    public static void clear() {
        CURRENT_KEY.remove();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return CURRENT_KEY.get();
    }

    @Override
    protected DataSource determineTargetDataSource() {
        Object key = determineCurrentLookupKey();
        Object dataSource = key == null ? null : dataSourcesMap.get(key);
        return dataSource instanceof DataSource ? (DataSource) dataSource : super.determineTargetDataSource();
    }
}
