/*
 * A bare Throwable with a message, usable wherever logging expects a throwable.
 */
package com.zalvatra.player.service

class DebugLog(message: String) : Throwable(message)
