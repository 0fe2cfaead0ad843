package com.zalvatra.player

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.player.ui.view.VideoFragment

/**
 * Shows the splash layout, whose VideoFragment plays the splash video. When the video ends or
 * fails, or SPLASH_TIMEOUT_MS passes first, the main activity starts and the splash finishes.
 */
abstract class BaseSplashActivity : BaseFullScreenActivity(), VideoFragment.PlayerStateListener {

    private val handler = Handler(Looper.getMainLooper())
    private val splashTimeout = Runnable { handleSplashTimeout() }
    private var mainStarted = false

    abstract fun getMainActivityClass(): Class<*>

    abstract fun getSplashVideoRes(): Int

    abstract fun getSplashLayoutRes(): Int

    open fun createMainActivityIntent(): Intent = Intent(this, getMainActivityClass())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getSplashLayoutRes())
        handler.postDelayed(splashTimeout, SPLASH_TIMEOUT_MS)
    }

    override fun onStart() {
        super.onStart()
        // The fragment has its view and player once the activity has started.
        (supportFragmentManager.findFragmentById(R.id.fragment_video_player) as? VideoFragment)
            ?.playVideo(getSplashVideoRes())
    }

    override fun onDestroy() {
        handler.removeCallbacks(splashTimeout)
        super.onDestroy()
    }

    private fun handleSplashTimeout() {
        openMainActivity()
    }

    private fun openMainActivity() {
        if (mainStarted || isFinishing) return
        mainStarted = true
        startActivity(createMainActivityIntent())
        finish()
    }

    override fun onBuffering() {}

    override fun onReadyToPlay() {}

    override fun onComplete() {
        openMainActivity()
    }

    override fun onException() {
        openMainActivity()
    }

    override fun onIOException() {
        openMainActivity()
    }

    companion object {
        const val SPLASH_TIMEOUT_MS = 10000L
    }
}
