package com.zalvatra.shapes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.zalvatra.shapes.common.AndroidBridge

/**
 * Test-only host until the game screen runs the shapes game: an activity that shows ShapesGame in
 * the libGDX host fragment, as GameFragment does, and records what the game asks of it.
 */
class ShapesHost : FragmentActivity(), AndroidFragmentApplication.Callbacks, AndroidBridge {
    override var isPremium = false
    var buyPremium = 0
    val game = ShapesGame(this, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().add(android.R.id.content, Host()).commitNow()
    }

    override fun showBtns(show: Boolean) {}
    override fun onBuyPremium() { buyPremium++ }
    override fun onBack() {}
    override fun exit() {}

    class Host : AndroidFragmentApplication() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            initializeForView((requireActivity() as ShapesHost).game, AndroidApplicationConfiguration())
    }
}
