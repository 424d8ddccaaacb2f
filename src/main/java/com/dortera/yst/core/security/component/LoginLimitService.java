/*
 * Tracks failed logins, account locks and per-client login status in Redis. Each key is a shared
 * prefix, a fixed segment and the login id (plus client id for login status). validBeforeLogin
 * rejects a locked account or one whose failure count has reached the limit, then deletes any
 * existing login-status key. afterLoginFail raises the failure counter with a sliding TTL and sets
 * a lock flag at the limit. afterLoginSuccess stores the token as login status and clears the
 * counter and lock. Password update and reset clear the same keys and record a timestamp, which
 * handleUserNeedUpdatePasswordOrNot reads to set the user's password-expiry status.
 */
package com.dortera.yst.core.security.component;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.core.exception.YstAccountLockException;
import com.dortera.yst.core.security.config.properties.OauthPasswordProperties;
import com.dortera.yst.core.security.jwt.JwtProperties;
import com.dortera.yst.system.vo.SysUserDTO;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LoginLimitService {
    private static final Logger log = LoggerFactory.getLogger(LoginLimitService.class);

    private final RedisUtils redisUtils;
    private final OauthPasswordProperties oauthPasswordProperties;
    private final JwtProperties jwtProperties;


    /**
     * 登录前、获取token前 校验用户是否被锁定
     */
    public boolean validBeforeLogin(@NotNull String loginId, @NotNull String clientId) {
        log.info("op=start validBeforeLogin, loginId={},clientId={}", loginId, clientId);
        Assert.notBlank(loginId, "账号唯一标识(loginId)不能为空！");

        // 查询当前账号是否被锁定
        String userKey = getUserAccountLockStatusRedisKeyPrefix() + loginId;
        boolean exist = redisUtils.hasKey(userKey);
        // The lock key must both exist and hold exactly "lock" to count as locked.
        if (BooleanUtil.isTrue(exist) && "lock".equals(redisUtils.get(userKey))) {
            throw new YstAccountLockException(
                StrUtil.format("密码输入错误次数过多，账号已锁定，请联系管理员重置密码再登录或者使用正确密码{}小时后重试！",
                    TimeUnit.MINUTES.toHours(
                        oauthPasswordProperties.getLockAccountMinutes().intValue())));
        }

        // 查询当前账号的错误登录次数
        if (getErrorTimesByUserId(loginId) >= oauthPasswordProperties.getLockAccountWhenErrorTimes()) {
            // This catches an account whose counter has reached the limit even when no lock key is
            // present. For example, with a limit of 1, the first failure only writes "1" and sets
            // no lock.
            throw new YstAccountLockException(
                StrUtil.format("密码输入错误次数过多，账号已锁定，请联系管理员重置密码再登录或者使用正确密码{}小时后重试！",
                    TimeUnit.MINUTES.toHours(
                        oauthPasswordProperties.getLockAccountMinutes().intValue())));
        }

        // A null clientId becomes "", so it maps to the same key as an empty client id.
        handleRepeatLoginRedisKey(loginId, StrUtil.trimToEmpty(clientId));

        return Boolean.TRUE;
    }

    /**
     * Deletes the login-status key for this account and client if present. It returns TRUE whether
     * or not a key existed.
     */
    public Boolean handleRepeatLoginRedisKey(@NotNull String loginId, String clientId) {
        boolean exist = isHadLogin(loginId, clientId);
        if (exist) {
            // 清除重复登录key
            removeLoginStatusByUserId(loginId, clientId);
        } else {
            log.info("用户{}没有在token有效期内再次登录", loginId);
        }

        return Boolean.TRUE;
    }


    public boolean isHadLogin(String loginId, String clientId) {
        String loginStatusKey = getUserAccountLoginStatusRedisKey(loginId, clientId);
        return redisUtils.hasKey(loginStatusKey);
    }


    /**
     * 根据账号清除错误认证次数
     */
    private boolean removeErrorTimesByUserId(String loginId) {
        log.info("op=start removeErrorTimesByUserId, loginId={}", loginId);
        Assert.notBlank(loginId, "账号唯一标识(loginId)不能为空！");

        // 1、清除用户账号的错误次数
        String userErrorTimesKey = getUserErrorTimesRedisKeyPrefix() + loginId;
        redisUtils.del(userErrorTimesKey);

        // 2、清除用户账号的锁定标识
        String userLockAccountStatusKey = getUserAccountLockStatusRedisKeyPrefix() + loginId;
        redisUtils.del(userLockAccountStatusKey);

        return Boolean.TRUE;
    }

    /**
     * 根据账号清除登录状态
     */
    private boolean removeLoginStatusByUserId(String loginId, String clientId) {
        log.info("op=start removeLoginStatusByUserId, loginId={}", loginId);
        Assert.notBlank(loginId, "账号唯一标识(loginId)不能为空！");

        // 1、清除用户登录状态
        String loginStatusKey = getUserAccountLoginStatusRedisKey(loginId, clientId);
        redisUtils.del(loginStatusKey);
        return Boolean.TRUE;
    }


    /**
     * 根据账号查询几次认证错误
     */
    public Integer getErrorTimesByUserId(String loginId) {
        log.info("op=start getErrorTimesByUserId, loginId={}", loginId);
        Assert.notBlank(loginId, "账号唯一标识(loginId)不能为空！");

        // 1、查询用户账号的错误次数
        String userKey = getUserErrorTimesRedisKeyPrefix() + loginId;
        boolean exist = redisUtils.hasKey(userKey);
        if (exist) {
            String num = (String) redisUtils.get(userKey);
            if (NumberUtil.isNumber(num)) {
                return NumberUtil.parseInt(num);
            }
        }
        return 0;
    }


    /**
     * 查询账号最大可以错误认证次数
     */
    public Integer getMaxCanErrorTimesByUserId(String loginId) {
        // The loginId is not used. The same configured limit applies to every account, defaulting
        // to 5 when unset.
        return ObjectUtil.defaultIfNull(oauthPasswordProperties.getLockAccountWhenErrorTimes(), 5);
    }


    /**
     * 登录认证成功后调用
     */
    public boolean afterLoginSuccess(String loginId, String clientId, DefaultOAuth2AccessToken token) {
        // The token must be non-null. Its expiresIn becomes the TTL of the login-status key via
        // saveToken2Redis.
        log.info("op=start afterLoginSuccess, loginId={}", loginId);
        Assert.notBlank(loginId, "账号唯一标识(loginId)不能为空！");

        // 保存token到redis,
        saveToken2Redis(loginId, clientId, token.getValue(), token.getExpiresIn());

        // 清除错误次数
        return removeErrorTimesByUserId(loginId);
    }

    /**
     * 登录认证失败后调用
     * Synchronized, so that concurrent failures of one account each add one.
     */
    public synchronized String afterLoginFail(String loginId) {
        log.info("op=start afterLoginFail, loginId={}", loginId);
        Assert.notBlank(loginId, "账号唯一标识(loginId)不能为空！");

        String userErrorTimesKey = getUserErrorTimesRedisKeyPrefix() + loginId;
        String userAccountLockedKey = getUserAccountLockStatusRedisKeyPrefix() + loginId;
        boolean exist = redisUtils.hasKey(userErrorTimesKey);
        if (exist) {
            //1、redis 缓存中错误次数+1，并刷新redis 缓存key的有效期
            String num = (String) redisUtils.get(userErrorTimesKey);
            // Unlike getErrorTimesByUserId, a non-numeric stored value throws
            // NumberFormatException here.
            int errorTimes = Integer.parseInt(num) + 1;
            // Each failure resets the TTL, so failures keep adding up as long as no gap between
            // them exceeds the watch window.
            redisUtils.set(userErrorTimesKey, String.valueOf(errorTimes),
                oauthPasswordProperties.getWatchErrorTimesDurationMinutes().intValue(), TimeUnit.MINUTES);

            //2、判断错误次数是否达到最大值,达到最大错误次数，锁定账号
            if (ObjectUtil.compare(errorTimes, oauthPasswordProperties.getLockAccountWhenErrorTimes()) >= 0) {
                redisUtils.set(userAccountLockedKey, "lock",
                    oauthPasswordProperties.getLockAccountMinutes().intValue(), TimeUnit.MINUTES);
            }

        } else {
            //3、redis 不存在当前登录ID的错误记录,redis缓存中创建当前账号错误次数：1，存储到redis
            redisUtils.set(userErrorTimesKey, "1",
                oauthPasswordProperties.getWatchErrorTimesDurationMinutes().intValue(), TimeUnit.MINUTES);
        }

        // Returns the counter as stored, e.g. "1" after the first failure.
        return (String) redisUtils.get(userErrorTimesKey);
    }

    /**
     * 账号被锁状态，还需要等待多久解锁
     */
    public long getUserUnlockTime(String loginId, TimeUnit unit) {
        String userKey = getUserAccountLockStatusRedisKeyPrefix() + loginId;
        // A null unit means seconds. The result is the remaining TTL of the lock key.
        return redisUtils.getExpire(userKey, null == unit ? TimeUnit.SECONDS : unit);
    }


    private String getUserErrorTimesRedisKeyPrefix() {
        return redisUtils.createDefaultRedisKeyPrefix(null) + ":ACCOUNT_ERROR_TIMES:";
    }

    private String getUserAccountLockStatusRedisKeyPrefix() {
        return redisUtils.createDefaultRedisKeyPrefix(null) + ":ACCOUNT_LOCK_STATUS:";
    }

    public String getUserAccountLoginStatusRedisKeyPrefix() {
        return redisUtils.createDefaultRedisKeyPrefix(null) + ":ACCOUNT_LOGIN_STATUS:";
    }

    /**
     * Uses the same segment as the login-status prefix above, followed by the user name, ":" and
     * the trimmed client id.
     */
    public String getUserAccountLoginStatusRedisKey(String userName, String clientId) {
        return redisUtils.createDefaultRedisKeyPrefix(null) + ":ACCOUNT_LOGIN_STATUS:" + userName + ":" +
                StrUtil.trimToEmpty(clientId);
    }


    /**
     * 当前用户更新密码后调用
     */
    public boolean afterUserUpdatePassword(String userName) {

        // 1、清除用户错误认证次数,用户账号锁定状态
        removeErrorTimesByUserId(userName);

        // 2、redis 中更新当前用户密码更新时间
        String userLastUpdatePassword =
                redisUtils.createDefaultRedisKeyPrefix(null) + ":LAST_UPDATE_PASSWORD_TIME:" + userName;
        // The timestamp lives for 300 days. After that, the expiry check falls back to the unified
        // configured time.
        redisUtils.set(userLastUpdatePassword, LocalDateTime.now(), 300L, TimeUnit.DAYS);

        return Boolean.TRUE;
    }

    /**
     * 当前用户重置密码后调用
     */
    public boolean afterUserResetPassword(String userName) {

        // 1、清除用户错误认证次数,用户账号锁定状态
        removeErrorTimesByUserId(userName);

        // 2、redis 中更新当前用户密码更新时间
        String userLastUpdatePassword =
                redisUtils.createDefaultRedisKeyPrefix(null) + ":LAST_UPDATE_PASSWORD_TIME:" + userName;
        redisUtils.set(userLastUpdatePassword, LocalDateTime.now(), 300L, TimeUnit.DAYS);

        return Boolean.TRUE;
    }

    /**
     * 判断用户是密码是否需要修改以及剩余生命有效期
     */
    public boolean handleUserNeedUpdatePasswordOrNot(SysUserDTO u) {
        log.info(" nacos的配置文件值为={}", JSON.toJSONString(oauthPasswordProperties));
        // 用户名
        String userName = u.getUsername();
        // 用户上次更新密码时间 (缺失时取统一配置时间)
        String userLastUpdatePasswordKey =
                redisUtils.createDefaultRedisKeyPrefix(null) + ":LAST_UPDATE_PASSWORD_TIME:" + userName;
        // The Redis value is cast to LocalDateTime, so it must have been stored as one, as the two
        // password methods do.
        LocalDateTime userLastUpdatePasswordTime = ObjectUtil.defaultIfNull(
                (LocalDateTime) redisUtils.get(userLastUpdatePasswordKey),
                oauthPasswordProperties.getUnifiedTimeIsMmissingLastUpdateTime());
        // 密码生命有效期周期
        Integer maxEffectiveDays = oauthPasswordProperties.getMustUpdatePasswordAfterDays();
        // 密码过期前多少天才开始提示
        Integer tipsExpireInfoBeforeDays = oauthPasswordProperties.getTipsExpireInfoBeforeDays();

        // 计算当前时间距离上次更新时间经过了多少个日子
        long betweenDays = LocalDateTimeUtil.between(userLastUpdatePasswordTime, LocalDateTime.now(),
                ChronoUnit.DAYS);
        // betweenDays counts whole days, truncated.
        log.info(
                " {}用户计算的userLastUpdatePasswordTime={},maxEffectiveDays={},tipsExpireInfoBeforeDays={},betweenDays={}",
                userName, userLastUpdatePasswordTime, maxEffectiveDays, tipsExpireInfoBeforeDays, betweenDays);
        // 当前时间距离上次更新时间日子数得出生命有效期剩余多少天，多少天过期，超过生命周期就是Expired 未过期就是：Not_Expired ;在过期提示周期内，临期：Expiring
        if (betweenDays >= maxEffectiveDays) {
            // Example with max 90 and tips 7: 90 or more days gives Expired with 0 left; 83 to 89
            // gives Expiring, e.g. 85 leaves 5; fewer than 83 gives Not_Expired, e.g. 10 leaves
            // 80. A last-update time 3 days in the future gives -3, so 90 - 3 = 87 days left.
            u.setPasswordExpiredStatus("Expired");
            u.setWillExpiredLifeDays(0L);
        } else if ((maxEffectiveDays - tipsExpireInfoBeforeDays) <= betweenDays && betweenDays < maxEffectiveDays) {
            u.setPasswordExpiredStatus("Expiring");
            u.setWillExpiredLifeDays(maxEffectiveDays - betweenDays);
        } else {
            u.setPasswordExpiredStatus("Not_Expired");
            u.setWillExpiredLifeDays(maxEffectiveDays - Math.abs(betweenDays));
        }
        return Boolean.TRUE;
    }

    /**
     * 保存token到redis中
     * @param loginId loginId
     * @param token 生成的token
     * @param seconds token 有效时间(秒)
     */
    public boolean saveToken2Redis(String loginId, String clientId, String token, Integer seconds) {
        // A blank token is stored as "Already login". A positive seconds value becomes the TTL
        // directly.
        log.info("start saveToken2Redis, loginId={},token有效期={}", loginId, seconds);
        String loginStatusKey = getUserAccountLoginStatusRedisKey(loginId, clientId);

        if (seconds != null && seconds > 0) {
            redisUtils.set(loginStatusKey, StrUtil.blankToDefault(token, "Already login"), seconds,
                    TimeUnit.SECONDS);
        } else {
            // Used when seconds is null or not positive. If jwtProperties or its validThru is
            // missing, 360000 seconds (100 hours) applies.
            Integer nacosSeconds = Optional.ofNullable(jwtProperties)
                    .map(JwtProperties::getValidThru).orElse(360000);
            redisUtils.set(loginStatusKey, StrUtil.blankToDefault(token, "Already login"), nacosSeconds,
                    TimeUnit.SECONDS);
        }

        return Boolean.TRUE;
    }
}
