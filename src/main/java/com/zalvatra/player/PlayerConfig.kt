package com.zalvatra.player

import com.zalvatra.common.config.AppConfigHolder

/**
 * Centralised holder for player-module configuration values.
 *
 * A value set through a setter takes precedence; otherwise the value comes
 * from `AppConfigHolder` when it is initialised, else a built-in default.
 */
object PlayerConfig {

    /**
     * Null means no override is set, so the getters fall through to AppConfigHolder or the
     * default.
     */
    private var _assetPrefix: String? = null
    private var _hasBundledFreeEpisode: Boolean? = null
    private var _swapEpisodes1And7: Boolean? = null
    private var _swapScreenshots1And4: Boolean? = null

    /** Asset directory prefix. */
    var assetPrefix: String
        get() = _assetPrefix ?: if (AppConfigHolder.isInitialized)
            /**
             * The config is read on every access, so values follow AppConfigHolder once it is
             * initialised.
             */
            AppConfigHolder.config.playerAssetPrefix
        else "player/"
        set(value) { _assetPrefix = value }

    /** Whether a free episode is bundled in assets. */
    var hasBundledFreeEpisode: Boolean
        get() = _hasBundledFreeEpisode ?: if (AppConfigHolder.isInitialized)
            AppConfigHolder.config.hasBundledFreeEpisode
        else true
        set(value) { _hasBundledFreeEpisode = value }

    /** Whether to swap episodes 1 and 7 in the UI. */
    var swapEpisodes1And7: Boolean
        get() = _swapEpisodes1And7 ?: if (AppConfigHolder.isInitialized)
            /**
             * getVideoList applies this only when there are more than six episodes.
             */
            AppConfigHolder.config.swapEpisodes1And7
        else false
        set(value) { _swapEpisodes1And7 = value }

    /** Whether to swap screenshots 1 and 4 in the player. */
    var swapScreenshots1And4: Boolean
        get() = _swapScreenshots1And4 ?: if (AppConfigHolder.isInitialized)
            AppConfigHolder.config.swapScreenshots1And4
        else false
        set(value) { _swapScreenshots1And4 = value }

    /** Reset all cached values. */
    fun reset() {
        // Clears the setter overrides only. The getters then read AppConfigHolder or the defaults
        // again.
        _assetPrefix = null
        _hasBundledFreeEpisode = null
        _swapEpisodes1And7 = null
        _swapScreenshots1And4 = null
    }
}
