/*
 * Loads a fixed set of bug sound effects plus two letter-dependent clips, plays them in response
 * to animation state changes, and unloads them again. init must run before any play or stop
 * method, because the sound fields are lateinit and reading them earlier throws. onStateChange
 * first silences the tracked clips, then starts the sound for the new state. PRESSURE begins a
 * three-clip chain that onPressureAnimationComplete advances. dispose unloads the same file names
 * init requested, rebuilding the letter-dependent names from the same letter.
 */
package com.zalvatra.games.scene.controller

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.zalvatra.games.animation.Interact
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.storage.LettersAssetManager
import com.zalvatra.games.utils.Utils

import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.TweenManager

class DrawSceneSoundController(
    private val assets: LettersAssetManager,
    private val tween: TweenManager,
    private val letter: Letter
) {

    private lateinit var jumpSnd: Sound
    private lateinit var noSnd: Sound
    private lateinit var pressSnd1: Sound
    private lateinit var pressSnd2: Sound
    private lateinit var pressSnd3: Sound
    private lateinit var runSnd: Sound
    private lateinit var moveSnd: Sound
    private lateinit var yesSnd: Sound
    private lateinit var wingsSnd: Sound
    private lateinit var eatSnd: Sound
    private lateinit var inSnd: Sound
    private lateinit var outSnd: Sound
    private lateinit var touchSnd: Sound
    private lateinit var kidCore: Sound
    /**
     * Step of the press chain: 0 while pressSnd1 plays, 1 while pressSnd2 plays, 2 while pressSnd3
     * plays; only PRESSURE resets it.
     */
    private var pressCount = 0
    private lateinit var victorySnd: Sound

    /**
     * Unloads by file name, so every name must match what init loaded, and letter must give the
     * same kid and index as it did then.
     */
    fun dispose() {
        assets.unloadSound("Bug_jump_b1.mp3")
        assets.unloadSound("Bug_No_1.mp3")
        assets.unloadSound("Bug_Press_1.mp3")
        assets.unloadSound("Bug_Press_b2.mp3")
        assets.unloadSound("Bug_Press_b3.mp3")
        assets.unloadSound("Bug_Move_51.mp3")
        assets.unloadSound("Bug_Move_Fld_a1.mp3")
        assets.unloadSound("Bug_Pause_b1.mp3")
        assets.unloadSound("Bug_Wings_1.mp3")
        assets.unloadSound("Bug_eat.mp3")
        assets.unloadSound("Bug_appear.mp3")
        assets.unloadSound("Bug_disappear.mp3")
        assets.unloadSound("Bug_On_Tch.mp3")
        assets.unloadSound("${letter.kid.lowercase()}_corr.mp3")
        assets.unloadSound(
            when (Utils.letterToInt(letter) % 3) {
                0 -> "win_confeti.mp3"
                1 -> "win_balloon.mp3"
                else -> "win_cake.mp3"
            }
        )
    }

    fun init() {
        jumpSnd = assets.getSound("Bug_jump_b1.mp3")
        noSnd = assets.getSound("Bug_No_1.mp3")
        pressSnd1 = assets.getSound("Bug_Press_1.mp3")
        pressSnd2 = assets.getSound("Bug_Press_b2.mp3")
        pressSnd3 = assets.getSound("Bug_Press_b3.mp3")
        runSnd = assets.getSound("Bug_Move_51.mp3")
        moveSnd = assets.getSound("Bug_Move_Fld_a1.mp3")
        yesSnd = assets.getSound("Bug_Pause_b1.mp3")
        wingsSnd = assets.getSound("Bug_Wings_1.mp3")
        eatSnd = assets.getSound("Bug_eat.mp3")
        inSnd = assets.getSound("Bug_appear.mp3")
        outSnd = assets.getSound("Bug_disappear.mp3")
        touchSnd = assets.getSound("Bug_On_Tch.mp3")
        // the victory sound depends on the letter
        victorySnd = assets.getSound(
            when (Utils.letterToInt(letter) % 3) {
                0 -> "win_confeti.mp3"
                1 -> "win_balloon.mp3"
                else -> "win_cake.mp3"
            }
        )
        // Name built from the kid in lower case, so a kid of "AB" loads "ab_corr.mp3".
        kidCore = assets.getSound("${letter.kid.lowercase()}_corr.mp3")
    }

    /**
     * Moves the chain one step per call by stopping the current clip and starting the next; once
     * the third clip has started, further calls do nothing until PRESSURE resets the count.
     */
    fun onPressureAnimationComplete() {
        when (pressCount) {
            0 -> {
                pressSnd1.stop()
                pressSnd2.play(1.0f)
                pressCount = 1
            }

            1 -> {
                pressSnd2.stop()
                pressSnd3.play(1.0f)
                pressCount = 2
            }

            else -> {}
        }
    }

    fun onStateChange(newState: Interact) {
        // Stopping first ends the looping YES clips on every change, including a change from YES
        // to YES.
        stopAll()
        when (newState) {
            Interact.JUMP -> {
                jumpSnd.play(1.0f)
            }

            Interact.NO -> {
                noSnd.play(1.0f)
            }

            Interact.YES -> {
                // Looped clips run until the next stopAll.
                runSnd.loop(1.0f)
                moveSnd.loop(1.0f)
            }

            Interact.WAIT -> {
                yesSnd.play(1.0f)
            }

            Interact.PRESSURE -> {
                pressSnd1.play(1.0f)
                pressCount = 0
            }

            Interact.ATTENTION -> {
                kidCore.play(1.0f)
            }

            Interact.OUT -> {
                eatSnd.play(1.0f)
                // plays the disappear sound after a half-second pause
                Timeline.createSequence().apply {
                    beginSequence()
                    pushPause(0.5f)
                    end()
                    setCallback(TweenCallback { type, _ ->
                        if (type == TweenCallback.COMPLETE) {
                            outSnd.play(1.0f)
                        }
                    })
                    start(tween)
                }
                Gdx.input.vibrate(500)
            }

            Interact.IN -> {
                inSnd.play(1.0f)
                kidCore.play(1.0f)
            }

            Interact.FINAL -> {
                eatSnd.play(1.0f)
                Gdx.input.vibrate(500)
            }

            else -> {}
        }
    }

    fun playTouchSound() {
        touchSnd.play(1.0f)
    }

    fun playVictorySound() {
        victorySnd.play(1.0f)
    }

    /**
     * eatSnd, touchSnd and victorySnd are left playing here, and a pending OUT timeline is not
     * cancelled, so outSnd can still start after this call.
     */
    fun stopAll() {
        jumpSnd.stop()
        noSnd.stop()
        pressSnd1.stop()
        pressSnd2.stop()
        pressSnd3.stop()
        runSnd.stop()
        moveSnd.stop()
        yesSnd.stop()
        wingsSnd.stop()
        inSnd.stop()
        outSnd.stop()
        kidCore.stop()
    }
}
