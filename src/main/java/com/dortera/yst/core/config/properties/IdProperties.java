/*
 * Binds settings under com.dortera.cloudt.id to a nested Snowflake group. The group holds
 * data-center and worker identifiers, an auto-generation flag, a cache key prefix and two
 * durations, with defaults where they are given.
 */
package com.dortera.yst.core.config.properties;

import java.io.Serializable;
import java.time.Duration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "com.dortera.cloudt.id")
@Data
public class IdProperties implements Serializable {

    private static final long serialVersionUID = -7557278001465397598L;

    /**
     * The field is final and created eagerly, so binding fills in this existing object's fields
     * rather than replacing it.
     */
    private final Snowflake snowflake = new Snowflake();

    @Data
    public static class Snowflake implements Serializable {

        private static final long serialVersionUID = -4123202805590156989L;

        private String dataCenterName;

        private Boolean genAuto = true;

        private Long dataCenterId;

        private Long workerId;

        private String cachePrefix = "cloudt_snowflake";

        private Duration alive = Duration.ofHours(12);

        private Duration heartBeat = Duration.ofHours(4);

    }

}
