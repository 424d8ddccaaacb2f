/*
 * Integration tests that run LoginLimitService against Redis. They cover the failed-login counter
 * and lock, the remaining lock time, login-status tokens with their TTL, and password expiry
 * derived from a stored last-update time. Each test instance uses a random login id, so keys never
 * clash between tests or runs. RedisUtils writes and deletes keys directly to set up states such
 * as an old password update time.
 */
package com.dortera.yst.core.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dortera.yst.TestApp;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.exception.YstAccountLockException;
import com.dortera.yst.core.security.component.LoginLimitService;
import com.dortera.yst.system.vo.SysUserDTO;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class LoginLimitServiceTest {

    @Autowired
    private LoginLimitService loginLimitService;

    @Autowired
    private RedisUtils redisUtils;

    private final String loginId = "user-" + UUID.randomUUID();

    @Test
    void accountLocksAfterConfiguredFailuresAndSuccessClearsIt() {
        // Each failure returns the new count as a string, "1" through "4". After four failures,
        // login is still allowed and the unlock time is -2, the Redis TTL for a key that does not
        // exist.
        for (int i = 1; i < 5; i++) {
            assertThat(loginLimitService.afterLoginFail(loginId)).isEqualTo(String.valueOf(i));
        }
        assertThat(loginLimitService.validBeforeLogin(loginId, "web")).isTrue();
        assertThat(loginLimitService.getUserUnlockTime(loginId, null)).isEqualTo(-2);

        // The fifth failure locks the account. Validation then throws a one-hour lock message, and
        // between 58 and 60 minutes remain.
        loginLimitService.afterLoginFail(loginId);

        assertThatThrownBy(() -> loginLimitService.validBeforeLogin(loginId, "web"))
                .isInstanceOf(YstAccountLockException.class).hasMessageContaining("1小时后重试");
        assertThat(loginLimitService.getUserUnlockTime(loginId, TimeUnit.MINUTES)).isBetween(58L, 60L);

        DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken("token-1");
        // A successful login resets the error counter to zero and records the login status for the
        // "web" platform.
        loginLimitService.afterLoginSuccess(loginId, "web", token);

        assertThat(loginLimitService.getErrorTimesByUserId(loginId)).isZero();
        assertThat(loginLimitService.isHadLogin(loginId, "web")).isTrue();
    }

    @Test
    void concurrentFailuresEachCount() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        // Forty failures are spread over eight threads. A final count of exactly 40 shows that no
        // increment was lost to concurrent updates.
        List<Callable<String>> failures = Collections.nCopies(40, () -> loginLimitService.afterLoginFail(loginId));
        for (Future<String> failure : pool.invokeAll(failures)) {
            failure.get();
        }
        pool.shutdown();

        assertThat(loginLimitService.getErrorTimesByUserId(loginId)).isEqualTo(40);
    }

    @Test
    void passwordExpiryStatusFollowsLastUpdateTime() {
        SysUserDTO user = new SysUserDTO();
        user.setUsername(loginId);

        // A password updated just now leaves 180 days. With an update 175 days ago, 180 - 175 = 5
        // days are left, and the status is Expiring.
        loginLimitService.afterUserUpdatePassword(loginId);
        assertStatus(user, "Not_Expired", 180L);

        setLastUpdate(LocalDateTime.now().minusDays(175));
        assertStatus(user, "Expiring", 5L);

        setLastUpdate(LocalDateTime.now().plusDays(3));
        assertStatus(user, "Not_Expired", 178L);

        // With no stored update time, the status is Expired with 0 days left.
        redisUtils.del(lastUpdateKey());
        assertStatus(user, "Expired", 0L);
    }

    @Test
    void loginStatusTokenIsStoredWithTtlAndRepeatLoginClearsIt() {
        // The platform " app " is stored under the same key as "app", so the key is built from the
        // trimmed value. The 120-second TTL reads back as between 110 and 120.
        loginLimitService.saveToken2Redis(loginId, " app ", "token-2", 120);
        String key = loginLimitService.getUserAccountLoginStatusRedisKey(loginId, "app");
        assertThat(redisUtils.get(key)).isEqualTo("token-2");
        assertThat(redisUtils.getExpire(key)).isBetween(110L, 120L);
        assertThat(loginLimitService.isHadLogin(loginId, "app")).isTrue();

        // Handling a repeat login removes the stored status, so isHadLogin turns false.
        loginLimitService.handleRepeatLoginRedisKey(loginId, "app");
        assertThat(loginLimitService.isHadLogin(loginId, "app")).isFalse();

        // A null platform, empty token and null TTL are expected to store the value "Already
        // login" under the default key with a TTL of one hour, 3600 seconds.
        loginLimitService.saveToken2Redis(loginId, null, "", null);
        String defaultKey = loginLimitService.getUserAccountLoginStatusRedisKey(loginId, null);
        assertThat(redisUtils.get(defaultKey)).isEqualTo("Already login");
        assertThat(redisUtils.getExpire(defaultKey)).isBetween(3590L, 3600L);
    }

    private void assertStatus(SysUserDTO user, String status, Long daysLeft) {
        loginLimitService.handleUserNeedUpdatePasswordOrNot(user);
        assertThat(user.getPasswordExpiredStatus()).isEqualTo(status);
        assertThat(user.getWillExpiredLifeDays()).isEqualTo(daysLeft);
    }

    private void setLastUpdate(LocalDateTime time) {
        redisUtils.set(lastUpdateKey(), time, 1, TimeUnit.HOURS);
    }

    private String lastUpdateKey() {
        // The test builds the key itself and must match the key the service reads, which here
        // starts with the application name yst-test.
        return "yst-test:LAST_UPDATE_PASSWORD_TIME:" + loginId;
    }
}
