/*
 * Adds the application name, host IP and pod name as common tags to each Micrometer registry
 * Spring Boot customizes, and registers a meter filter that removes the tag keyed app.name from
 * twelve thread.pool.* meters. The IP and pod name are looked up when the customizer runs, so a
 * later change of host address is not reflected in the tags.
 */
package com.solrilia.yst.enhancement.actuator.config;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;
import io.micrometer.core.instrument.config.MeterFilter;

import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ObjectUtils;

@Configuration
public class MetricsTagsConfig {

    /**
     * No default is given, so startup fails when spring.application.name is not set.
     */
    @Value("${spring.application.name}")
    private String applicationName;

    @Bean
    MeterRegistryCustomizer<MeterRegistry> metricsCommonTags() {
        return registry -> registry.config()
                .commonTags("app_name", applicationName)
                .commonTags("ip", getLocalIp())
                .commonTags("pod_name", getPodName());
    }

    @Bean
    MeterFilter meterFilter() {
        return new MeterFilter() {
            @Override
            public Meter.Id map(Meter.Id id) {
                // Only these exact names are rewritten; any other meter id is returned unchanged.
                if (id.getName().equals("thread.pool.queue.capacity") ||
                        id.getName().equals("thread.pool.wait.task.count") ||
                        id.getName().equals("thread.pool.current.size") ||
                        id.getName().equals("thread.pool.completed.task.count") ||
                        id.getName().equals("thread.pool.reject.count") ||
                        id.getName().equals("thread.pool.queue.remaining.capacity") ||
                        id.getName().equals("thread.pool.task.count") ||
                        id.getName().equals("thread.pool.maximum.size") ||
                        id.getName().equals("thread.pool.queue.size") ||
                        id.getName().equals("thread.pool.largest.size") ||
                        id.getName().equals("thread.pool.active.count") ||
                        id.getName().equals("thread.pool.core.size")) {
                    // Keeps every tag except the one keyed app.name, e.g. tags {app.name=x,
                    // pool=p} become {pool=p}.
                    List<Tag> tags = id.getTags().stream()
                            .filter((t) -> !"app.name".equals(t.getKey()))
                            .collect(Collectors.toList());
                    return id.replaceTags(tags);
                }
                return id;
            }
        };
    }

    private String getLocalIp() {
        try {
            // Any failure, such as an unresolvable local host name, yields the literal
            // UnknownHost, so the tag value is never null.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "UnknownHost";
        }
    }

    private String getPodName() {
        String podName = System.getenv("HOSTNAME");
        // Covers both an unset and an empty HOSTNAME variable.
        if (ObjectUtils.isEmpty(podName)) {
            return "UnknownPodName";
        }
        return podName;
    }
}
