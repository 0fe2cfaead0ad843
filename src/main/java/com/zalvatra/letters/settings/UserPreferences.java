/*
 * Static getters and setters for three values kept in a private SharedPreferences file: whether
 * music plays (default on), whether premium is enabled (default off), and the show-rate counter
 * (default 5). Every call reopens the same named preference file and reads or writes one key, so
 * no instance or cached state is involved.
 */
package com.zalvatra.letters.settings;

import android.content.Context;
import android.support.annotation.NonNull;

public class UserPreferences {

    private static final String PREFERENCE_NAME = "settings_alphabet";

    private static final String KEY_BOOLEAN_MUSIC_ENABLED = "MUSIC_ENABLED";
    private static final String KEY_BOOLEAN_PREMIUM_ENABLED = "PREMIUM_ENABLED";
    private static final String KEY_INT_SHOW_RATE = "SHOW_RATE";

    public static boolean isMusicEnabled(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_BOOLEAN_MUSIC_ENABLED, true);
    }

    public static void setMusicEnabled(@NonNull Context context, boolean enabled) {
        // commit() writes synchronously on the calling thread and its boolean result is discarded;
        // the other setters follow the same pattern.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_BOOLEAN_MUSIC_ENABLED, enabled).commit();
    }

    public static boolean isPremiumEnabled(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_BOOLEAN_PREMIUM_ENABLED, false);
    }

    public static void setPremiumEnabled(@NonNull Context context, boolean enabled) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_BOOLEAN_PREMIUM_ENABLED, enabled).commit();
    }

    public static int getShowRate(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(KEY_INT_SHOW_RATE, 5);
    }

    public static void setShowRate(@NonNull Context context, int value) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_INT_SHOW_RATE, value).commit();
    }
}
