/*
 * Builds and caches a lookup of every AccessTokenProcessable bean in the Spring context, keyed by
 * each processor's getType() value. On the first call to getProcessorsMap it gives any processor
 * with an empty secret the manager's default key and any processor with a non-positive expiry the
 * default expiry. Later calls return the cached map unchanged, so setDefaultSecretKey or
 * setDefaultExpireSeconds only take effect if called before that first lookup.
 * setApplicationContext must have run before any lookup.
 */
package com.melnelor.dasc.gateway.integration.accesstoken;

import com.melnelor.bdf.util.base.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 访问令牌处理器管理器
 */
public class AccessTokenProcessorManager implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    private Map<String, AccessTokenProcessable> processorsMap;

    /**
     * Generated when the manager is constructed: a new random HMAC-SHA512 key, written as
     * lowercase hex, so each manager instance starts with a different default unless one is set.
     */
    private String defaultSecretKey = bytesToHexStr(getHmacKey(), true);

    private int defaultExpireSeconds;

    @Value("${dasc.app.identity}")
    private String appIdentity; // 实例对应的应用系统唯一标识

    public Collection<AccessTokenProcessable> getProcessors() {
        return this.getProcessorsMap().values();
    }

    public AccessTokenProcessable getProcessor(String processorName) {
        // Returns null when no registered processor reports that type.
        return this.getProcessorsMap().get(processorName);
    }

    public Map<String, AccessTokenProcessable> getProcessorsMap() {
        if (processorsMap==null) {
            Map<String, AccessTokenProcessable> map = new HashMap<>();
            for (AccessTokenProcessable processor : applicationContext.getBeansOfType(AccessTokenProcessable.class).values()) {
                if (StringUtil.isEmpty(processor.getSecret())) {
                    processor.setSecret(defaultSecretKey);
                }
                if (processor.getExpireSeconds()<=0) {
                    processor.setExpireSeconds(defaultExpireSeconds);
                }
                // Two beans reporting the same type leave only the one visited last in the map.
                map.put(processor.getType(), processor);
            }
            this.processorsMap = map;
        }
        return this.processorsMap;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public static byte[] getHmacKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("HmacSHA512");
            return keyGenerator.generateKey().getEncoded();
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * @param bytes
     * @param lowerCase
     *            传入true返回小写16进制字符串、反之传入false返回大写16进制字符串
     * @return 16进制字符串
     */
    public static String bytesToHexStr(byte[] bytes, boolean lowerCase) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte bv : bytes) {
            // Masking with 0xFF turns a negative byte into 0..255: byte -1 becomes "ff", and byte
            // 10 gives "a", which the next step pads to "0a", so each byte yields exactly two
            // characters.
            String hv = Integer.toHexString(bv & 0xFF);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        String rs = sb.toString();
        if (!lowerCase) {
            rs = rs.toUpperCase();
        }
        return rs;
    }

    public void setAppIdentity(String appIdentity) {
        this.appIdentity = appIdentity;
    }

    public String getAppIdentity() {
        return appIdentity;
    }

    public void setDefaultSecretKey(String defaultSecretKey) {
        this.defaultSecretKey = defaultSecretKey;
    }

    public void setDefaultExpireSeconds(int defaultExpireSeconds) {
        this.defaultExpireSeconds = defaultExpireSeconds;
    }
}
