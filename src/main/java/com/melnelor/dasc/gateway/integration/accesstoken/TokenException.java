package com.melnelor.dasc.gateway.integration.accesstoken;

import com.melnelor.bdf.base.common.exception.BusinessException;

/**
 * 访问令牌处理异常
 */
public class TokenException extends BusinessException {

    public TokenException(String message, Throwable throwable) {
        // The cause is wrapped in a one-element array for the superclass constructor, and kept as the cause.
        super(message, new Object[]{throwable});
        initCause(throwable);
    }
}
