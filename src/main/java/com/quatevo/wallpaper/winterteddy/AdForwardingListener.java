package com.quatevo.wallpaper.winterteddy;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.g_2;

/**
 * Calls the superclass a() first, then the held listener's a().
 */
class AdForwardingListener extends a_2 {

    private final g_2 listener;

    AdForwardingListener(final g_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a() {
        super.a();
        listener.a();
    }
}
