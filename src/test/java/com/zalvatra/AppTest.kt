package com.zalvatra

import com.zalvatra.common.config.AppConfigHolder
import org.junit.After

/**
 * Base of the Robolectric tests: each test starts the real App, whose onCreate sets the app
 * config once, so it is cleared after each test.
 */
abstract class AppTest {
    @After
    fun resetAppConfig() = AppConfigHolder.reset()

    /** Reads a private field of the code under test. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> field(target: Any, name: String, owner: Class<*> = target.javaClass): T =
        owner.getDeclaredField(name).apply { isAccessible = true }.get(target) as T
}
