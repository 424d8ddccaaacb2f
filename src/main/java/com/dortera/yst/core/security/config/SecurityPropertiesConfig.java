package com.dortera.yst.core.security.config;

import com.dortera.yst.core.config.properties.IdProperties;
import com.dortera.yst.core.security.config.properties.DorteraServiceProperties;
import com.dortera.yst.core.security.config.properties.LoginProperties;
import com.dortera.yst.core.security.config.properties.OAuth2Properties;
import com.dortera.yst.core.security.config.properties.OauthPasswordProperties;
import com.dortera.yst.core.security.config.properties.OauthTokenProperties;
import com.dortera.yst.core.security.config.properties.SpecialAccountProperties;
import com.dortera.yst.core.security.jwt.JwtProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 启用安全相关配置属性
 */
@Configuration
@EnableConfigurationProperties({LoginProperties.class, OAuth2Properties.class, OauthPasswordProperties.class,
        OauthTokenProperties.class, SpecialAccountProperties.class, DorteraServiceProperties.class,
        JwtProperties.class, IdProperties.class})
public class SecurityPropertiesConfig {
}
