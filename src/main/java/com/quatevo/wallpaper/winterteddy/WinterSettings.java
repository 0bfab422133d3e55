/*
 * Shows the settings screen from the XML resource and adds an ad banner as the list's footer. The
 * banner stays hidden until the listener reports an ad.
 */
package com.quatevo.wallpaper.winterteddy;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.quatevo.wallpaper.winterteddy.lite.R;

/**
 * The wallpaper's settings, with a banner below them that shows once an ad has loaded.
 */
public class WinterSettings extends PreferenceActivity {
    /**
     * Package-visible, so code in the same package, such as the settings tests, can reach the
     * banner.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        adView = new AdView(this);
        // Hidden at first, so a settings list with no ad shows no empty footer.
        adView.setVisibility(View.GONE);
        // The callback passed to the listener makes the banner visible. Tests drive it through
        // onAdLoaded.
        adView.setAdListener(new AdForwardingListener(() -> adView.setVisibility(View.VISIBLE)));
        // As a footer, the banner scrolls below the last preference instead of covering it.
        getListView().addFooterView(adView);
    }
}
