/*
 * Describes each app variant as one singleton object of a sealed class, fixing its UI flags,
 * content endpoints, asset settings and billing setup as constant values. The billing getters in
 * the base class derive their results from the abstract values that each variant overrides, so
 * they stay consistent with `billingMode` and `isStandaloneApp`. The companion object holds the
 * shared endpoint names, image constants and product IDs that the variants refer to. One variant
 * is chosen at startup and read through the holder below.
 */
package com.zalvatra.common.config

/**
 * Being sealed, the only subclasses are the seven nested objects, so a `when` over the type can
 * list them all without an else branch.
 */
sealed class AppConfig {

    /**
     * `NONE` is used only by `PlayerStandalone`, which is also the only variant with an empty
     * `billingProductIds`.
     */
    enum class BillingMode { SUBSCRIPTION, INAPP, NONE }

    abstract val showHomeButton: Boolean
    abstract val showSubscriptionView: Boolean
    abstract val swapEpisodes1And7: Boolean
    abstract val swapScreenshots1And4: Boolean
    abstract val latestAssetImage: Int

    abstract val billingMode: BillingMode
    abstract val billingProductIds: List<String>

    /**
     * Nullable because `Letters`, `Numbers`, `Shapes` and `Puzzle` set it to null, while the other
     * three name one of the two endpoint constants.
     */
    abstract val apiObjectsEndpoint: String?
    abstract val apiLanguagePrefix: String
    /**
     * Either empty or "player/". Only `Letters`, `Numbers` and `Subscription` use the prefix.
     */
    abstract val playerAssetPrefix: String
    abstract val showPhilipItems: Boolean
    abstract val hasBundledFreeEpisode: Boolean

    abstract val showSoundButton: Boolean

    abstract val isStandaloneApp: Boolean

    /**
     * Only `Subscription` sets `isStandaloneApp` to false, so it is the only variant for which
     * this returns true.
     */
    val hasParallaxMenu: Boolean
        get() = !isStandaloneApp

    /**
     * Derived from `billingMode` rather than stored, so a variant cannot report billing as enabled
     * while its mode is `NONE`.
     */
    val isBillingEnabled: Boolean
        get() = billingMode != BillingMode.NONE

    /** Billing product type for this app */
    val billingProductType: String?
        get() = when (billingMode) {
            // The `when` is used as a value and must cover every enum entry, so adding a
            // `BillingMode` entry will not compile until it gets a branch here. For example,
            // `PlayerSpanish` maps to "subs" and `PlayerStandalone` maps to null.
            BillingMode.SUBSCRIPTION -> "subs"
            BillingMode.INAPP -> "inapp"
            BillingMode.NONE -> null
        }

    companion object {
        const val LATEST_ASSET_IMAGE_ENGLISH = 97
        const val LATEST_ASSET_IMAGE_SPANISH = 70

        /**
         * `PlayerStandalone` is the only variant that uses the legacy endpoint. `PlayerSpanish`
         * and `Subscription` use the default one.
         */
        const val API_ENDPOINT_DEFAULT = "list-n.json"
        const val API_ENDPOINT_LEGACY = "list-old.json"

        // ── Product IDs ──────────────────────────────────────────────────────

        // Player Subscription
        const val SKU_MONTHLY_OLD = "com.zalvatra.player.subscription.monthly"
        /**
         * `Subscription` lists both the old and new monthly IDs and both annual IDs, so all four
         * product IDs are requested together.
         */
        const val SKU_MONTHLY = "com.zalvatra.player.subscription.monthlysub"
        const val SKU_ANNUAL_OLD = "com.zalvatra.player.subscription.annualnew"
        const val SKU_ANNUAL = "com.zalvatra.player.subscription.annualsub"

        // Spanish Player
        const val SKU_SPANISH_MONTHLY = "com.zalvatra.player.spanish.monthlynew"
        const val SKU_SPANISH_ANNUAL = "com.zalvatra.player.spanish.annualnew"

        // Letters Premium
        const val SKU_LETTERS_PREMIUM = "com.zalvatra.letters.premium"

        // Numbers Premium
        const val SKU_NUMBERS_PREMIUM = "com.zalvatra.numbers.premium"

        // Shapes Premium
        const val SKU_SHAPES_PREMIUM = "com.zalvatra.shapes.test"

        // Puzzle Premium
        const val SKU_PUZZLE_PREMIUM = "com.zalvatra.puzzle.lite.premium"
    }

    /**
     * This is the only variant with `swapEpisodes1And7` set to true and the only one with billing
     * turned off. It has no product IDs, so `billingProductType` is null here.
     */
    object PlayerStandalone : AppConfig() {
        override val showHomeButton = false
        override val showSubscriptionView = false
        override val showPhilipItems = false
        override val hasBundledFreeEpisode = false
        override val apiObjectsEndpoint = API_ENDPOINT_LEGACY
        override val playerAssetPrefix = ""
        override val swapEpisodes1And7 = true
        override val swapScreenshots1And4 = false
        override val latestAssetImage = LATEST_ASSET_IMAGE_ENGLISH
        override val apiLanguagePrefix = ""
        override val billingMode = BillingMode.NONE
        override val billingProductIds = emptyList<String>()
        override val showSoundButton = true
        override val isStandaloneApp = true
    }

