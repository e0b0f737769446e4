package com.lordavia.core.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame around an ad view that tells a listener about the ad's video playback.
 */
public class LordaviaMediaView extends FrameLayout {
    protected MediaViewListener2 mediaViewListener;

    public LordaviaMediaView(Context context) {
        super(context);
    }

    public void setLordaviaMediaViewListener(MediaViewListener2 listener) {
        this.mediaViewListener = listener;
    }

    public interface MediaViewListener2 {
        void onPlayStart();

        void onPlayComplete();

        void onPlayError();
    }
}
