/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): the called
 * members write the events that would be reported to the device log instead of an analytics server.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun setUserId(id: String?) {
        Log.i(TAG, "user id set")
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "$name $params")
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val CONTENT_TYPE = "content_type"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
