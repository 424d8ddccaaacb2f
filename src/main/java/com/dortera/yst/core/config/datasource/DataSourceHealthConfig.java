/*
 * Replaces Boot's actuator data source health auto-configuration by overriding the factory method
 * that the parent calls for each DataSource bean to build its indicator. Routing sources get a
 * fixed indicator; all others keep Boot's standard one with an explicit query.
 */
package com.dortera.yst.core.config.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.autoconfigure.jdbc.DataSourceHealthContributorAutoConfiguration;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.jdbc.DataSourceHealthIndicator;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @hidden 路由数据源返回 unknown 状态，其余数据源使用 select 1 检查
 */
@Configuration
public class DataSourceHealthConfig extends DataSourceHealthContributorAutoConfiguration {

    /**
     * Boot supplies all DataSource beans keyed by bean name, plus the pool metadata providers; the
     * parent builds the health contributors from these.
     */
    public DataSourceHealthConfig(Map<String, DataSource> dataSources, ObjectProvider<DataSourcePoolMetadataProvider> metadataProviders) {
        super(dataSources, metadataProviders);
    }

    @Override
    protected AbstractHealthIndicator createIndicator(DataSource source) {
        if (source instanceof AbstractRoutingDataSource) {
            RoutingDataSourceHealthIndicator routingDataSourceHealthIndicator = new RoutingDataSourceHealthIndicator();
            routingDataSourceHealthIndicator.health();
            return routingDataSourceHealthIndicator;
        }
        // The cast holds because the parent builds a DataSourceHealthIndicator for a plain source.
        // setQuery then makes the check run select 1 instead of a connection validity check.
        DataSourceHealthIndicator indicator = (DataSourceHealthIndicator) super.createIndicator(source);
        indicator.setQuery("select 1");
        return indicator;
    }

    /**
     * Reports UNKNOWN without opening any connection, so a routing source adds a routing=true
     * detail rather than a database result.
     */
    static class RoutingDataSourceHealthIndicator extends AbstractHealthIndicator {
        @Override
        protected void doHealthCheck(Health.Builder builder) throws Exception {
            builder.unknown().withDetail("routing", true);
        }
    }
}
