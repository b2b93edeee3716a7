// Stand-in for the maker's BusinessException, which no registry serves: only the members this library calls.
package com.melnelor.bdf.base.common.exception;

public class BusinessException extends RuntimeException {

    public BusinessException(String message, Object[] args) {
        super(message);
    }
}
