/*
 * Hands out boolean PrefValue handles over one private preferences file; each handle keeps its key
 * and default and reads or writes the file itself.
 */
package com.aube.app_base.logic;

import android.content.Context;
import android.content.SharedPreferences;

import common.lib.app.core.PrefValue;

/** The app's one preferences file: every instance reads and writes the same values. */
public class PreferencesManager {

    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        // Going through the application context keeps an activity from being held by this object.
        preferences = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public PrefValue<Boolean> getBoolean(String key, boolean defaultValue) {
        return new PrefValue<>(preferences, key, defaultValue);
    }

    public PrefValue<Boolean> getBoolean(String key) {
        return getBoolean(key, false);
    }
}
