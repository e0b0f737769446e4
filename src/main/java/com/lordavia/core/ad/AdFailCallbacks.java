package com.lordavia.core.ad;

/**
 * Failure callback of an ad load.
 */
public interface AdFailCallbacks {
    interface AdFailListener {
        void onAdFailed(String msg);
    }
}
