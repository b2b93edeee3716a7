package com.melnelor.dasc.gateway.integration.accesstoken;

/**
 * Token处理器
 *
 */
public abstract class AbstractAccessTokenProcessor implements AccessTokenProcessable {
}
