/*
 * Dubbo attachment keys for the caller's user id and token.
 */
package com.dortera.yst.core.security.config.constant;

public interface DubboFilterConstant {

    String CURRENT_USER_ID = "current_user_id";

    String CURRENT_AUTH_TOKEN = "current_auth_token";
}
