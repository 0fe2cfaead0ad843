/*
 * Persists user settings in one private SharedPreferences file named by PREFERENCE_NAME through
 * paired getters and setters, each opening the file on every call and writing through the core-ktx
 * edit block. Keys with no stored entry fall back to per-getter defaults. Id lists are kept either
 * as a string set or as a comma-terminated string, and two UUID strings are generated on first use
 * and turned into 16-byte arrays. Subscription status combines the stored flag with the override
 * in SubscriptionConfig.
 */
package com.zalvatra.common

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.text.TextUtils
import androidx.core.content.edit
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Holds no values itself; everything lives in the preferences file, so any caller with a Context
 * reads what another wrote.
 */
object UserPreferences {

    private const val KEY_BOOLEAN_PHILIP_VIDEO = "BOOLEAN_PHILIP_VIDEO"
    private const val KEY_OPEN_PLAYLIST_ITEMS_IDS = "OPEN_PLAYLIST_ITEMS_ID"
    private const val KEY_PLAYLIST_IDS = "PLAYLIST_ID_NEW"
    private const val KEY_INT_VIDEO_LIST_SCROLL_POSITION = "VIDEO_LIST_SCROLL_POSITION"
    private const val KEY_BOOLEAN_MUSIC_ENABLED = "MUSIC_ENABLED"
    private const val KEY_BOOLEAN_PUZZLE_ENABLED = "PUZZLE_ENABLED"
    private const val KEY_LONG_LAST_CHECK_DATE = "LONG_LAST_CHECK_DATE"
    private const val KEY_LONG_SUBSCRIPTION_END = "LONG_SUBSCRIPTION_END "
    private const val KEY_INT_SHOW_RATE = "SHOW_RATE"
    private const val KEY_STRING_IV = "IV_UUID"
    private const val KEY_STRING_PHILIP = "PHILIP"
    private const val KEY_STRING_EPISODES = "EPISODES"
    private const val KEY__STRING_KEY = "KEY_UUID"
    private const val KEY_BOOLEAN_SUBSCRIBED = "BOOLEAN_SUBSCRIBED"
    private const val KEY_INT_LAST_SELECTED_APP = "LAST_SELECTED_APP"
    private const val PREFERENCE_NAME = "settings"
    private const val PREFERENCE_STORE_EXTERNAL = "STORE_EXTERNAL"
    /**
     * A UUID is two 8-byte longs, so this buffer fits exactly one.
     */
    private const val UUID_BYTE_SIZE = 16

    fun getVideoListScrollPosition(context: Context): Int {
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getInt(KEY_INT_VIDEO_LIST_SCROLL_POSITION, 0)
    }

