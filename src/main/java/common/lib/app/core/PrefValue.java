/*
 * A handle on one preferences key: get reads the stored value afresh on each call, falling back to
 * the default, and set writes through the store.
 */
package common.lib.app.core;

import android.content.SharedPreferences;

public class PrefValue<T> {

    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;

    public PrefValue(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        // getAll returns a value of whatever type was stored; a value of another type fails only
        // where the caller uses the result as T.
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public void set(T value) {
        preferences.edit().putBoolean(key, (Boolean) value).apply();
    }
}
