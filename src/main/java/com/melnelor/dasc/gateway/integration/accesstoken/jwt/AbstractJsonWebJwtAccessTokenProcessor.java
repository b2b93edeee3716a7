/*
 * Issues and checks HMAC-signed JWTs with the jjwt library. Token name, secret and expiry are
 * injected through the setters from application properties, and the secret defaults to empty so
 * that the manager's default key can be filled in. createTokenString writes issuer, audience,
 * subject, issue time, expiry and a perm claim. Every reading method parses the token again,
 * verifying the signature with the same key derived from the secret and requiring the given issuer
 * and audience.
 */
package com.melnelor.dasc.gateway.integration.accesstoken.jwt;

import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessable;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.util.Date;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Value;

/**
 * jsonweb jwt 令牌处理器
 */
public abstract class AbstractJsonWebJwtAccessTokenProcessor implements AccessTokenProcessable {

    private String secret;
    private int expireSeconds;
    private String tokenName;

    @Override
    public String getType() {
        return "jsonweb";
    }

    @Override
    public String getTokenName() {
        return this.tokenName;
    }
    @Value("${dasc.jwt.jsonweb.tokenName:jwt_token}")
    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    @Override
    public String getSecret() {
        return this.secret;
    }

    @Value("${dasc.jwt.jsonweb.secretKey:}")
    @Override
    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public int getExpireSeconds() {
        return expireSeconds;
    }

    @Value("${dasc.jwt.jsonweb.expireSeconds:3600}")
    @Override
    public void setExpireSeconds(int seconds) {
        this.expireSeconds = seconds;
    }

    /**
     * 获取签名秘钥
     *
     * @return
     */
    private SecretKey getSignKey() {
        // The HMAC key bytes are the Base64 text of the secret, not the secret itself: a 24-byte
        // secret becomes 32 Base64 characters, a 256-bit key, the smallest size hmacShaKeyFor
        // accepts; shorter keys make it throw, and a null secret fails with NullPointerException.
        return Keys.hmacShaKeyFor(Base64.encodeBase64(this.secret.getBytes()));
    }

    /**
     * 生成令牌：{header}.{playload}.{signature}
     *
     * @return 令牌字符串
     */
    @Override
    public String createTokenString(String issuer, String audience, String userIdentity, String... userPermissions) {
        // One timestamp serves both iat and exp, so with the default 3600 seconds a token issued
        // at 10:00:00 expires at exactly 11:00:00.
        final Date nowDate = new Date();
        return Jwts.builder()
                //设置{header}中的 typ
                .setHeaderParam("typ", getType())
                //设置{playload}中的 iss, aud, sub, iat, exp
                .setIssuer(issuer) //iss
                .setAudience(audience) //aud
                .setSubject(userIdentity)  //sub
                .setIssuedAt(nowDate) //iat
                .setExpiration(DateUtils.addSeconds(nowDate, this.expireSeconds))//exp
                .claim("perm", StringUtils.join(userPermissions, ",")) //perm
                //传入密钥，设置{signature}
                .signWith(getSignKey()) //设置 alg
                .compact();
    }

    private Claims getClaims(String issuer, String audience, String jwt) {
        // Verifies the signature with the same derived key, and requires the callers' issuer and
        // audience (a null one is not checked).
        return Jwts.parser()
                .setSigningKey(this.getSignKey())
                .requireIssuer(issuer)
                .requireAudience(audience)
                .parseClaimsJws(jwt)
                .getBody();
    }

    @Override
    public boolean isExpired(String issuer, String audience, String jwt) {
        try {
            Claims claims = this.getClaims(issuer, audience, jwt);
            return claims.getExpiration().before(new Date());
        } catch (ExpiredJwtException e) {
            // The parser refuses a verified token past its exp.
            return true;
        }
    }

    @Override
    public String getUserIdentity(String issuer, String audience, String jwt) {
        // Unlike isExpired, nothing is caught here: an expired token, a bad signature or a
        // mismatched issuer or audience throws from the parser to the caller.
        Claims claims = this.getClaims(issuer, audience, jwt);
        return claims.getSubject();
    }

    @Override
    public String getUserPermissions(String issuer, String audience, String jwt) {
        Claims claims = this.getClaims(issuer, audience, jwt);
        // createTokenString writes the permissions joined with ",".
        return (String)claims.get("perm");
    }
}
