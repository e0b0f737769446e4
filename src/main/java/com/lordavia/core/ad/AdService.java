package com.lordavia.core.ad;

/**
 * An ad service that can be switched off as a whole.
 */
public interface AdService {
    /**
     * False means callers request nothing through this service.
     */
    boolean isEnabled();
}
