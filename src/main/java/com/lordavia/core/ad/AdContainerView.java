package com.lordavia.core.ad;

import android.content.Context;

/**
 * Holds a native ad view and passes its media view's playback on to the listener.
 */
public class AdContainerView extends LordaviaMediaView {

    public AdContainerView(Context context) {
        super(context);
    }

    public void play() {
        if (mediaViewListener != null) {
            mediaViewListener.onPlayStart();
        }
    }

    /**
     * MediaViewListener2 has no pause callback, so a pause is not passed on.
     */
    public void pause() {
    }

    public void complete() {
        if (mediaViewListener != null) {
            mediaViewListener.onPlayComplete();
        }
    }
}
