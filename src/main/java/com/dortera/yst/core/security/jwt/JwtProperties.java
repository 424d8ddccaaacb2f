/*
 * Binds the dortera.security.jwt.* settings that TokenProvider uses to sign tokens, fill their
 * claims and manage the Redis key of an online token.
 */
package com.dortera.yst.core.security.jwt;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * jwt属性配置信息
 **/
@ApiModel(value = "JWT属性配置信息")
@ConfigurationProperties(prefix = "dortera.security.jwt")
@Data
public class JwtProperties {

    @ApiModelProperty(value = "加密字段")
    private String secret;

    @ApiModelProperty(value = "Issuer")
    private String iss;

    /**
     * A configured string copied as-is into every token's iat claim; it is not the time the token
     * was issued.
     */
    @ApiModelProperty(value = "Issued At")
    private String iat;

    @ApiModelProperty(value = "Audience")
    private String aud;

    @ApiModelProperty(value = "Subject")
    private String sub;

    /**
     * Seconds: added to now for the token's exp, and added to the remaining Redis TTL when a token
     * is renewed.
     */
    @ApiModelProperty(value = "有效期（秒）")
    private Integer validThru;

    @ApiModelProperty(value = "Jwt Token在Header中的Attribute")
    private String headerAttr;

    @ApiModelProperty(value = "Jwt Token的认证前缀字符串")
    private String tokenStartWith;

    @ApiModelProperty(value = "在线令牌缓存的Key")
    private String onlineKey;

    /**
     * Seconds: renewal happens once the Redis TTL left on the online key is at most this value.
     */
    @ApiModelProperty(value = "令牌续期检查时间缓冲")
    private Integer renewalInterval;
}
