/*
 * Exercises the JWT provider and the OAuth2 token services against the Redis-backed token store.
 * The JWT tests create a token from an authentication, read it back, and check the authorities,
 * the credentials and the StdPayload details. The renewal tests seed keys with known TTLs and read
 * the TTLs after the check. The OAuth2 tests build a fresh CustomDefaultTokenServices over the
 * shared TokenStore and OAuth2Properties, store tokens with a chosen lifetime through storeToken,
 * and then load them. The overtime test changes the shared properties bean and restores it in
 * finally, so later tests see the configured value.
 */
package com.dortera.yst.core.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dortera.yst.TestApp;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.exception.BadJwtTokenException;
import com.dortera.yst.core.security.component.CustomDefaultTokenServices;
import com.dortera.yst.core.security.config.properties.OAuth2Properties;
import com.dortera.yst.core.security.jwt.StdPayload;
import com.dortera.yst.core.security.jwt.TokenProvider;
import com.dortera.yst.core.util.TokenUtil;
import com.dortera.yst.security.entity.GeneralUserDetails;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.NoSuchClientException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.TokenStore;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class TokenTest {

    @Autowired
    private TokenProvider tokenProvider;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private TokenStore tokenStore;

    @Autowired
    private OAuth2Properties oAuth2Properties;

    @Test
    void jwtRoundTripKeepsAuthorities() throws Exception {
        GeneralUserDetails user = TestApp.user(7L, "alice");
        String token = tokenProvider.createToken(new UsernamePasswordAuthenticationToken(user, null));

        Authentication auth = tokenProvider.retrieveAuthentication(token, user);

        // The fixture user's authority must survive the round trip exactly as ROLE_ADMIN.
        assertThat(auth.getAuthorities()).extracting(GrantedAuthority::getAuthority).containsExactly("ROLE_ADMIN");
        // The token becomes the credentials and is also expected to be written onto the user
        // object by retrieveAuthentication.
        assertThat(auth.getCredentials()).isEqualTo(token).isEqualTo(user.getToken());
        StdPayload payload = (StdPayload) auth.getDetails();
        assertThat(payload.getUserId()).isEqualTo(7L);
        assertThat(payload.getUsername()).isEqualTo("alice");
    }

    @Test
    void tamperedJwtIsRefused() throws Exception {
        GeneralUserDetails user = TestApp.user(7L, "alice");
        String token = tokenProvider.createToken(new UsernamePasswordAuthenticationToken(user, null));
        // Reversing only the signature segment leaves the header and payload intact, so only the
        // signature check can reject the token.
        String[] parts = token.split("\\.");
        String forged = parts[0] + "." + parts[1] + "." + new StringBuilder(parts[2]).reverse();

        assertThatThrownBy(() -> tokenProvider.retrieveAuthentication(forged, user)).isInstanceOf(BadJwtTokenException.class);
    }

    @Test
    void renewalExtendsOnlyNearExpiryOnlineTokens() {
        // The near key has 300 s left and the far key has 3000 s, and only the near one should be
        // extended.
        redisUtils.set("online-token:near", "u", 300, TimeUnit.SECONDS);
        redisUtils.set("online-token:far", "u", 3000, TimeUnit.SECONDS);

        tokenProvider.checkRenewal("near");
        tokenProvider.checkRenewal("far");

        // The near key's TTL lands at about 3900 s while the far key only ticks down from 3000, so
        // renewal applies below a threshold somewhere between 300 and 3000 s.
        assertThat(redisUtils.getExpire("online-token:near")).isBetween(3890L, 3900L);
        assertThat(redisUtils.getExpire("online-token:far")).isBetween(2990L, 3000L);
    }

    @Test
    void oauth2TokenNearExpiryIsRenewedByTokenOvertimeSeconds() {
        CustomDefaultTokenServices services = tokenServices();
        // Saved so the finally block can put the shared bean back as it was.
        int overtime = oAuth2Properties.getTokenOvertime();
        oAuth2Properties.setTokenOvertime(1800);
        try {
            // 60 s left falls inside the 1800 s overtime, while 7200 s does not.
            storeToken("near-expiry", 60);
            storeToken("far-from-expiry", 7200);

            services.loadAuthentication("near-expiry");
            services.loadAuthentication("far-from-expiry");

            // The near token's lifetime is reset to about the overtime, 1800 s, and not extended
            // by it, which would give about 1860; the far token only ticks down.
            assertThat(tokenStore.readAccessToken("near-expiry").getExpiresIn()).isBetween(1790, 1800);
            assertThat(tokenStore.readAccessToken("far-from-expiry").getExpiresIn()).isBetween(7190, 7200);
        } finally {
            oAuth2Properties.setTokenOvertime(overtime);
        }
    }

    @Test
    void expiredOrUnknownOauth2TokenIsInvalid() {
        CustomDefaultTokenServices services = tokenServices();
        // A negative lifetime stores a token that is already 10 s past its expiry.
        storeToken("expired", -10);

        assertThatThrownBy(() -> services.loadAuthentication("expired")).isInstanceOf(InvalidTokenException.class)
                .hasMessageContaining("expired");
        // Loading an expired token also removes it from the store.
        assertThat(tokenStore.readAccessToken("expired")).isNull();
        assertThatThrownBy(() -> services.loadAuthentication("unknown")).isInstanceOf(InvalidTokenException.class);
    }

    @Test
    void oauth2TokenOfUnknownClientIsInvalid() {
        CustomDefaultTokenServices services = tokenServices();
        storeToken("gone-client-token", 600);
        // The replacement client lookup always throws, so the stored token's client counts as
        // gone.
        services.setClientDetailsService(clientId -> {
            throw new NoSuchClientException("No client with requested id: " + clientId);
        });

        assertThatThrownBy(() -> services.loadAuthentication("gone-client-token")).isInstanceOf(InvalidTokenException.class)
                .hasMessageContaining("Client not valid");
    }

    @Test
    void tokenUtilErasesBearerPrefixAndFindsUser() {
        // The prefix is stripped when text follows it; a prefix with nothing after it, or no
        // prefix at all, is returned as given.
        assertThat(TokenUtil.eraseTokenPrefix("bearer abc")).isEqualTo("abc");
        assertThat(TokenUtil.eraseTokenPrefix("Bearer ")).isEqualTo("Bearer ");
        assertThat(TokenUtil.eraseTokenPrefix("abc")).isEqualTo("abc");

        storeToken("stored-token", 600);
        // storeToken always attaches the same fixture user, so a lookup by a stored token value
        // yields that username, and an unknown token yields null.
        assertThat(TokenUtil.getUserIdFromToken("Bearer stored-token").getUsername()).isEqualTo("bob");
        assertThat(TokenUtil.getUserIdFromToken("Bearer missing-token")).isNull();
    }

    /**
     * Each test gets its own instance, so replacing the client details service in one test cannot
     * leak into another.
     */
    private CustomDefaultTokenServices tokenServices() {
        CustomDefaultTokenServices services = new CustomDefaultTokenServices();
        services.setTokenStore(tokenStore);
        services.setoAuth2Properties(oAuth2Properties);
        return services;
    }

    /**
     * Stores an access token that expires expiresInSeconds from now, bound to a request from
     * client "client" with scope all and to a fixture user whose credentials are the token value.
     */
    private void storeToken(String value, int expiresInSeconds) {
        DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken(value);
        // The 1000L factor keeps the millisecond product in long arithmetic.
        token.setExpiration(new Date(System.currentTimeMillis() + expiresInSeconds * 1000L));
        OAuth2Request request = new OAuth2Request(Map.of(), "client", List.of(), true, Set.of("all"), Set.of(), null, Set.of(), Map.of());
        tokenStore.storeAccessToken(token, new OAuth2Authentication(request,
                new UsernamePasswordAuthenticationToken(TestApp.user(8L, "bob"), value, List.of())));
    }
}
