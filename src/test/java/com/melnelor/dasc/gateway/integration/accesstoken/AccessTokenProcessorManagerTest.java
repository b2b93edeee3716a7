/*
 * Builds a Spring context with a manager whose default expiry is 600, one jose processor and two
 * jsonweb beans. Properties supply the app identity, issuer and audience, and a fresh RSA key
 * store is generated for each run. The tests check that the manager keeps one processor per type
 * and fills in defaults, and they check hex encoding. They also check that each processor
 * round-trips users and refuses altered, foreign, misaddressed or expired tokens. One test changes
 * the shared jose expiry and restores 7200 afterwards, so later tests see the default again.
 */
package com.melnelor.dasc.gateway.integration.accesstoken;

import static com.melnelor.dasc.gateway.integration.Constants.DSGI_AUDIENCE_DSG;
import static com.melnelor.dasc.gateway.integration.Constants.DSGI_ISSUER_DSG;
import static org.junit.jupiter.api.Assertions.*;

import com.melnelor.dasc.gateway.integration.accesstoken.jwt.AbstractJoseJwtAccessTokenProcessor;
import com.melnelor.dasc.gateway.integration.accesstoken.jwt.AbstractJsonWebJwtAccessTokenProcessor;
import com.melnelor.dasc.helper.jwt.JoseJwtHelper;

import io.jsonwebtoken.JwtException;

import org.apache.commons.codec.binary.Base64;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.lang.JoseException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 两种令牌处理器经管理器在 Spring 上下文中的用法
 */
@SpringJUnitConfig(AccessTokenProcessorManagerTest.Config.class)
@TestPropertySource(properties = {"dasc.app.identity=test-app",
        "dasc.dsg.integration.accessToken.issuer=" + DSGI_ISSUER_DSG,
        "dasc.dsg.integration.accessToken.audience=" + DSGI_AUDIENCE_DSG,
        "dasc.jwt.jsonweb.expireSeconds=0"})
class AccessTokenProcessorManagerTest {

    static class JoseProcessor extends AbstractJoseJwtAccessTokenProcessor {
        @Override
        public String getTokenString(Object accessToken) {
            return (String) accessToken;
        }
    }

    static class JsonWebProcessor extends AbstractJsonWebJwtAccessTokenProcessor {
        @Override
        public String getTokenString(Object accessToken) {
            return (String) accessToken;
        }
    }

    @Configuration
    static class Config {
        @Bean
        AccessTokenProcessorManager manager() {
            AccessTokenProcessorManager manager = new AccessTokenProcessorManager();
            // This default is what the jsonweb processor is expected to end up with; the test
            // asserts 600 for it.
            manager.setDefaultExpireSeconds(600);
            return manager;
        }

        @Bean
        JoseProcessor jose() {
            return new JoseProcessor();
        }

        @Bean
        JsonWebProcessor firstJsonWeb() {
            return new JsonWebProcessor();
        }

        /**
         * There are two beans of the same type. The test expects the manager to hold only this
         * later one under "jsonweb", giving two processors in total.
         */
        @Bean
        JsonWebProcessor lastJsonWeb() {
            return new JsonWebProcessor();
        }
    }