    fun setVideoListScrollPosition(context: Context, position: Int) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putInt(KEY_INT_VIDEO_LIST_SCROLL_POSITION, position)
            }
    }

    fun setMusicEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putBoolean(KEY_BOOLEAN_MUSIC_ENABLED, enabled)
            }
    }

    fun isMusicEnabled(context: Context): Boolean {
        // Music defaults to on when nothing has been stored; isPuzzleEnabled uses the same
        // default.
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getBoolean(KEY_BOOLEAN_MUSIC_ENABLED, true)
    }

    fun setPuzzleEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putBoolean(KEY_BOOLEAN_PUZZLE_ENABLED, enabled)
            }
    }

    fun isPuzzleEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getBoolean(KEY_BOOLEAN_PUZZLE_ENABLED, true)
    }

    /**
     * Delegates to isSubscribed, so the SubscriptionConfig override affects both.
     */
    fun isPremiumEnabled(context: Context): Boolean {
        return isSubscribed(context)
    }

    fun setOpenPlaylistItemsIds(context: Context, ids: ArrayList<Int>) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                // Stored as a string set, so order is lost and duplicates collapse: [3, 3, 5]
                // reads back as some order of 3 and 5.
                putStringSet(KEY_OPEN_PLAYLIST_ITEMS_IDS, ids.map { it.toString() }.toSet())
            }
    }

    fun getOpenPlaylistItemsIds(context: Context): ArrayList<Int> {
        val preferences =
            context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        return preferences.getStringSet(KEY_OPEN_PLAYLIST_ITEMS_IDS, emptySet())
            ?.map { it.toInt() }
            ?.let { ArrayList(it) }
            ?: arrayListOf()
    }

    fun setPlaylistIds(context: Context, ids: ArrayList<Int>) {
        val preferences =
            context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)

        // Each id is followed by a comma with no separator between, so [4, 7] is stored as "4,7,".
        preferences.edit { putString(KEY_PLAYLIST_IDS, ids.joinToString(separator = "", transform = { "$it," })) }
    }

    fun getPlaylistIds(context: Context): ArrayList<Int> {
        val preferences =
            context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)

        val playlistIds = preferences.getString(KEY_PLAYLIST_IDS, "") ?: ""

        // Anything shorter than two characters cannot hold even one id plus its comma, so it reads
        // as an empty list.
        if (playlistIds.length < 2)
            return arrayListOf()
        // Splitting "4,7," gives "4", "7" and a trailing empty piece, which dropLastWhile removes
        // before parsing to [4, 7].
        return playlistIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.map { it.toInt() }
            .let { ArrayList(it) }
    }

    fun setSubscriptionEndDate(ctx: Context, lastDate: Long) {
        val preferences =
            ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        preferences.edit {
            putLong(KEY_LONG_SUBSCRIPTION_END, lastDate)
        }
    }

    fun getSubscriptionEndDate(ctx: Context): Long {
        // Zero means no end date was ever stored; getLastCheckDate uses the same default.
        return ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getLong(KEY_LONG_SUBSCRIPTION_END, 0)
    }

    fun setLastCheckDate(ctx: Context, currentTime: Long) {
        val preferences =
            ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        preferences.edit {
            putLong(KEY_LONG_LAST_CHECK_DATE, currentTime)
        }
    }

    fun getLastCheckDate(ctx: Context): Long {
        return ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getLong(KEY_LONG_LAST_CHECK_DATE, 0)
    }

    /**
     * Starts left before the rate dialog shows; 5 when nothing has been stored yet.
     */
    fun getShowRate(context: Context): Int {
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getInt(KEY_INT_SHOW_RATE, 5)
    }

    fun setShowRate(context: Context, times: Int) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putInt(KEY_INT_SHOW_RATE, times)
            }
    }

    fun getKeyUUID(context: Context): String {
        val preferences =
            context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        // Returns an empty string until setKeyUUID or getVideoKeys stores a value.
        return preferences.getString(KEY__STRING_KEY, "") ?: ""
    }

    fun getIvUUID(context: Context): String {
        val preferences =
            context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        return preferences.getString(KEY_STRING_IV, "") ?: ""
    }

    fun setIvUUID(context: Context, uuid: String) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).edit {
            putString(KEY_STRING_IV, uuid)
        }
    }

    fun setKeyUUID(context: Context, uuid: String) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).edit {
            putString(KEY__STRING_KEY, uuid)
        }
    }

    fun setSubscribed(ctx: Context, subscribed: Boolean) {
        val preferences =
            ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        preferences.edit {
            putBoolean(KEY_BOOLEAN_SUBSCRIBED, subscribed)
        }
    }

    fun isSubscribed(ctx: Context): Boolean {
        // When the override is true the stored flag is not read; otherwise the stored flag
        // decides, defaulting to false.
        return SubscriptionConfig.bypassSubscription || ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getBoolean(KEY_BOOLEAN_SUBSCRIBED, false)
    }

    fun setShowPhilip(ctx: Context, subscribed: Boolean) {
        val preferences =
            ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
        preferences.edit {
            putBoolean(KEY_BOOLEAN_PHILIP_VIDEO, subscribed)
        }
    }

    /**
     * Despite the setter-style name, this overload only reads the flag written by the two-argument
     * version, defaulting to false.
     */
    fun setShowPhilip(ctx: Context): Boolean {
        return ctx.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getBoolean(KEY_BOOLEAN_PHILIP_VIDEO, false)
    }

    fun setEpisodes(context: Context, episodes: String) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putString(KEY_STRING_EPISODES, episodes)
            }
    }

    fun getEpisodes(context: Context): String {
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getString(KEY_STRING_EPISODES, "") ?: ""
    }

    fun setPhilips(context: Context, episodes: String) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putString(KEY_STRING_PHILIP, episodes)
            }
    }

    fun getPhilips(context: Context): String {
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getString(KEY_STRING_PHILIP, "") ?: ""
    }

    fun storeExternal(context: Context): Boolean {
        // Nothing in this object writes this key, so without another writer it always reads false.
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getBoolean(PREFERENCE_STORE_EXTERNAL, false)
    }

    /**
     * ByteBuffer writes big-endian, so bytes 0 to 7 hold the most significant bits and bytes 8 to
     * 15 the least.
     */
    fun getBytesFromUUID(uuid: UUID): ByteArray {
        val bb = ByteBuffer.wrap(ByteArray(UUID_BYTE_SIZE))
        bb.putLong(uuid.mostSignificantBits)
        bb.putLong(uuid.leastSignificantBits)

        return bb.array()
    }

    fun getVideoKeys(context: Context): Pair<ByteArray, ByteArray> {
        val keyS = getKeyUUID(context)
        val ivS = getIvUUID(context)
        // If either string is missing both are replaced with fresh random UUIDs and saved, so the
        // pair is always created together.
        val (key, iv) =
            if (TextUtils.isEmpty(keyS) || TextUtils.isEmpty(ivS)) {
                val newKey = UUID.randomUUID().toString()
                setKeyUUID(context, newKey)
                val newIv = UUID.randomUUID().toString()
                setIvUUID(context, newIv)

                newKey to newIv
            } else
                keyS to ivS

        // Both strings must parse as UUIDs; UUID.fromString throws IllegalArgumentException on any
        // other stored text.
        return getBytesFromUUID(UUID.fromString(key)) to
                getBytesFromUUID(UUID.fromString(iv))
    }

    fun getLastSelectedApp(context: Context, defaultAppId: Int): Int {
        // The caller supplies the fallback, which is returned until setLastSelectedApp has stored
        // a value.
        return context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .getInt(KEY_INT_LAST_SELECTED_APP, defaultAppId)
    }

    fun setLastSelectedApp(context: Context, appId: Int) {
        context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE)
            .edit {
                putInt(KEY_INT_LAST_SELECTED_APP, appId)
            }
    }
}
