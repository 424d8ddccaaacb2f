/*
 * Issues HS256-signed JWTs for an authenticated user, rebuilds a Spring Authentication from such a
 * token, and extends the token's Redis entry when it nears expiry. createToken and
 * retrieveAuthentication both key the MAC with the MD5 of JwtProperties.secret, so changing the
 * secret or how it is hashed affects both, and tokens signed before the change stop verifying.
 * createToken also writes the expiry time and the token back onto the GeneralUserDetails
 * principal. checkRenewal works on the Redis key onlineKey + token.
 */
package com.dortera.yst.core.security.jwt;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.json.JSONUtil;

import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.common.util.UUIDUtil;
import com.dortera.yst.core.exception.BadJwtTokenException;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;

import java.text.ParseException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

/**
 * token工具提供方
 **/
@Component
public class TokenProvider {

    private static final Logger log = LoggerFactory.getLogger(TokenProvider.class);

    private JwtProperties jwtProperties;

    private RedisUtils redisUtils;

    /**
     * Setter injection: both fields stay null until Spring calls these setters, so the provider
     * only works as a Spring bean.
     */
    @Autowired
    public void setJwtProperties(JwtProperties jwtProperties) {
        this.jwtProperties = jwtProperties;
    }

    @Autowired
    public void setRedisUtils(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }

    /**
     * 生成jwt token
     * @param authentication 认证信息
     * @return jwt token字符串
     * @throws JOSEException 签名异常
     */
    public String createToken(Authentication authentication) throws JOSEException {
        // 获取Principal
        GeneralUserDetails generalUserDetails = (GeneralUserDetails)authentication.getPrincipal();
        // 设置登录过期时间
        generalUserDetails.setLoginExpiredAt(LocalDateTime.now().plus(jwtProperties.getValidThru(), ChronoUnit.SECONDS));
        // 创建payload
        StdPayload payload = StdPayload.builder()
                .aud(jwtProperties.getAud())
                .iss(jwtProperties.getIss())
                .sub(jwtProperties.getSub())
                .iat(jwtProperties.getIat())
                .jti(UUIDUtil.getUUID())
                .exp(generalUserDetails.getLoginExpiredAt().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .username(generalUserDetails.getUsername())
                .userId(generalUserDetails.getUser().getId())
                .authorities(generalUserDetails.getRoleCodes())
                .build();
        // The payload is StdPayload as JSON, and retrieveAuthentication reads it back with the
        // same JSONUtil mapping; exp is a local-time string, e.g. validThru 3600 at 10:00:00 gives
        // a value ending 11:00:00, not a numeric epoch.
        String payloadStr = JSONUtil.toJsonStr(payload);
        // 创建JWS头，设置签名算法
        JWSHeader jwsHeader = new JWSHeader.Builder(JWSAlgorithm.HS256)
                .type(JOSEObjectType.JWT)
                .build();
        // 将负载信息装载到载荷中
        Payload pl = new Payload(payloadStr);
        JWSObject jwsObject = new JWSObject(jwsHeader, pl);
        // 创建HMAC签名器
        MACSigner jwsSigner = new MACSigner(SecureUtil.md5(jwtProperties.getSecret()));
        // 签名
        jwsObject.sign(jwsSigner);
        // 生成Token
        generalUserDetails.setToken(jwsObject.serialize());
        // Returns the string just stored on the principal, so the caller and the principal hold
        // the same token.
        return generalUserDetails.getToken();
    }

    /**
     * 通过token字符串来获取Spring-UsernamePasswordAuthenticationToken对象
     * @param token jwt token字符串
     * @param generalUserDetails 用户对象
     * @return Spring认证对象
     * @throws ParseException 解析异常
     * @throws JOSEException 签名异常
     */
    public Authentication retrieveAuthentication(String token, GeneralUserDetails generalUserDetails)
            throws ParseException, JOSEException {
        // 解析token字符串为JWSObject对象
        JWSObject jwsObject = JWSObject.parse(token);

        // 创建HMAC验签器
        MACVerifier jwsVerifier = new MACVerifier(SecureUtil.md5(jwtProperties.getSecret()));
        // A token whose HMAC does not match the MD5-derived key raises BadJwtTokenException; a
        // string that is not a JWS at all has already failed in parse with ParseException.
        if (!jwsObject.verify(jwsVerifier)) {
            throw new BadJwtTokenException("令牌签名不合法！");
        }

        // 获取payload字符串，转换为StdPayload标准化对象
        String payloadStr = jwsObject.getPayload().toString();
        // Claims are read back into StdPayload; each authority string then becomes a
        // SimpleGrantedAuthority.
        StdPayload payload = JSONUtil.toBean(payloadStr, StdPayload.class);

        // 构造权限信息
        List<SimpleGrantedAuthority> authorities = payload.getAuthorities().stream()
                .map(SimpleGrantedAuthority::new).collect(Collectors.toList());

        // 创建一个UsernamePasswordAuthenticationToken对象，设置认证状态为true
        UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(
                generalUserDetails, token, authorities
        );
        // The decoded payload is kept as details, so later code can read claims such as userId or
        // jti without parsing the token again.
        auth.setDetails(payload);

        // The three-argument constructor marks the token authenticated; the principal is the
        // caller's user object, not one built from the claims, and the credentials are the raw
        // token.
        return auth;
    }

    /**
     * 认证成功后检查是否符合令牌时间自动续期要求，符合则自动续期
     *
     * @param token JWT 令牌
     */
    public void checkRenewal(String token) {
        // 判断是否续期token,计算token的过期时间
        long time = redisUtils.getExpire(jwtProperties.getOnlineKey() + token);
        LocalDateTime expireTime = LocalDateTime.now().plus(time, ChronoUnit.SECONDS);
        // diff comes out equal to the value read from Redis, e.g. 300 gives 300.
        long diff = Duration.between(LocalDateTime.now(), expireTime).getSeconds();
        // Renews only once the remaining time is within renewalInterval, e.g. 300 left, interval
        // 1800 and validThru 7200 make the key expire in 7500 seconds; calls made earlier leave
        // the TTL unchanged.
        if (diff <= jwtProperties.getRenewalInterval()){
            long renewTime = time + jwtProperties.getValidThru();
            redisUtils.expire(jwtProperties.getOnlineKey() + token, renewTime, TimeUnit.SECONDS);
        }
    }

}
