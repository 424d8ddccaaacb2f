package com.dortera.yst;

import com.dortera.yst.common.config.dynamic.datasource.DynamicDataSource;

import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

/**
 * The application the tests start: it scans the library as an application does.
 */
@SpringBootApplication(scanBasePackages = {"com.dortera", "com.solrilia"})
@EnableDubbo(scanBasePackages = "com.dortera")
@EnableFeignClients(basePackages = "com.dortera.yst")
@EnableScheduling
public class TestApp {

    @Bean
    @Primary
    public DataSource dataSource(DataSourceProperties properties) {
        return properties.initializeDataSourceBuilder().build();
    }

    @Bean
    public DynamicDataSource routingDataSource(DataSource dataSource) {
        DynamicDataSource routing = new DynamicDataSource();
        routing.setTargetDataSources(new HashMap<>());
        routing.setDefaultTargetDataSource(dataSource);
        return routing;
    }

    @Bean
    public TokenStore tokenStore() {
        return new InMemoryTokenStore();
    }
}
