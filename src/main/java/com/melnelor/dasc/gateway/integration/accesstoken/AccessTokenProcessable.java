package com.melnelor.dasc.gateway.integration.accesstoken;

/**
 * Implementations are keyed by getType() in AccessTokenProcessorManager, so a later bean with the
 * same type replaces an earlier one. On first lookup the manager fills an empty secret or a
 * non-positive expiry with its own defaults.
 */
public interface AccessTokenProcessable {

    /**
     * 获取访问令牌类型名称
     * @return
     */
    public String getType();
    /**
     * 获取用户令牌名称
     * @return
     */
    public String getTokenName();

    /**
     * 获取令牌密钥
     * @return
     */
    public String getSecret();

    /**
     * 设置令牌密钥
     * @param secret
     */
    public void setSecret(String secret);

    /**
     * 获取令牌过期时长
     * @return
     */
    public int getExpireSeconds();

    /**
     * 设置令牌过期时间
     */
    public void setExpireSeconds(int seconds);
    /**
     * 创建访问令牌，返回的是字符串形式
     * @param issuer
     * @param audience
     * @param userIdentity
     * @param userPermissions
     * @return
     */
    public String createTokenString(String issuer, String audience, String userIdentity, String... userPermissions);

    /**
     * 获取字符串类型的令牌
     * @param accessToken
     * @return
     */
    public String getTokenString(Object accessToken);

    /**
     * 检查访问令牌是否已过期
     * @param issuer
     * @param audience
     * @param jwt
     * @return
     */
    public boolean isExpired(String issuer, String audience, String jwt);

    /**
     * 从用户令牌中获取用户唯一标识
     * @param issuer
     * @param audience
     * @param jwt
     * @return
     */
    public String getUserIdentity(String issuer, String audience, String jwt);

    /**
     * 从用户令牌中获取用户权限
     * @param issuer
     * @param audience
     * @param jwt
     * @return
     */
    public String getUserPermissions(String issuer, String audience, String jwt);
}
