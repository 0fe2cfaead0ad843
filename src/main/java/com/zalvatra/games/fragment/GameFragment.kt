/*
 * Hosts one of the LibGDX games inside an Android fragment, choosing letters, numbers or shapes
 * from the hosting activity's type and keeping the instance across view recreation. On the first
 * view it builds the game with asset folder prefixes picked from the app's package name, marks it
 * started and starts its draw scene. On later views it only loads the level named in the
 * arguments. The public methods forward menu, scene and premium changes to the game and do nothing
 * while none exists.
 */
package com.zalvatra.games.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.zalvatra.common.UserPreferences
import com.zalvatra.core.GdxBridge
import com.zalvatra.core.event.VideoEventListener
import com.zalvatra.games.GameActivity
import com.zalvatra.games.LettersGame
import com.zalvatra.games.game.Game
import com.zalvatra.games.game.VideoPlayerDelegateAndroid
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.shapes.ShapesGame
import com.zalvatra.shapes.common.AndroidBridge

class GameFragment: AndroidFragmentApplication() {

    private var game: GdxBridge? = null
    /**
     * Null when the fragment is detached or the activity has no type; a host that is not a
     * GameActivity throws on the cast.
     */
    private val gameType: Game? get() {
        return (activity as GameActivity?)?.type
    }

    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation {
        // A zero-length animation makes fragment transitions instant.
        val a = object : Animation() {}
        a.duration = 0
        return a
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val config = AndroidApplicationConfiguration()
        config.useImmersiveMode = true
        config.numSamples = 2

        if(game == null){
            val videoPlayerDelegate = VideoPlayerDelegateAndroid()
            // The host activity must implement VideoEventListener, and for shapes also
            // AndroidBridge, or the casts throw.
            val callback = requireActivity() as VideoEventListener
            val isNumbersFlavor = requireActivity().packageName == "com.zalvatra.numbers"
            val isLettersFlavor = requireActivity().packageName == "com.zalvatra.letters"
            val isSubscriptionFlavor = requireActivity().packageName == "com.zalvatra.player.subscription"
            // A package's own game reads assets from the root, and the other games read from a
            // subfolder. In com.zalvatra.numbers, NumbersGame gets "" and LettersGame gets
            // "letters/". Shapes is the reverse: it gets "shapes/" only in the subscription
            // package.
            val lettersPrefix = if (isLettersFlavor) "" else "letters/"
            val numbersPrefix = if (isNumbersFlavor) "" else "numbers/"
            val shapesPrefix = if (isSubscriptionFlavor) "shapes/" else ""
            val isPremium = UserPreferences.isPremiumEnabled(requireActivity())
            game =
                when (gameType) {
                    Game.LETTERS -> LettersGame(callback, isPremium, videoPlayerDelegate, lettersPrefix,true)
                    Game.NUMBERS -> NumbersGame(callback, isPremium, videoPlayerDelegate, numbersPrefix)
                    Game.SHAPES -> ShapesGame(activity as AndroidBridge?, shapesPrefix)
                    // A missing type falls back to the letters game.
                    null -> LettersGame(callback, isPremium, videoPlayerDelegate, lettersPrefix, true)
                }
            game?.setStarted(true)
            game?.apply{
                startDrawScene()
            }
            markStarted()
        } else {
            // Reached when the view is recreated with the game kept; a missing name argument
            // leaves the current level as it is.
            arguments?.getString("name")?.let {
                game?.loadLevel(it)
            }
        }
        return initializeForView(game as ApplicationListener, config)
    }

    private fun markStarted() = game?.run {
        setStarted(true)
    }

    fun goToMenu(){
        Log.d("GameFragment", "goToMenu called, game=$game")
        game?.goToMenu()
    }

    /** Returns true if the game is currently on the menu scene (not gameplay), or if there is no game. */
    fun isOnMenu(): Boolean {
        // With no game, the fragment counts as being on the menu.
        return game?.isOnMenu() ?: true
    }

    fun startScene() = game?.run {
        startDrawScene()
    }
    fun updatePremium(value: Boolean?) {
        game?.setIsPremium(value)
    }
}
