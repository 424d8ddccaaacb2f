/*
 * Token services that validate an access token the way DefaultTokenServices does, then extend its
 * life when it is close to expiry. loadAuthentication reads the token from the TokenStore and
 * rejects it if missing or expired; an expired token is removed first. It then checks that the
 * token's authentication and client still exist. It then calls renewIfNearExpiry, which writes a
 * later expiry back to the store. Both thresholds come from OAuth2Properties, with 5 minutes and
 * 3600 seconds used when that bean is absent.
 */
package com.dortera.yst.core.security.component;

import com.dortera.yst.core.security.config.properties.OAuth2Properties;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;

public class CustomDefaultTokenServices extends DefaultTokenServices {

    private static final Logger log = LoggerFactory.getLogger(CustomDefaultTokenServices.class);

    /**
     * Local copies are kept because loadAuthentication needs the store and client service, and
     * each setter also forwards its argument to the superclass.
     */
    private TokenStore tokenStore;
    private ClientDetailsService clientDetailsService;
    private OAuth2Properties oAuth2Properties;

    @Autowired
    public void setoAuth2Properties(OAuth2Properties oAuth2Properties) {
        this.oAuth2Properties = oAuth2Properties;
    }

    @Override
    public void setTokenStore(TokenStore tokenStore) {
        super.setTokenStore(tokenStore);
        this.tokenStore = tokenStore;
    }

    @Override
    public void setClientDetailsService(ClientDetailsService clientDetailsService) {
        super.setClientDetailsService(clientDetailsService);
        this.clientDetailsService = clientDetailsService;
    }

    /**
     * A token that passes every check is renewed as a side effect, so each successful
     * authentication near expiry slides the expiry forward.
     */
    public OAuth2Authentication loadAuthentication(String accessTokenValue)
        throws AuthenticationException, InvalidTokenException {
        OAuth2AccessToken accessToken = this.tokenStore.readAccessToken(accessTokenValue);
        if (accessToken == null) {
            throw new InvalidTokenException("Invalid access token: " + accessTokenValue);
        } else if (accessToken.isExpired()) {
            // Removal happens before the throw, so a second request with the same expired value
            // fails as "Invalid" rather than "expired".
            this.tokenStore.removeAccessToken(accessToken);
            throw new InvalidTokenException("Access token expired: " + accessTokenValue);
        } else {
            OAuth2Authentication result = this.tokenStore.readAuthentication(accessToken);
            if (result == null) {
                throw new InvalidTokenException("Invalid access token: " + accessTokenValue);
            } else {
                // Client validation is skipped entirely when no ClientDetailsService was set.
                if (this.clientDetailsService != null) {
                    String clientId = result.getOAuth2Request().getClientId();
                    try {
                        this.clientDetailsService.loadClientByClientId(clientId);
                    } catch (ClientRegistrationException e) {
                        throw new InvalidTokenException("Client not valid: " + clientId, e);
                    }
                }

                // This value is a number of minutes of remaining life, compared against the
                // token's minutes left.
                int overtime = oAuth2Properties != null ? oAuth2Properties.getSetOvertime() : 5;

                // 临近过期时自动续期
                renewIfNearExpiry(accessToken, result, overtime);

                return result;
            }
        }
    }

    /**
     * Renews when the minutes left are at or below the threshold. The new expiry is now plus
     * tokenOvertime seconds. Example: 7200 gives 2h and 1800 gives 30m.
     */
    private void renewIfNearExpiry(OAuth2AccessToken accessToken,
            OAuth2Authentication result,
            long threshold) {

        Date expiration = accessToken.getExpiration();
        Instant instant = expiration.toInstant();
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zonedDateTime = instant.atZone(zoneId);

        LocalDateTime now = LocalDateTime.now(zoneId);
        // toMinutes truncates. For example, expiry 12:05:50 with now 12:00:00 gives 5, which still
        // renews at threshold 5. The token is known not to be expired here, so the value is not
        // negative.
        long difMinutes = Duration.between(now, zonedDateTime).toMinutes();

        log.info("token时间是：" + zonedDateTime + "now时间是：" + now);

        if (difMinutes <= threshold) {

            // Example: with the default 3600, a token renewed at 12:01 gets expiry 13:01.
            int seconds = oAuth2Properties != null ? oAuth2Properties.getTokenOvertime() : 3600;

            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, seconds);
            Date effectivetime = cal.getTime();

            // The cast requires the store to return DefaultOAuth2AccessToken instances. Storing
            // again is what makes the new expiry visible to later reads.
            DefaultOAuth2AccessToken token = (DefaultOAuth2AccessToken) accessToken;
            token.setExpiration(effectivetime);
            tokenStore.storeAccessToken(token, result);
        }

    }


}
