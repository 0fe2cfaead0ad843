package com.zalvatra.common.event

import com.zalvatra.common.ui.SubscriptionLayout

/**
 * Posted by a paywall card: the product id to buy and the paywall to hide once the buyer confirms.
 */
class BuySubscriptionEvent(val id: String?, val subscriptionLayout: SubscriptionLayout)
