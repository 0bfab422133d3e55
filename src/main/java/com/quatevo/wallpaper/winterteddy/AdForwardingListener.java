package com.quatevo.wallpaper.winterteddy;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.g_2;

/**
 * Calls the superclass onAdLoaded() first, then the held listener's a().
 */
class AdForwardingListener extends AdListener {

    private final g_2 listener;

    AdForwardingListener(final g_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        listener.a();
    }
}
