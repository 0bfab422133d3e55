package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's loaded-ad callback.
 */
public interface g_2 {
    void a();
}
