/*
 * Hosts a game fragment and lays video fragments over it, routing back presses, button visibility,
 * the subscription view and the rate prompt between them. showVideo sets noTouch, shows the
 * backdrop image and pushes a MovieFragment onto the back stack. onVideoEnded, which onPause also
 * calls, clears noTouch, removes that fragment, hides the video container and restarts the game
 * scene. While noTouch is true, dispatchTouchEvent drops every touch. Calls from the game side,
 * through AndroidBridge and VideoEventListener, are posted to the UI thread before they touch
 * views.
 */
package com.zalvatra.games

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction

import com.FunFoxStudios.animatedbutton.AnimatedButton
import com.android.billingclient.api.ProductDetails
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.ui.SubscriptionLayout
import com.zalvatra.common.ui.dialogs.DialogManager
import com.zalvatra.common.utils.CommonHolder
import com.zalvatra.core.asset.AssetFileResolverProvider
import com.zalvatra.core.asset.AssetResolverHolder
import com.zalvatra.core.event.BuyPremiumEvent
import com.zalvatra.core.event.VideoBackEvent
import com.zalvatra.core.event.VideoEvent
import com.zalvatra.core.event.VideoEventListener
import com.zalvatra.games.assetpack.AssetPackFileHandleResolver
import com.zalvatra.games.assetpack.AssetPackHelper
import com.zalvatra.games.fragment.GameFragment
import com.zalvatra.games.fragment.MovieFragment
import com.zalvatra.games.fragment.World
import com.zalvatra.games.game.Game
import com.zalvatra.shapes.common.AndroidBridge

import java.util.Locale

