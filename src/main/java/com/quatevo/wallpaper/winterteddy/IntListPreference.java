/*
 * A list preference whose choice is stored as an int under its key rather than as a string, and
 * converted back to a string so the list can match it against its entry values.
 */
package com.quatevo.wallpaper.winterteddy;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of numbers whose choice is stored as an int, as the renderer reads it.
 */
public class IntListPreference extends ListPreference {
    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Integer.parseInt throws NumberFormatException for a value that is not an integer string.
        // Every entry value of such a list must therefore be a whole number.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The key is checked first so that the 0 passed to getPersistedInt is never returned for a
        // missing key. A missing key yields the caller's default string instead.
        return getSharedPreferences().contains(getKey())
                ? String.valueOf(getPersistedInt(0)) : defaultReturnValue;
    }
}
