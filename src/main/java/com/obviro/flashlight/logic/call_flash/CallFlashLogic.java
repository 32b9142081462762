/*
 * Builds one process-wide list of call-flash themes from a bundled JSON asset, laying each theme's
 * saved local path and unlock day from a private preferences store over the asset's values.
 * Callers read or look up items, change them in place, and call updateItem to persist those two
 * fields. applyItem and isApplied keep a single applied theme id in the same store. loadThemeInfo
 * fetches ad flags from the theme server on a background thread and delivers them on the main
 * thread.
 */
package com.obviro.flashlight.logic.call_flash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obviro.flashlight.R;
import com.obviro.flashlight.model.CallFlashItem;
import com.obviro.flashlight.model.ThemeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The themes of the app's data file, each with its saved state laid over it, and the applied one. */
public class CallFlashLogic {

    /**
     * Receives the result of loadThemeInfo; exactly one of the two methods is called for each
     * load, on the main thread.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure();
    }

    private static CallFlashLogic instance;

    private final SharedPreferences store;
    private final String server;
    /**
     * Filled only by the constructor; getItems returns this list itself rather than a copy, so
     * every caller shares the same item objects.
     */
    private final List<CallFlashItem> items = new ArrayList<>();
    /**
     * Lets the loader thread post its result back to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads asking first cannot each build an instance; only the
     * application context is passed on, so no activity is kept alive by the singleton.
     */
    public static synchronized CallFlashLogic getInstance(Context context) {
        if (instance == null) {
            instance = new CallFlashLogic(context.getApplicationContext());
        }
        return instance;
    }

    private CallFlashLogic(Context context) {
        store = context.getSharedPreferences("call_flash", Context.MODE_PRIVATE);
        server = context.getString(R.string.theme_server);
        // Any read or parse failure ends construction with an IllegalStateException, so
        // getInstance never hands out a half-filled list.
        try (InputStream in = context.getAssets().open("call_flash_themes.json")) {
            JSONArray themes = new JSONArray(read(in));
            for (int i = 0; i < themes.length(); i++) {
                JSONObject theme = themes.getJSONObject(i);
                int id = theme.getInt("id");
                // Saved values win over the asset: a stored path or unlock day replaces the
                // theme's. With nothing stored, the path is null and the unlock day is the asset's
                // unlockDay, or 0 when that is absent. A missing download gives an empty string,
                // which needDownload reads as a theme with nothing to fetch.
                items.add(new CallFlashItem(id, url(theme.getString("preview")), url(theme.optString("download")),
                        store.getString("path_" + id, null), store.getInt("unlock_" + id, theme.optInt("unlockDay"))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("unreadable theme data", e);
        }
    }

    /** A path on the theme server becomes its URL; an empty or whole URL stays. */
    private String url(String path) {
        // The server string is joined with no separator, so it must end in a slash itself; the
        // info request in loadThemeInfo joins its path the same way.
        return path.isEmpty() || path.contains("://") ? path : server + path;
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of the input, so next returns the whole
        // stream as one token. An empty stream makes next throw NoSuchElementException, which is
        // neither an IOException nor a JSONException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** The live list: a theme removed from it is gone from the list screen. */
    public List<CallFlashItem> getItems() {
        return items;
    }

    /**
     * Linear search by id; returns null when no theme has that id, so callers must check the
     * result.
     */
    public CallFlashItem findItem(int id) {
        for (CallFlashItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Persists only the local path and unlock day, under keys built from the id, which the
     * constructor reads back on the next start; the ad flag is never stored. apply writes to disk
     * later, but reads through the same store see the new values at once.
     */
    public void updateItem(CallFlashItem item) {
        // A null local path removes the saved key, so after a restart the path is null again.
        store.edit().putString("path_" + item.getId(), item.getLocalPath())
                .putInt("unlock_" + item.getId(), item.getUnlockDay()).apply();
    }

    public void applyItem(CallFlashItem item) {
        // Only one applied id is stored, so applying a theme replaces the one applied before.
        store.edit().putInt("applied", item.getId()).apply();
    }

    public boolean isApplied(CallFlashItem item) {
        // With nothing applied the stored value reads as 0, so a theme whose id is 0 counts as
        // applied from the start.
        return store.getInt("applied", 0) == item.getId();
    }

    /** Fetches the theme info list from the theme server; answers on the main thread. */
    public void loadThemeInfo(final Callback<List<ThemeInfo>> callback) {
        // Each call starts its own thread, so overlapping calls each deliver a separate result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ThemeInfo> list = new ArrayList<>();
                try (InputStream in = new URL(server + "themes/info.json").openStream()) {
                    JSONArray array = new JSONArray(read(in));
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry yields only its hasAd flag, false when absent; array order is
                        // kept and no id is read, so position is all that ties an entry to a
                        // theme.
                        list.add(new ThemeInfo(array.getJSONObject(i).optBoolean("hasAd")));
                    }
                } catch (IOException | JSONException e) {
                    // Any network or parse failure throws away the entries read so far, so the
                    // callback gets either every entry or none.
                    list = null;
                }
                // Copied into a final local because list is reassigned above, and the inner
                // Runnable can capture only effectively final variables.
                final List<ThemeInfo> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }
}
