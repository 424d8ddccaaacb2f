package com.dortera.yst.core.security.config.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from dortera.service.single and stays null when not configured.
 */
@Data
@ConfigurationProperties(prefix = "dortera.service")
public class DorteraServiceProperties {
    /**
     * 单应用部署
     */
    Boolean single;
}
