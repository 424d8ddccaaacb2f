package com.dortera.yst.core.security.config.properties;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: 特殊账号集合
 */
@Data
@ConfigurationProperties(prefix = "dortera.special.account")
public class SpecialAccountProperties {
    //特殊账号
    Set<String> accountSet = new HashSet<>();
}
