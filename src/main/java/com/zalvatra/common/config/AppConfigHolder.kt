package com.zalvatra.common.config

object AppConfigHolder {
    /**
     * Volatile makes the value written in init visible to other threads that read config
     * afterwards.
     */
    @Volatile
    private var _config: AppConfig? = null

    /**
     * The singleton AppConfig instance.
     * Throws [IllegalStateException] if [init] has not been called.
     */
    val config: AppConfig
        get() = _config ?: throw IllegalStateException(
            "AppConfig not initialized. Call AppConfigHolder.init() in Application.onCreate()"
        )

    /**
     * Initialize the AppConfig singleton. Must be called exactly once
     * before any code accesses [getAppConfig].
     *
     * @param config The AppConfig implementation to use.
     * @throws IllegalStateException if called more than once.
     */
    fun init(config: AppConfig) {
        // A second init fails loudly instead of replacing a config that callers may already hold.
        check(_config == null) {
            "AppConfig already initialized. init() must only be called once."
        }
        _config = config
    }

    /**
     * @return true if [init] has been called.
     */
    val isInitialized: Boolean get() = _config != null

    /**
     * Clears the singleton so that [init] can be called again.
     */
    fun reset() {
        // After this, config throws until init runs again.
        _config = null
    }
}

/**
 * Shortcut for [AppConfigHolder.config].
 */
fun getAppConfig(): AppConfig = AppConfigHolder.config
