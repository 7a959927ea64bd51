package com.mirario.romaapi.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Signs the login token and keeps its user id in Redis under JWT_SIGN_&lt;token&gt;, the key CommonUtil reads and deletes.
 */
@Component
public class JWTUtil {

    @Value("${jwt.secret}")
    private String secret;

    // token lifetime in seconds
    @Value("${jwt.expire}")
    private long expire;

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    public String getToken(Map<String, Object> claims) {
        Date now = new Date();
        String token = JWT.create()
                .withPayload(claims)
                .withIssuedAt(now)
                .withExpiresAt(new Date(now.getTime() + expire * 1000))
                .sign(Algorithm.HMAC256(secret));
        stringRedisTemplate.opsForValue().set("JWT_SIGN_" + token, claims.get("id").toString(), expire, TimeUnit.SECONDS);
        return token;
    }
}
