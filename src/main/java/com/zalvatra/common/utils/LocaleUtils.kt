/*
 * Picks a UK-specific episode name on UK-default devices, and finds a currency's symbol through a
 * map from each currency to a locale that uses it.
 */
package com.zalvatra.common.utils

import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object LocaleUtils {
    /**
     * Built once, when the object is first used; when several locales share a currency, the one
     * put last replaces the earlier ones.
     */
    private var currencyLocaleMap: SortedMap<Currency, Locale> = TreeMap<Currency, Locale> { c1, c2 ->
        c1.currencyCode.compareTo(c2.currencyCode)
    }.apply {
        Locale.getAvailableLocales().forEach { locale ->
            try {
                put(Currency.getInstance(locale), locale)
            } catch (e: Exception) {
                // Skip locales without a supported currency
            }
        }
    }

    private val britishEpisodes = arrayListOf("24", "50", "53")

    private fun isBritish(): Boolean = Locale.getDefault() == Locale.UK

    private fun isBritishEpisode(episode: String): Boolean = episode in britishEpisodes

    /**
     * Example: with default locale en_GB, "50" becomes "50b" and "51" stays "51"; on any other
     * default locale, input is returned unchanged.
     */
    fun getBritishIfNeeded(episode: String): String {
        val epName = if (isBritish() && isBritishEpisode(episode)) {
            "${episode}b"
        } else {
            episode
        }
        return epName
    }

    fun getCurrencySymbol(currencyCode: String): String {
        val currency = Currency.getInstance(currencyCode)
        // Uses the symbol as shown in a locale that uses this currency, such as "$" for USD under
        // en_US, and falls back to the symbol for the default locale when no locale maps to it.
        val symbol = currencyLocaleMap[currency]?.let { currency.getSymbol(it) } ?: currency.symbol
        println("$currencyCode:-$symbol")
        return symbol
    }
}
