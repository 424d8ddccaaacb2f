/*
 * Switches the selected data source around methods carrying TargetDataSource. Before such a method
 * runs, it makes sure a Hikari pool built from the dortera.dynamic-datasource settings is
 * registered in DynamicDataSource's shared map under the annotation's name, and then it selects
 * that name. After the method returns or throws, it clears the selection. Order(-1) places it
 * ahead of aspects with higher order values.
 */
package com.dortera.yst.core.dynamic.datasource;

import com.dortera.yst.common.config.dynamic.datasource.DynamicDataSource;
import com.dortera.yst.common.config.dynamic.datasource.TargetDataSource;
import com.dortera.yst.system.develop.vo.SysDatabaseSourceVO;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.SQLException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 动态数据源拦截类
 */

@Aspect
@Order(-1)
@Component
public class DynamicDataSourceAspect {

    private final static Logger log = LoggerFactory.getLogger(DynamicDataSourceAspect.class);

    /**
     * Every annotation name gets a pool on this same URL, username and password, so the names
     * differ only as map keys.
     */
    @Value("${dortera.dynamic-datasource.url:jdbc:mysql://db-host.example:3306/yst_yd_system?useUnicode=true&characterEncoding=utf8&tinyInt1isBit=false&serverTimezone=Asia/Shanghai}")
    private String jdbcUrl;

    @Value("${dortera.dynamic-datasource.username:}")
    private String username;

    @Value("${dortera.dynamic-datasource.password:}")
    private String password;

    /**
     * The pointcut binds the annotation instance to the parameter, which makes its name() readable
     * here. The class of the intercepted target decides which branch below runs.
     */
    @Before("@annotation(targetDataSource)")
    public void changeDataSource(JoinPoint joinPoint, TargetDataSource targetDataSource) throws SQLException {
        Object target = joinPoint.getTarget();
        if (target instanceof SysDatabaseSourceVO) {
            SysDatabaseSourceVO sysDatabaseSourceVO = (SysDatabaseSourceVO) target;
            HikariDataSource dataSource = new HikariDataSource();
            dataSource.setJdbcUrl(jdbcUrl);
            dataSource.setUsername(username);
            dataSource.setPassword(password);
            // The first call registers its pool under the annotation's name, unless a source is
            // there already; later calls reuse it (their unused source never opens a pool), then
            // select that name.
            DynamicDataSource.dataSourcesMap.putIfAbsent(targetDataSource.name(), dataSource);
            DynamicDataSource.setDataSource(targetDataSource.name());
        } else {
            // For any other target the same steps run: register under the name if absent, then
            // select it.
            HikariDataSource dataSource = new HikariDataSource();
            dataSource.setJdbcUrl(jdbcUrl);
            dataSource.setUsername(username);
            dataSource.setPassword(password);
            DynamicDataSource.dataSourcesMap.putIfAbsent(targetDataSource.name(), dataSource);
            DynamicDataSource.setDataSource(targetDataSource.name());
        }
    }
    /**
     * This advice runs after both normal and exceptional exits, so the selection is reset either
     * way.
     */
    @After("@annotation(targetDataSource)")
    public void clearDataSource(JoinPoint joinPoint, TargetDataSource targetDataSource) {
        log.debug("清除数据源 " + targetDataSource.name() + " !");
        DynamicDataSource.clear();
    }
}
