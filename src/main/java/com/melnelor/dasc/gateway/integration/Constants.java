package com.melnelor.dasc.gateway.integration;

/**
 * 数据安全网关集成常量
 */
public class Constants {

    /**
     * 数据安全网关访问令牌上的签发者
     */
    public static final String DSGI_ISSUER_DSG = "dasc-dsg";
    /**
     * 数据安全网关访问令牌上的受众
     */
    public static final String DSGI_AUDIENCE_DSG = "dasc-dsg-target";

    /**
     * 账号的身份标识放到 Session 时用的属性名（具体值根据业务系统来定）
     */
    public static final String ATTRIBUTE_NAME_USER_IDENTITY_OF_PRINCIPAL = "userIdentity";

    //DSG系统对当前用户账号中代理人Agent身份标识的属性名称
    public static final String ATTRIBUTE_NAME_AGENT="agent";

    //集成时所有需要提供三方代理身份标识用哪个字段承接
    public static final String AGENT_IDENTITY_NAME="agentIdentity";

    /**
     * 当前操作事件放到 Session 时用的属性名
     */
    public static final String ATTRIBUTE_NAME_CURRENT_ACTION = "currentAction";

    /**
     * 当前登录账号是否是临时数据访问账号（读脱敏账号）
     */
    public static final String ATTRIBUTE_NAME_USER_READONLY = "readonly";

    /**
     * 三方系统的单点登录 Session 是否优化
     */
    public static final String ATTRIBUTE_NAME_OPTIMIZED_SESSION = "DASC_TEMP_SESSION";

    /**
     * 按Key隔离存放数据安全网关相关数据在集群环境Redis中的分隔符
     */
    public static final String REDIS_KEY_SEPERATOR = ":";

}
