/*
 * Holds the gateway's token-check settings that Spring Boot binds from configuration. These are a
 * switch for expiry checking and lists of headers, paths and hosts that exempt requests from
 * verification or require it. Two static host lists split hosts that check whether a token has
 * changed from hosts that allow one account on several terminals. Binding goes through the Lombok
 * setters of instance fields, so those static lists keep their coded values whatever the
 * configuration says.
 */
package com.dortera.yst.core.security.config.properties;

import com.google.common.collect.Lists;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound under dortera.security.token. Lists start empty rather than null, so an unset property
 * leaves nothing whitelisted or blacklisted and callers can iterate directly.
 */
@Data
@ApiModel(value = "云时通Token配置信息")
@ConfigurationProperties(prefix = "dortera.security.token")
public class OauthTokenProperties {

    @ApiModelProperty(value = "是否开启gateWay网关验证token是否过期", notes = "默认开启")
    private Boolean isOpenExpirationVerification = true;

    /**
     * Header names whose presence lets a request skip token verification.
     */
    @ApiModelProperty(value = "http请求中含有特定HEAD的放行，即不做token验证", notes = "默认为空")
    private List<String> headerWhiteList = Lists.newArrayList();

    @ApiModelProperty(value = "对特定路径的http请求放行，即不做token验证", notes = "默认为空")
    private List<String> urlPathWhiteList = Lists.newArrayList();

    /**
     * Paths whose requests are intercepted and must pass token verification.
     */
    @ApiModelProperty(value = "对特定路径的http请求进行拦截，做token验证", notes = "默认为空")
    private List<String> urlPathBlackList = Lists.newArrayList();

    /**
     * Hosts whose requests must always be verified.
     */
    @ApiModelProperty(value = "对特定host的http请求必须验证", notes = "默认为空")
    private List<String> validHostList = Lists.newArrayList();

    @ApiModelProperty(value = "对特定来源host的http请求放行，即不做token验证", notes = "默认为空")
    private List<String> whiteHostList = Lists.newArrayList();


    /**
     * It is static and final, so configuration binding never changes it, and every instance shares
     * it. By its description, these hosts allow one login per account and check whether the token
     * has changed.
     */
    @ApiModelProperty(value = "云时通中台HOST列表", notes = "默认不支持一个账号多终端同时登录(需要校验token是否变更了)")
    public static final List<String> nrpHostList = Lists.newArrayList(
            "nrp.company.example",
            "nrp-dev.company.example",
            "nrp-test.company.example",
            "nrp-pd.company.example",
            "nrp-uat.company.example",
            "nrp-beta.company.example"
    );

    /**
     * By its description, these hosts allow several terminals per account, so the token-change
     * check is skipped, unlike the hosts in nrpHostList.
     */
    @ApiModelProperty(value = "供应商协同门户HOST列表", notes = "默认是支持一个账号多终端同时登录(不需要校验token)")
    public static final List<String> srmHostList = Lists.newArrayList(
            "srm.company.example",
            "srm-dev.company.example",
            "srm-test.company.example",
            "srm-pd.company.example",
            "srm-uat.company.example",
            "srm-beta.company.example"
    );

}
