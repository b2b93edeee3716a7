/*
 * Issues and checks RSA-signed JWTs through JoseJwtHelper, with the user identity carried as the
 * subject claim. Token name, issuer, audience, key store, expiry and clock skew come from
 * application properties. afterPropertiesSet then loads the key pair from the Base64 key store,
 * and every create or verify call depends on those keys being loaded. Verification falls back to
 * the configured issuer and audience when a caller passes blank ones, and wraps rejected tokens in
 * TokenException.
 */
package com.melnelor.dasc.gateway.integration.accesstoken.jwt;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessable;
import com.melnelor.dasc.gateway.integration.accesstoken.TokenException;
import com.melnelor.dasc.helper.jwt.JoseJwtHelper;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * jwt (jose) 令牌处理器
 */
public abstract class AbstractJoseJwtAccessTokenProcessor implements AccessTokenProcessable, InitializingBean {

    /**
     * 存放在来源应用系统中的用户访问令牌key（基于该令牌名提取当前第三方登录账号的用户标识）
     */
    @Value("${dasc.dsg.integration.accessToken.tokenName:js_token}")
    private String tokenName;

    /**
     * 数据安全网关令牌上的签发者
     */
    @Value("${dasc.dsg.integration.accessToken.issuer}")
    private String issuer;

    /**
     * 数据安全网关令牌上的受众
     */
    @Value("${dasc.dsg.integration.accessToken.audience}")
    private String audience;

    /**
     * 提供 JWS.Key（JsonWebKey的JWK格式的base64编码文本，用于token的签名和验签）
     * 只支持RSA非对称加密。
     * 请妥善保管！！！
     */
    @Value("${dasc.dsg.integration.accessToken.base64KeyStore}")
    private String base64KeyStore;

    /**
     * Set by the manager to its default when empty; signing and verifying here go through the RSA
     * key pair, not this value.
     */
    private String secret;

    /**适用的application.properties配置项
     * 访问令牌失效时间（单位：秒）
     */
    @Value("${dasc.dsg.integration.accessToken.expirationSeconds:7200}")
    private int expireSeconds;

    /**
     * JWT解码时允许过期前的允许时差（秒）
     */
    @Value("${dasc.dsg.integration.accessToken.skewSeconds:30}")
    private int skewSeconds = 30;

    private JoseJwtHelper accessTokenHelper;

    private PrivateKey privateKey;
    private PublicKey publicKey;

    @Override
    public String getType() {
        return "jose";
    }

    @Override
    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    @Override
    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public int getExpireSeconds() {
        return expireSeconds;
    }

    @Override
    public void setExpireSeconds(int seconds) {
        this.expireSeconds = seconds;
    }

    /**
     * @param userIdentity 当前登录账号的身份标识
     * @return token 字符串
     */
    @Override
    public String createTokenString(String issuer, String audience, String userIdentity, String... userPermissions) {
        // Signs with the private key using getExpireSeconds(), which is 7200 unless configured
        // otherwise or replaced by the manager's default when not positive; only userIdentity is
        // passed to the helper.
        return JoseJwtHelper.generateJwt(privateKey, issuer, audience, getExpireSeconds(), userIdentity);
    }


    /**
     * 检查访问令牌是否已过期
     *
     * @param jwt
     * @return
     */
    @Override
    public boolean isExpired(String issuer, String audience, String jwt) {
        try {
            // Returned claims are compared with the current time, and a token refused as expired
            // is turned into true by the handler below, so both routes report expiry while other
            // failures still throw.
            return tokenToClaims(issuer, audience, jwt).getExpirationTime().isBefore(NumericDate.now());
        } catch (MalformedClaimException e) {
            throw new TokenException("从访问令牌中获取过期时间失败", e);
        } catch (TokenException e) {
            // A verified token past exp by more than skewSeconds is refused by the helper.
            if (e.getCause() instanceof InvalidJwtException && ((InvalidJwtException) e.getCause()).hasExpired()) {
                return true;
            }
            throw e;
        }
    }

    /**
     * 从用户访问令牌内容中获取用户身份标识
     *
     * @param jwt
     * @return
     */
    @Override
    public String getUserIdentity(String issuer, String audience, String jwt) {
        try {
            // Any verification failure from tokenToClaims reaches the caller as TokenException,
            // and a subject claim of the wrong type as a wrapped MalformedClaimException.
            return tokenToClaims(issuer, audience, jwt).getSubject();
        } catch (MalformedClaimException e) {
            throw new TokenException("从访问令牌中获取用户标识失败", e);
        }
    }

    /**
     * 从用户访问令牌内容中获取用户权限
     *
     * @param jwt
     * @return
     */
    @Override
    public String getUserPermissions(String issuer, String audience, String jwt) {
        // Returns null because tokens made by createTokenString carry no permissions.
        return null;
    }


    public JwtClaims tokenToClaims(String issuer, String audience, String jwt) {
        try {
            // A blank issuer or audience is replaced by the configured one, so callers may pass
            // nothing to check against this gateway's own values.
            return JoseJwtHelper.tokenToClaims(publicKey, StringUtil.isBlank(issuer) ? this.issuer : issuer,
                    StringUtil.isBlank(audience) ? this.audience : audience, skewSeconds, jwt);
        } catch (InvalidJwtException e) {
            throw new TokenException("非法的访问令牌", e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after property injection, so the values read here are the configured ones; the key
        // pair loaded next is what createTokenString and tokenToClaims use.
        this.accessTokenHelper = new JoseJwtHelper(issuer, audience, expireSeconds, base64KeyStore);
        RsaJsonWebKey jsonWebKey = JoseJwtHelper.loadKeyFromBase64KeyStore(base64KeyStore);
        this.publicKey = jsonWebKey.getPublicKey();
        this.privateKey = jsonWebKey.getPrivateKey();
    }
}
