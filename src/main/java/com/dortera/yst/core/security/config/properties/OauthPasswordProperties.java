/*
 * Holds password-policy settings that Spring Boot binds from configuration: an RSA switch,
 * failed-attempt lockout limits, password-aging limits, and a fallback last-change time. Lombok
 * generates the setters that binding uses. The Swagger annotations only document the fields.
 */
package com.dortera.yst.core.security.config.properties;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * Bound from properties under dortera.security.password; each field's initializer is the value
 * used when that property is not set.
 */
@Data
@ApiModel(value = "密码验证配置信息")
@ConfigurationProperties(prefix = "dortera.security.password")
public class OauthPasswordProperties {

    @ApiModelProperty(value = "是否开启RSA加解密", notes = "默认不开启")
    private Boolean isOpenRsa = false;

    /**
     * Count of failed password entries allowed, five by default.
     */
    @ApiModelProperty(value = "最大允许密码错误的次数")
    private Integer lockAccountWhenErrorTimes = 5;

    @ApiModelProperty(value = "密码错误次数超限后，账号锁定的时长(默认小时)")
    private Integer lockAccountMinutes = 60;

    /**
     * Defaults to 60. With the defaults, five failures within this watch window trigger a lock
     * lasting lockAccountMinutes, also 60.
     */
    @ApiModelProperty(value = "监控密码输入错误次数的监控期间(默认小时)")
    private Integer watchErrorTimesDurationMinutes = 60;

    @ApiModelProperty(value = "密码即将过期其他几天开始提醒")
    private Integer tipsExpireInfoBeforeDays = 7;

    /**
     * With the defaults, reminders start 7 days before this 180-day limit, that is, from day 173
     * after the last change.
     */
    @ApiModelProperty(value = "密码允许不修改的最长天数")
    private Integer mustUpdatePasswordAfterDays = 180;

    /**
     * Used as the last change time when none is recorded. The three format annotations make
     * fastjson, Spring data binding and Jackson all use yyyy-MM-dd HH:mm:ss, and Jackson's pattern
     * also carries GMT+8.
     */
    @ApiModelProperty(value = "如果没有上次密码的修改时间，则默认为2023-04-20T00:00:00")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime unifiedTimeIsMmissingLastUpdateTime = LocalDateTime.parse("2023-04-20T00:00:00");
}
