/*
 * Throwable subclass that holds only a message; creating one records the current stack trace.
 */
package com.zalvatra.letters.log

class DebugLog(message: String) : Throwable(message)