    /**
     * This variant and `Numbers` are the only standalone variants with a bundled free episode and
     * the "player/" asset prefix.
     */
    object Letters : AppConfig() {
        override val showHomeButton = false
        override val showSubscriptionView = false
        override val showPhilipItems = false
        override val hasBundledFreeEpisode = true
        override val apiObjectsEndpoint: String? = null
        override val playerAssetPrefix = "player/"
        override val swapEpisodes1And7 = false
        override val swapScreenshots1And4 = false
        override val latestAssetImage = LATEST_ASSET_IMAGE_ENGLISH
        override val apiLanguagePrefix = ""
        override val billingMode = BillingMode.INAPP
        /**
         * This literal is the same string as `SKU_LETTERS_PREMIUM` and is not a reference to it,
         * so changing one leaves the other unchanged. The same holds for `Numbers`, `Shapes` and
         * `Puzzle`.
         */
        override val billingProductIds = listOf("com.zalvatra.letters.premium")
        override val showSoundButton = true
        override val isStandaloneApp = true
    }

    object Numbers : AppConfig() {
        override val showHomeButton = false
        override val showSubscriptionView = false
        override val showPhilipItems = false
        override val hasBundledFreeEpisode = true
        override val apiObjectsEndpoint: String? = null
        override val playerAssetPrefix = "player/"
        override val swapEpisodes1And7 = false
        override val swapScreenshots1And4 = false
        override val latestAssetImage = LATEST_ASSET_IMAGE_ENGLISH
        override val apiLanguagePrefix = ""
        override val billingMode = BillingMode.INAPP
        override val billingProductIds = listOf("com.zalvatra.numbers.premium")
        override val showSoundButton = true
        override val isStandaloneApp = true
    }

    object Shapes : AppConfig() {
        override val showHomeButton = false
        override val showSubscriptionView = false
        override val showPhilipItems = false
        override val hasBundledFreeEpisode = false
        override val apiObjectsEndpoint: String? = null
        override val playerAssetPrefix = ""
        override val swapEpisodes1And7 = false
        override val swapScreenshots1And4 = false
        override val latestAssetImage = LATEST_ASSET_IMAGE_ENGLISH
        override val apiLanguagePrefix = ""
        override val billingMode = BillingMode.INAPP
        override val billingProductIds = listOf("com.zalvatra.shapes.test")
        override val showSoundButton = true
        override val isStandaloneApp = true
    }

    object Puzzle : AppConfig() {
        override val showHomeButton = false
        override val showSubscriptionView = false
        override val showPhilipItems = false
        override val hasBundledFreeEpisode = false
        override val apiObjectsEndpoint: String? = null
        override val playerAssetPrefix = ""
        override val swapEpisodes1And7 = false
        override val swapScreenshots1And4 = false
        override val latestAssetImage = LATEST_ASSET_IMAGE_ENGLISH
        override val apiLanguagePrefix = ""
        override val billingMode = BillingMode.INAPP
        override val billingProductIds = listOf("com.zalvatra.puzzle.lite.premium")
        override val showSoundButton = true
        override val isStandaloneApp = true
    }

    /**
     * This is the only variant with a non-empty `apiLanguagePrefix`, the Spanish image constant
     * and `swapScreenshots1And4` set to true. It is billed by subscription using the two Spanish
     * product IDs.
     */
    object PlayerSpanish : AppConfig() {
        override val showHomeButton = false
        override val showSubscriptionView = true
        override val showPhilipItems = true
        override val hasBundledFreeEpisode = false
        override val apiObjectsEndpoint = API_ENDPOINT_DEFAULT
        override val playerAssetPrefix = ""
        override val swapEpisodes1And7 = false
        override val swapScreenshots1And4 = true
        override val latestAssetImage = LATEST_ASSET_IMAGE_SPANISH
        override val apiLanguagePrefix = "spanish"
        override val billingMode = BillingMode.SUBSCRIPTION
        override val billingProductIds = listOf(
            SKU_SPANISH_MONTHLY,
            SKU_SPANISH_ANNUAL
        )
        override val showSoundButton = true
        override val isStandaloneApp = true
    }

    /**
     * This is the only non-standalone variant and the only one that shows the home button and
     * hides the sound button. It shares the default endpoint and the subscription mode with
     * `PlayerSpanish`.
     */
    object Subscription : AppConfig() {
        override val showHomeButton = true
        override val showSubscriptionView = true
        override val showPhilipItems = true
        override val hasBundledFreeEpisode = true
        override val apiObjectsEndpoint = API_ENDPOINT_DEFAULT
        override val playerAssetPrefix = "player/"
        override val swapEpisodes1And7 = false
        override val swapScreenshots1And4 = false
        override val latestAssetImage = LATEST_ASSET_IMAGE_ENGLISH
        override val apiLanguagePrefix = ""
        override val billingMode = BillingMode.SUBSCRIPTION
        override val billingProductIds = listOf(
            SKU_MONTHLY,
            SKU_MONTHLY_OLD,
            SKU_ANNUAL,
            SKU_ANNUAL_OLD
        )
        override val showSoundButton = false
        override val isStandaloneApp = false
    }
}
