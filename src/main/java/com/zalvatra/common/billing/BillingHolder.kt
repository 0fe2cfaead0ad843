/*
 * Holds the subscription and one-time product IDs, sorts subscription IDs into monthly or annual,
 * and converts an ID into a period length in milliseconds.
 */
package com.zalvatra.common.billing

object BillingHolder {
    const val SKU_MONTHLY_OLD = "com.zalvatra.player.subscription.monthly"
    const val SKU_MONTHLY = "com.zalvatra.player.subscription.monthlysub"
    const val SKU_ANNUAL_OLD = "com.zalvatra.player.subscription.annualnew"
    const val SKU_ANNUAL = "com.zalvatra.player.subscription.annualsub"
    const val SKU_SPANISH_MONTHLY = "com.zalvatra.player.spanish.monthlynew"
    const val SKU_SPANISH_ANNUAL = "com.zalvatra.player.spanish.annualnew"

    const val SKU_NUMBERS_PREMIUM = "com.zalvatra.numbers.premium"
    const val SKU_LETTERS_PREMIUM = "com.zalvatra.letters.premium"
    const val SKU_PUZZLE_PREMIUM = "com.zalvatra.puzzle.lite.premium"
    const val SKU_SHAPES_PREMIUM = "com.zalvatra.shapes.test"

    private const val DAYS_IN_MONTH = 31
    private const val DAYS_IN_YEAR = 366
    /**
     * One day in milliseconds.
     */
    const val DAY = 86400000L

    // Subscription skus
    private val skus = listOf(SKU_MONTHLY, SKU_ANNUAL, SKU_MONTHLY_OLD, SKU_ANNUAL_OLD)
    private val spanishSkus = listOf(SKU_SPANISH_MONTHLY, SKU_SPANISH_ANNUAL)

    fun getSkus() = skus

    fun getSpanishSkus() = spanishSkus

    /**
     * Any ID not matched as monthly falls to the annual branch, including in-app IDs. For example,
     * SKU_ANNUAL gives 366 * 86400000 = 31,622,400,000 ms, and SKU_MONTHLY gives 31 * 86400000 =
     * 2,678,400,000 ms.
     */
    fun getPeriod(skuId: String): Long = when (skuId) {
        SKU_MONTHLY,
        SKU_MONTHLY_OLD,
        SKU_SPANISH_MONTHLY -> DAYS_IN_MONTH * DAY

        else -> DAYS_IN_YEAR * DAY
    }

    /**
     * Matching is by exact string, so an unknown or in-app ID is neither annual nor monthly.
     */
    fun isAnnual(skuId: String): Boolean = listOf(SKU_ANNUAL, SKU_ANNUAL_OLD, SKU_SPANISH_ANNUAL).contains(skuId)

    fun isMonthly(skuId: String): Boolean = listOf(SKU_MONTHLY, SKU_MONTHLY_OLD, SKU_SPANISH_MONTHLY).contains(skuId)
}
