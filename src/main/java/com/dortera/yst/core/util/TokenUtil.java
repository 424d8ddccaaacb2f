/*
 * Removes an optional, case-insensitive "Bearer " prefix from a token and turns the remaining
 * value into user details through SecurityUtil.
 */
package com.dortera.yst.core.util;

import com.dortera.yst.core.security.util.SecurityUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenUtil {

    private static final Logger log = LoggerFactory.getLogger(TokenUtil.class);

    public static String eraseTokenPrefix(String token) {
        // The token must be longer than 7 characters, so a bare "Bearer " is returned unchanged. A
        // null token throws NullPointerException at length().
        if(token.length() > 7 && "bearer ".equalsIgnoreCase(token.substring(0, 7))) {
            return token.substring(7);
        } else {
            return token;
        }
    }

    public static GeneralUserDetails getUserIdFromToken(String token) {
        String tokenVal = TokenUtil.eraseTokenPrefix(token);
        return SecurityUtil.convertToken2User(tokenVal);
    }

}
