/*
 * Starts a Spring Boot application that imports ArgumentResolverConfig and registers an
 * AccessTokenProcessorManager together with one anonymous subclass of each of the two JWT
 * processor bases. Each subclass supplies only getTokenString, which treats the incoming access
 * token object as the token string itself.
 */
package com.melnelor.dasc.gateway.integration.example;

import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessorManager;
import com.melnelor.dasc.gateway.integration.accesstoken.jwt.AbstractJoseJwtAccessTokenProcessor;
import com.melnelor.dasc.gateway.integration.accesstoken.jwt.AbstractJsonWebJwtAccessTokenProcessor;
import com.melnelor.dasc.gateway.integration.web.ArgumentResolverConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * 示例应用：声明令牌处理器管理器和两种令牌处理器
 */
@SpringBootApplication
@Import(ArgumentResolverConfig.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public AccessTokenProcessorManager accessTokenProcessorManager() {
        // Created with no settings here, so it keeps whatever defaults its own class provides.
        return new AccessTokenProcessorManager();
    }

    @Bean
    public AbstractJoseJwtAccessTokenProcessor joseProcessor() {
        return new AbstractJoseJwtAccessTokenProcessor() {
            @Override
            public String getTokenString(Object accessToken) {
                // A non-String access token fails here with a ClassCastException rather than being
                // converted.
                return (String) accessToken;
            }
        };
    }

    @Bean
    public AbstractJsonWebJwtAccessTokenProcessor jsonWebProcessor() {
        return new AbstractJsonWebJwtAccessTokenProcessor() {
            @Override
            public String getTokenString(Object accessToken) {
                return (String) accessToken;
            }
        };
    }
}
