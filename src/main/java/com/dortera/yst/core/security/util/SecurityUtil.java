/*
 * Reads the current user and token from Spring Security's thread-bound context, or resolves a user
 * from a token through the TokenStore bean. Both user paths go through toUser, which returns a
 * user only when the principal is a GeneralUserDetails. Every method returns null instead of
 * throwing when nothing matches.
 */
package com.dortera.yst.core.security.util;

import com.dortera.yst.common.util.SpringContextHolder;
import com.dortera.yst.security.entity.GeneralUserDetails;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.token.TokenStore;

/**
 * 当前登录用户工具类
 */
public class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * 当前登录用户，未登录时为 null
     */
    public static GeneralUserDetails getUser() {
        return toUser(SecurityContextHolder.getContext().getAuthentication());
    }

    /**
     * 当前请求的 token，没有时为 null
     */
    public static String currentTokenValue() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return null;
        }
        // OAuth2 resource requests keep the bearer token in the authentication details. Otherwise
        // a String credential is taken as the token, and any other credential type gives null.
        if (authentication.getDetails() instanceof OAuth2AuthenticationDetails) {
            return ((OAuth2AuthenticationDetails) authentication.getDetails()).getTokenValue();
        }
        return authentication.getCredentials() instanceof String ? (String) authentication.getCredentials() : null;
    }

    /**
     * 通过 TokenStore 取 token 对应的用户，没有时为 null
     */
    public static GeneralUserDetails convertToken2User(String token) {
        // The TokenStore bean is fetched from the context on every call. If the store returns null
        // for the token, toUser maps that to null.
        OAuth2Authentication authentication = SpringContextHolder.getBean(TokenStore.class).readAuthentication(token);
        return toUser(authentication);
    }

    private static GeneralUserDetails toUser(Authentication authentication) {
        // An anonymous principal or any other principal type, such as a plain username string,
        // yields null rather than a cast error.
        if (authentication != null && authentication.getPrincipal() instanceof GeneralUserDetails) {
            return (GeneralUserDetails) authentication.getPrincipal();
        }
        return null;
    }
}
