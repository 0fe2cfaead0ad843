/*
 * Splash screen for the Letters app. It gives BaseSplashActivity the Letters billing setup, splash
 * video and layout, and builds the intent that opens LettersGameActivity with the GAME extra set
 * to "LETTERS".
 */
package com.zalvatra.letters

import android.content.Intent

import com.zalvatra.common.billing.BillingConfig
import com.zalvatra.player.BaseSplashActivity

class LettersSplashActivity : BaseSplashActivity() {
    
    override val billingConfig = BillingConfig.LETTERS_INAPP
    override fun getMainActivityClass(): Class<*> = LettersGameActivity::class.java
    override fun getSplashVideoRes() = R.raw.splash
    override fun getSplashLayoutRes() = R.layout.activity_splash_letters
    
    override fun createMainActivityIntent(): Intent {
        val intent = Intent(this, getMainActivityClass())
        intent.putExtra("GAME", "LETTERS")
        return intent
    }
}
