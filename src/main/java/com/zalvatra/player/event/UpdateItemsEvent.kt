package com.zalvatra.player.event

/**
 * Posted when an episode's object has been collected, so the strip of collected objects redraws.
 */
class UpdateItemsEvent
