/*
 * Signs and verifies RS256 JWTs with jose4j. An RSA JWK that includes the private key is loaded
 * from base64 text. Claims are signed with the private key and later verified with the public key,
 * along with checks on expiry, issuer, audience and clock skew. The instance fields only hold
 * settings; the static methods take every input as an argument and never read those fields.
 */
package com.melnelor.dasc.helper.jwt;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.codec.binary.Base64;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;

/**
 * jwt (jose) 令牌工具：RS256 签名和验签
 */
public class JoseJwtHelper {

    private final String issuer;
    private final String audience;
    private final int expireSeconds;
    private final String base64KeyStore;

    /**
     * Stores the values as given, without checking them or loading the key.
     */
    public JoseJwtHelper(String issuer, String audience, int expireSeconds, String base64KeyStore) {
        this.issuer = issuer;
        this.audience = audience;
        this.expireSeconds = expireSeconds;
        this.base64KeyStore = base64KeyStore;
    }

    /**
     * 从base64编码的JWK文本中加载密钥（含私钥），只支持RSA
     */
    public static RsaJsonWebKey loadKeyFromBase64KeyStore(String base64KeyStore) throws JoseException {
        // The base64 text decodes to JWK JSON, which is read as UTF-8.
        String json = new String(Base64.decodeBase64(base64KeyStore), StandardCharsets.UTF_8);
        JsonWebKey jsonWebKey = JsonWebKey.Factory.newJwk(json);
        // Keys that parse but are not RSA are refused, with their key type in the message.
        if (!(jsonWebKey instanceof RsaJsonWebKey)) {
            throw new JoseException("只支持RSA密钥，实际为：" + jsonWebKey.getKeyType());
        }
        return (RsaJsonWebKey) jsonWebKey;
    }

    /**
     * 生成 RS256 签名的令牌，含 iss, aud, sub, iat, exp
     */
    public static String generateJwt(PrivateKey privateKey, String issuer, String audience, int expireSeconds,
            String subject) {
        JwtClaims claims = new JwtClaims();
        claims.setIssuer(issuer);
        claims.setAudience(audience);
        claims.setSubject(subject);
        claims.setIssuedAtToNow();
        // exp is now plus expireSeconds, taken at about the same instant as iat. For example, 600
        // gives exp ten minutes after iat, 0 gives exp equal to iat, and a negative value gives a
        // token that is already past expiry.
        NumericDate expiration = NumericDate.now();
        expiration.addSeconds(expireSeconds);
        claims.setExpirationTime(expiration);

        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(privateKey);
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        // The checked JoseException is wrapped so that callers need no throws clause.
        try {
            return jws.getCompactSerialization();
        } catch (JoseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 验签并校验 exp、签发者和受众，返回令牌内容
     */
    public static JwtClaims tokenToClaims(PublicKey publicKey, String issuer, String audience, int skewSeconds,
            String jwt) throws InvalidJwtException {
        // Throws InvalidJwtException when the signature does not match publicKey, when exp is
        // absent or older than skewSeconds, or when iss or aud differ from the expected values;
        // otherwise it returns the claims.
        return new JwtConsumerBuilder()
                .setVerificationKey(publicKey)
                .setRequireExpirationTime()
                .setExpectedIssuer(issuer)
                .setExpectedAudience(audience)
                .setAllowedClockSkewInSeconds(skewSeconds)
                .build()
                .processToClaims(jwt);
    }
}
