/*
 * Saves, reads and clears the session key in a single private SharedPreferences file named by
 * PREFERENCE_PREFIX, under the SESSION_KEY entry.
 */
package com.gardatra.egou.util;

import android.content.Context;

public class PreferenceHelper {

    private static String PREFERENCE_PREFIX = "com.gardatra.egou";

    /**
     * Returns null when no key has been saved, or after removeSessionKey has run.
     */
    public static String getSessionKey(Context context) {
        return context.getSharedPreferences(PREFERENCE_PREFIX, Context.MODE_PRIVATE)
                .getString("SESSION_KEY", null);
    }

    public static void saveSessionKey(Context context, String sessionKey) {
        // commit blocks until the write is stored, so a later getSessionKey sees the new value.
        context.getSharedPreferences(PREFERENCE_PREFIX, Context.MODE_PRIVATE)
                .edit().putString("SESSION_KEY", sessionKey).commit();
    }

    public static void removeSessionKey(Context context) {

        context.getSharedPreferences(PREFERENCE_PREFIX, Context.MODE_PRIVATE)
                .edit().remove("SESSION_KEY").commit();

    }

}
