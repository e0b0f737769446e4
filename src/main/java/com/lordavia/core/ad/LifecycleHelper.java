package com.lordavia.core.ad;

/**
 * Ad block that follows its screen's lifecycle.
 */
public interface LifecycleHelper {
    void onResume();

    void onPause();

    void onDestroy();
}
