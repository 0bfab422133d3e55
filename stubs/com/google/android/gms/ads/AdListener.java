package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener base class: told when an ad has loaded. The stand-in serves
 * no ads, so only a caller's own onAdLoaded() runs it.
 */
public class AdListener {
    public void onAdLoaded() {
    }
}
