package com.zalvatra.common

import com.zalvatra.common.config.AppConfigHolder

/**
 * Global subscription configuration for bypassing premium features
 */
object SubscriptionConfig {
    /**
     * Null means no override is set, so the getter falls back to the app config.
     */
    private var _bypassSubscription: Boolean? = null
    
    var bypassSubscription: Boolean
        get() {
            // If explicitly set, use that value
            _bypassSubscription?.let { return it }
            
            // Otherwise check the app config if it is initialized
            return if (AppConfigHolder.isInitialized) {
                // When billing is disabled in the config, subscription checks are bypassed.
                !AppConfigHolder.config.isBillingEnabled
            } else {
                // Default to not bypassing if config isn't initialized
                false
            }
        }
        set(value) {
            _bypassSubscription = value
        }
    
    /**
     * Reset the override and use the app config value
     */
    fun reset() {
        _bypassSubscription = null
    }
}
