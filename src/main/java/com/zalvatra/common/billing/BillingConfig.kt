package com.zalvatra.common.billing

import com.zalvatra.common.config.AppConfig

/**
 * Billing configuration for a specific product or product group.
 * This defines what billing products are available for a given APK.
 */
data class BillingConfig(
    val productType: String,
    val productIds: List<String>
) {
    /**
     * Returns the first match in list order, so SUBSCRIPTION yields SKU_ANNUAL before
     * SKU_ANNUAL_OLD. This is null for the in-app configs.
     */
    val annualSku: String?
        get() = productIds.firstOrNull { BillingHolder.isAnnual(it) }
    
    /**
     * Also first match in list order, so SUBSCRIPTION yields SKU_MONTHLY ahead of SKU_MONTHLY_OLD.
     */
    val monthlySku: String?
        get() = productIds.firstOrNull { BillingHolder.isMonthly(it) }
    
    companion object {
        /**
         * Premium subscription configuration.
         */
        val SUBSCRIPTION = BillingConfig(
            productType = "subs",
            productIds = listOf(
                BillingHolder.SKU_MONTHLY,
                BillingHolder.SKU_MONTHLY_OLD,
                BillingHolder.SKU_ANNUAL,
                BillingHolder.SKU_ANNUAL_OLD
            )
        )
        
        /**
         * Spanish subscription configuration.
         */
        val SPANISH_SUBSCRIPTION = BillingConfig(
            productType = "subs",
            productIds = listOf(
                BillingHolder.SKU_SPANISH_MONTHLY,
                BillingHolder.SKU_SPANISH_ANNUAL
            )
        )
        
        /**
         * Numbers In-app purchase configuration.
         */
        val NUMBERS_INAPP = BillingConfig(
            productType = "inapp",
            productIds = listOf(BillingHolder.SKU_NUMBERS_PREMIUM)
        )
        
        /**
         * Letters In-app purchase configuration.
         */
        val LETTERS_INAPP = BillingConfig(
            productType = "inapp",
            productIds = listOf(BillingHolder.SKU_LETTERS_PREMIUM)
        )
        
        /**
         * Puzzle In-app purchase configuration.
         */
        val PUZZLE_INAPP = BillingConfig(
            productType = "inapp",
            productIds = listOf(BillingHolder.SKU_PUZZLE_PREMIUM)
        )
        
        /**
         * Shapes In-app purchase configuration (test).
         */
        val SHAPES_INAPP = BillingConfig(
            productType = "inapp",
            productIds = listOf(BillingHolder.SKU_SHAPES_PREMIUM)
        )
        
        /**
         * Creates a BillingConfig from AppConfig.
         *
         * @param appConfig The app configuration.
         * @return BillingConfig if billing is enabled, null otherwise.
         */
        fun fromAppConfig(appConfig: AppConfig): BillingConfig? {
            // Disabled billing and a missing product type both give null, so callers cannot tell
            // them apart.
            if (!appConfig.isBillingEnabled) return null
            
            val productType = appConfig.billingProductType ?: return null
            // The IDs are passed through unchecked. An empty list gives a config whose annualSku
            // and monthlySku are both null.
            val productIds = appConfig.billingProductIds
            
            return BillingConfig(
                productType = productType,
                productIds = productIds
            )
        }
    }
}
