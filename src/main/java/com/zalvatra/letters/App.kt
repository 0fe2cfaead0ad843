/*
 * When the process starts, registers the Letters configuration in AppConfigHolder, before any
 * activity of the app runs.
 */
package com.zalvatra.letters

import com.zalvatra.common.config.AppConfig
import com.zalvatra.common.config.AppConfigHolder

import android.app.Application

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppConfigHolder.init(AppConfig.Letters)
    }
}
