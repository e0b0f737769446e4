/*
 * Reports ads as switched off: isEnabled always returns false.
 */
package com.lordavia.ad.service.facebookad;

import com.lordavia.core.ad.AdService;

/**
 * 广告去掉
 */
public class FacebookAdDisabled implements AdService {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