    @DynamicPropertySource
    static void keyStore(DynamicPropertyRegistry registry) throws JoseException {
        // A new 2048-bit key is made each time the context starts. INCLUDE_PRIVATE keeps the
        // private part in the JSON so the jose processor can sign as well as verify.
        String jwk = RsaJwkGenerator.generateJwk(2048).toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE);
        registry.add("dasc.dsg.integration.accessToken.base64KeyStore", () -> Base64.encodeBase64String(jwk.getBytes()));
    }

    @Autowired
    private AccessTokenProcessorManager manager;
    @Autowired
    private JoseProcessor jose;
    // With two JsonWebProcessor candidates, Spring picks the bean by this field's name.
    @Autowired
    private JsonWebProcessor lastJsonWeb;

    @Test
    void managerCollectsProcessorsByTypeAndFillsDefaults() {
        assertEquals("test-app", manager.getAppIdentity());
        assertEquals(2, manager.getProcessors().size());
        assertSame(jose, manager.getProcessor("jose"));
        assertSame(lastJsonWeb, manager.getProcessor("jsonweb"));
        // 128 hex characters means a 64-byte secret, which the test expects to be filled in
        // because none was set.
        assertTrue(lastJsonWeb.getSecret().matches("[0-9a-f]{128}"), lastJsonWeb.getSecret());
        // 600 is expected even though the properties set dasc.jwt.jsonweb.expireSeconds to 0.
        assertEquals(600, lastJsonWeb.getExpireSeconds());
        assertEquals(7200, jose.getExpireSeconds());
    }

    @Test
    void bytesToHexStrPadsAndCases() {
        // 0x0A gives "0a" with its leading zero kept, and 0xFF gives "ff"; false switches the
        // output to upper case.
        assertEquals("0aff", AccessTokenProcessorManager.bytesToHexStr(new byte[]{0x0A, (byte) 0xFF}, true));
        assertEquals("0AFF", AccessTokenProcessorManager.bytesToHexStr(new byte[]{0x0A, (byte) 0xFF}, false));
        assertEquals("", AccessTokenProcessorManager.bytesToHexStr(null, true));
    }

    @Test
    void joseTokenGivesItsUserBack() {
        AccessTokenProcessable processor = manager.getProcessor("jose");
        for (String user : new String[]{"alice", "bob"}) {
            String token = processor.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, user);
            assertEquals(user, processor.getUserIdentity(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
            // The test expects a fresh token to count as not expired even when the issuer is null
            // and the audience is blank.
            assertFalse(processor.isExpired(null, " ", token));
        }
    }

    @Test
    void joseTokenPastExpiryIsExpired() throws InterruptedException {
        AccessTokenProcessable processor = manager.getProcessor("jose");
        // With expiry 0 the token's exp equals its iat; with -60 the second token is already a
        // minute past exp when it is issued.
        jose.setExpireSeconds(0);
        String token;
        String beyondSkew;
        try {
            token = processor.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "alice");
            jose.setExpireSeconds(-60);
            beyondSkew = processor.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "alice");
        } finally {
            jose.setExpireSeconds(7200);
        }
        // Sleeping 1.1 s carries the first token more than a second beyond its exp.
        Thread.sleep(1100);
        assertTrue(jose.isExpired(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
        assertTrue(jose.isExpired(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, beyondSkew));
    }

    @Test
    void joseRefusesChangedForeignAndMisaddressedTokens() throws JoseException {
        String token = jose.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "alice");
        String[] alice = token.split("\\.");
        String[] mallory = jose.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "mallory").split("\\.");
        // Alice's header and signature are kept around mallory's payload, so the signature no
        // longer matches the content.
        String changed = alice[0] + "." + mallory[1] + "." + alice[2];
        // Signed with a newly generated key that the processor has never seen, so signature
        // verification must fail.
        String foreign = JoseJwtHelper.generateJwt(RsaJwkGenerator.generateJwk(2048).getPrivateKey(),
                DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, 600, "alice");
        assertThrows(TokenException.class, () -> jose.getUserIdentity(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, changed));
        assertThrows(TokenException.class, () -> jose.getUserIdentity(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, foreign));
        assertThrows(TokenException.class, () -> jose.getUserIdentity(DSGI_ISSUER_DSG, "other-target", token));
    }

    @Test
    void jsonWebTokenCarriesUserAndPermissions() {
        AccessTokenProcessable processor = manager.getProcessor("jsonweb");
        String token = processor.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "alice", "read", "write");
        assertEquals("alice", processor.getUserIdentity(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
        // Permissions come back joined with commas, in the order they were given.
        assertEquals("read,write", processor.getUserPermissions(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
        assertFalse(processor.isExpired(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));

        JsonWebProcessor other = new JsonWebProcessor();
        // Gives the other processor a freshly generated HMAC secret, so its tokens fail the
        // signature check of the managed processor.
        other.setSecret(AccessTokenProcessorManager.bytesToHexStr(AccessTokenProcessorManager.getHmacKey(), true));
        other.setExpireSeconds(600);
        String foreign = other.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "alice");
        assertThrows(JwtException.class, () -> processor.getUserIdentity(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, foreign));
        assertThrows(JwtException.class, () -> processor.getUserIdentity("other-issuer", DSGI_AUDIENCE_DSG, token));
        assertThrows(JwtException.class, () -> processor.getUserIdentity(DSGI_ISSUER_DSG, "other-target", token));

        // Sharing the secret makes the signature valid, so expiry alone decides the result:
        // isExpired returns true instead of throwing.
        other.setSecret(processor.getSecret());
        other.setExpireSeconds(-60);
        assertTrue(processor.isExpired(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG,
                other.createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, "alice")));
    }
}
