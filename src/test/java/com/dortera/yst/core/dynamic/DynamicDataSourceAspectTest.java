/*
 * Checks that a repository method switched to another data source runs on the "report" entry of
 * DynamicDataSource.dataSourcesMap, a MySQL Hikari pool. Once the call returns, the routing source
 * is expected to resolve to the default pool again.
 */
package com.dortera.yst.core.dynamic;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.TestApp;
import com.dortera.yst.common.config.dynamic.datasource.DynamicDataSource;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class DynamicDataSourceAspectTest {

    @Autowired
    private TestApp.ReportRepository repository;

    @Autowired
    private DynamicDataSource routingDataSource;

    @Autowired
    private DataSource dataSource;

    @Test
    void targetDataSourceMethodRunsOnSwitchedKeyAndClearsAfter() throws Exception {
        DataSource inside = repository.currentTarget();

        assertThat(inside).isSameAs(DynamicDataSource.dataSourcesMap.get("report")).isNotSameAs(dataSource);
        assertThat(((HikariDataSource) inside).getJdbcUrl()).startsWith("jdbc:mysql:");
        // Outside the method, unwrapping the routing source gives the primary data source, which
        // shows the switched key was cleared. The second call shows that switching again reaches
        // the same report pool.
        assertThat(routingDataSource.unwrap(HikariDataSource.class)).isSameAs(dataSource);
        assertThat(repository.currentTarget()).isSameAs(inside);
    }
}
