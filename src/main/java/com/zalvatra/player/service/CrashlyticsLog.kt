/*
 * Shared wrapper around Firebase Crashlytics: messages go to the crash log, throwables are
 * recorded as non-fatal reports, and once debug mode is on each call is also echoed to Logcat.
 * Null input is dropped first.
 */
package com.zalvatra.player.service

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLog private constructor() {
    private var debugMode = false

    fun enableDebugMode() {
        debugMode = true
    }

    fun log(text: String?) {
        if (text == null) return
        if (debugMode) {
            Log.d(TAG, text)
        }
        crashlytics.log(text)
    }

    /**
     * Differs from log only in the Logcat level; Crashlytics still receives plain log text, not a
     * recorded exception.
     */
    fun logException(text: String?) {
        if (text == null) return
        if (debugMode) {
            Log.e(TAG, text)
        }
        crashlytics.log(text)
    }

    fun setKey(keyUUID: String) {
        crashlytics.setUserId(keyUUID)
    }

    fun logException(throwable: Throwable?) {
        if (throwable == null) return
        if (debugMode) {
            Log.e(TAG, throwable.localizedMessage, throwable)
        }
        crashlytics.recordException(throwable)
    }

    /**
     * Fetched on first use, so building the singleton does not touch Firebase.
     */
    private val crashlytics by lazy {
        FirebaseCrashlytics.getInstance()
    }

    companion object {
        private const val TAG = "CrashlyticsLog"
        private val ourInstance = CrashlyticsLog()

        @JvmStatic
        fun getInstance(): CrashlyticsLog {
            return ourInstance
        }
    }
}