open class GameActivity : BaseFullScreenActivity(), AndroidFragmentApplication.Callbacks,
    VideoEventListener, AndroidBridge {
    private var infoBtn: AnimatedButton? = null
    private var homeBtn: AnimatedButton? = null
    private var gameFragment: GameFragment? = null
    private var movieFragment: MovieFragment? = null
    /**
     * Keeps scaleBtns to the first time onShowBtns shows the buttons.
     */
    private var scaled = false
    private var image: ImageView? = null
    /**
     * Set by showVideo and cleared by onVideoEnded; onVideoEnded does nothing while it is false.
     */
    private var noTouch = false
    /** True until the first video of this start ends. */
    private var starting = true
    private var gameType = Game.SHAPES

    /**
     * If CommonHolder.parallaxClass is set, that activity starts before this one finishes;
     * otherwise the activity only finishes.
     */
    private fun handleBackPressed() {
        CommonHolder.parallaxClass?.let { parallaxClass ->
            val parallaxIntent = Intent(this@GameActivity, parallaxClass)
            startActivity(parallaxIntent)
        }
        finish()
    }

    /**
     * Initializes the asset pack resolver for the subscription app.
     */
    private fun initializeAssetPackResolver() {
        // Only initialize for subscription package
        val packageName = getPackageName()
        // Only this package id installs the asset pack resolver; in other packages this method
        // leaves AssetResolverHolder.provider untouched.
        if (packageName == "com.zalvatra.player.subscription") {
            AssetPackHelper.initialize(this)
            
            // Set the asset pack resolver provider in core library
            AssetResolverHolder.provider = object : AssetFileResolverProvider {
                override val fileHandleResolver =
                    AssetPackFileHandleResolver(this@GameActivity, "games_assets")
            }
            android.util.Log.d("GameActivity", "Asset pack resolver initialized for subscription app")
        }
    }

    override fun updateProductDetails(details: List<ProductDetails>) {
        super.updateProductDetails(details)
        // An empty list leaves the subscription view as it is; the !! throws if the layout lacks
        // subscription_letters.
        if (details.isNotEmpty()) {
            val subscriptionView =  findViewById<SubscriptionLayout>(R.id.subscription_letters)!!
            subscriptionView.updateDetails(details)
        }
    }

    /**
     * Walks the whole view tree depth-first, applying the flag to each ViewGroup; does nothing
     * while noTouch is true.
     */
    private fun requestDisallowInterceptTouchEvent(v: ViewGroup, disallowIntercept: Boolean) {
        if (!noTouch) {
            v.requestDisallowInterceptTouchEvent(disallowIntercept)

            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                if (child is ViewGroup) {
                    requestDisallowInterceptTouchEvent(child, disallowIntercept)
                }
            }
        }

    }

    /**
     * Returning false drops the event during a video. Otherwise noTouch is false here, so every
     * ViewGroup under the top-level layout may intercept again before normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (noTouch) return false
        val view: ViewGroup = findViewById(R.id.topLevelRelativeLayout)!!
        requestDisallowInterceptTouchEvent(view, noTouch)
        return super.dispatchTouchEvent(event)
    }

    /**
     * With sticky immersive mode, a swipe shows the bars for a moment and they hide again by
     * themselves.
     */
    override val immersiveUIOptions: Int
        get() =
            // Sticky immersive mode with status and navigation bars hidden
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN

    private fun scaleBtns() {

        // With no layout params there is nothing to resize yet.
        if (infoBtn?.layoutParams == null) return

        // Runs only once World.HEIGHT is above 1; for example, a HEIGHT of 1000 gives h = 1100,
        // which World.getBtnSize turns into one square size for both buttons.
        if (World.HEIGHT > 1) {
            val h = (World.HEIGHT * 1.1f).toInt()
            val size = World.getBtnSize(h)

            val params1 = infoBtn?.layoutParams
            params1?.width = size
            params1?.height = size
            // Assigning the params back makes the button lay itself out again with the new size.
            infoBtn?.layoutParams = params1

            val params2 = homeBtn?.layoutParams
            params2?.width = size
            params2?.height = size
            homeBtn?.layoutParams = params2
        }
    }

   
    /**
     * The view change is posted to the UI thread, whichever thread raised the event.
     */
    override fun onBuyPremium(buyPremiumEvent: BuyPremiumEvent) {
        runOnUiThread { showSubscriptionView(true) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The qualified super picks BaseFullScreenActivity's onCreate among the supertypes.
        super<BaseFullScreenActivity>.onCreate(savedInstanceState)

        setContentView(R.layout.activity_letters)
        
        // Initialize asset pack resolver
        initializeAssetPackResolver()

      


        // A missing extra falls back to SHAPES; a name that is not a Game constant makes valueOf
        // throw IllegalArgumentException.
        val gameName = intent.getStringExtra("GAME")
        gameType = Game.valueOf(gameName ?: "SHAPES")

        image  = findViewById(R.id.image)

        // A new GameFragment tagged "GAME" goes into game_fragment on each onCreate; commit
        // applies it asynchronously.
        gameFragment = GameFragment()
        gameFragment?.let { gf ->
            val gameTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            gameTransaction.add(R.id.game_fragment, gf, "GAME")
            gameTransaction.commit()
        }

        infoBtn = findViewById(R.id.activity_main_btn_info)
        infoBtn?.setOnClickListener { DialogManager.showInfoDialog(supportFragmentManager) }

        homeBtn = findViewById(R.id.activity_main_btn_home)
        homeBtn?.setOnClickListener { handleBackPressed() }

        // The backdrop image stays hidden until showVideo makes it visible.
        image?.visibility = View.GONE

        // The enabled callback is tied to this activity's lifecycle and sends every back press
        // through onBackPressedEvent.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressedEvent()
            }
        })
    }

    /**
     * Only writes a log line through libGDX.
     */
    override fun exit() {
        Gdx.app.log("AndroidLauncher", "my informative message")
    }



    /**
     * Pausing ends any video in progress, so the game view is restored on return; when no video
     * runs, the call has no effect.
     */
    override fun onPause() {
        onVideoEnded()
        super.onPause()
    }

    override fun onBack() {
        runOnUiThread {
            onBackPressedEvent()
        }
    }

    fun showSubscriptionView(show: Boolean) {
        // With no subscription details, a play_error toast shows and the layout stays as it is,
        // even when show is false.
        if (!subsDetailsAvailable) {
            Toast.makeText(this, getString(com.zalvatra.common.R.string.play_error), Toast.LENGTH_LONG).show()
            return
        }
        val layout: SubscriptionLayout = findViewById(R.id.subscription_letters)!!
        if (show) {
            layout.visibility = View.VISIBLE
            layout.adjustLayout()
        } else {
            layout.visibility = View.GONE
        }
    }

    override fun onPlay(event: VideoEvent) {
        showVideo(event.name)
    }

    val type: Game
        get() = gameType

    /**
     * Shows or hides both buttons together; only the first show resizes them.
     */
    override fun onShowBtns(showBtns: Boolean) {
        runOnUiThread {
            Log.d("onShowBtns", showBtns.toString())
            if (showBtns) {
                infoBtn?.visibility = View.VISIBLE
                homeBtn?.visibility = View.VISIBLE
                if (!scaled) {
                    scaleBtns()
                    scaled = true
                }
            } else {
                infoBtn?.visibility = View.GONE
                homeBtn?.visibility = View.GONE
            }
        }
    }

    fun showVideo(name: String) {
        // Set on the calling thread before the UI post, so touches are blocked at once.
        noTouch = true
        runOnUiThread {
             image?.visibility = View.VISIBLE
             // Pops the previous video's back stack entry, which removes that video fragment.
             if (movieFragment != null) supportFragmentManager.popBackStack()
             // A new fragment is created for every video; its arguments carry the video name and
             // the game type name.
             movieFragment = MovieFragment()
             val bundle = Bundle()
             bundle.putString("name", name)
             bundle.putString(GAME, gameType.name)
             movieFragment?.arguments = bundle
             movieFragment?.let {
                 val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                 if (it.isAdded) {
                     transaction.show(it)
                 } else {
                     transaction.add(R.id.video_fragment, it, "VIDEO")
                 }

                 transaction.setCustomAnimations(0, 0, 0, 0)
                 // The entry is named GAME, and the next showVideo pops it to drop this fragment.
                 transaction.addToBackStack(GAME)
                 transaction.commit()
                 // The !! throws if the layout lacks video_fragment; the buttons are hidden while
                 // the video shows.
                 findViewById<View>(R.id.video_fragment)!!.visibility = View.VISIBLE
                 onShowBtns(false)
             }
        }


    }

    /**
     * Purchase state goes straight to the game fragment, if one exists.
     */
    override fun onPurchaseUpdate(isPurchased: Boolean) {
        gameFragment?.updatePremium(isPurchased)
    }

    /**
     * Reads the subscription flag from UserPreferences on each access.
     */
    override val isPremium: Boolean
        get() = UserPreferences.isSubscribed(this)

    fun navigateToGameMenu() {
        Log.d("GameActivity", "navigateToGameMenu called, gameFragment=$gameFragment")
        gameFragment?.goToMenu()
    }

    /**
     * In SHAPES with the game off its menu, back returns to the menu. Any other case leaves the
     * activity, including a null gameFragment, since null == false is false.
     */
    override fun onBackPressedEvent() {
        if (gameType == Game.SHAPES &&
            gameFragment?.isOnMenu() == false
        ) {
            navigateToGameMenu()
            return
        }

        runOnUiThread {
            handleBackPressed()
        }
    }

    companion object {
        /**
         * The same "GAME" string is the intent extra key, the fragment argument key and the back
         * stack entry name.
         */
        const val GAME: String = "GAME"
        const val NAME: String = "name"
    }

    fun onVideoEnded() {
        if (noTouch) {
            // The first video of each start counts the rate prompt down: a stored 2 gives 1, then
            // 0, then the dialog on the third start.
            if (starting) {
                starting = false
                var result = UserPreferences.getShowRate(this)
                // A stored 0 shows the dialog and is saved as -1, so later starts keep counting
                // down below zero and never reach 0 again.
                if (result == 0) {
                    DialogManager.showRateDialog(supportFragmentManager)
                }
                result--
                UserPreferences.setShowRate(this, result)
            }
            noTouch = false
            gameFragment?.let { gf ->
                movieFragment?.let { mf ->
                    gf.arguments = mf.arguments
                    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                    transaction.show(gf)
                    // The back stack entry added by showVideo stays in place here; the next
                    // showVideo pops it.
                    transaction.remove(mf)
                    transaction.setCustomAnimations(0, 0, 0, 0)
                    transaction.commit()
                    // The views and the scene restart are posted to the UI thread, after the
                    // transaction has been committed.
                    runOnUiThread {
                        image?.visibility = View.INVISIBLE
                        findViewById<View>(R.id.video_fragment)!!.visibility = View.GONE
                        gameFragment?.startScene()
                    }

                }
            }
        }

    }

    /**
     * Picks the backdrop from the event name, lowercased with Locale.ROOT so the result does not
     * depend on the device language. LETTERS and other types use getScreen with "apple_screen" for
     * "Apple"; NUMBERS uses getScreenshot with "screen_apple".
     */
    override fun onPlayBack(event: VideoBackEvent) {
        runOnUiThread {
            when (gameType) {
                Game.LETTERS -> image?.setImageDrawable(
                    Drawable.createFromPath(
                        AssetsManager.getScreen(
                            event.name.lowercase(
                                Locale.ROOT
                            ) + "_screen", this@GameActivity
                        ).path
                    )
                )

                Game.NUMBERS -> image?.setImageDrawable(
                    Drawable.createFromPath(
                        AssetsManager.getScreenshot(
                            "screen_" + event.name.lowercase(
                                Locale.ROOT
                            ), this@GameActivity
                        ).path
                    )
                )

                else -> image?.setImageDrawable(
                    Drawable.createFromPath(
                        AssetsManager.getScreen(
                            event.name.lowercase(
                                Locale.ROOT
                            ) + "_screen", this@GameActivity
                        ).path
                    )
                )
            }
        }
    }

    /**
     * Hides the backdrop once playback is under way, keeping its space in the layout.
     */
    fun playing() {
        runOnUiThread {
            image?.visibility = View.INVISIBLE
        }
    }

    /**
     * Lets the bridge raise the same subscription flow that the event-based overload runs.
     */
    override fun onBuyPremium() {
        onBuyPremium(BuyPremiumEvent())
    }

    override fun showBtns(show: Boolean) {
        onShowBtns(show)
    }
}
