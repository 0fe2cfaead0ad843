/*
 * Event type with no data; VideoEventListener.onBuyPremium receives an instance.
 */
package com.zalvatra.core.event

class BuyPremiumEvent
