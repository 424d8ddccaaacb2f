/*
 * Exposes one QueryDSL JPAQueryFactory bean built on the injected EntityManager, for type-safe JPA
 * queries.
 */
package com.dortera.yst.core.config.datasource.hibernate;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class QueryDSLConfig {

    @Bean
    public JPAQueryFactory jpaQueryFactory(EntityManager em) {
        return new JPAQueryFactory(em);
    }
}
