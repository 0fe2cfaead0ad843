/*
 * Game screen for the Letters app, built on GameActivity. It hides the home button and ties the
 * sound toggle both to the stored music preference and to the music of whichever game type is
 * running. The game asks through onShowBtns to show or hide the info and sound buttons. That
 * request is moved onto the UI thread. The first time the buttons are shown, the sound button is
 * resized once from World.HEIGHT.
 */
package com.zalvatra.letters

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.FunFoxStudios.animatedbutton.AnimatedButton
import com.FunFoxStudios.animatedbutton.CheckButton
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.billing.BillingConfig
import com.zalvatra.games.GameActivity
import com.zalvatra.games.fragment.World
import com.zalvatra.games.game.Game


class LettersGameActivity : GameActivity() {
    
    private var infoBtnLetters: AnimatedButton? = null
    private var soundBtn: CheckButton? = null
    /**
     * Becomes true after the first show, so the sound button is resized only once.
     */
    private var soundScaled = false
    
    override val billingConfig = BillingConfig.LETTERS_INAPP
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val homeBtn = findViewById<AnimatedButton>(R.id.activity_main_btn_home)
        homeBtn?.visibility = View.GONE
        soundBtn = findViewById(R.id.activity_main_btn_sound)
        // The check state is set before the listener is attached at the next step, so this line
        // cannot call back into setMusicEnabled.
        soundBtn?.isChecked = UserPreferences.isMusicEnabled(this)
        // The games start with their music on; a stored "off" reaches the game before it starts.
        if (!UserPreferences.isMusicEnabled(this)) setPlayMusic(false)
        soundBtn?.setOnCheckedChangeListener(object : CheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                UserPreferences.setMusicEnabled(this@LettersGameActivity, isChecked)
                setPlayMusic(isChecked)
            }
        })
        infoBtnLetters = findViewById(R.id.activity_main_btn_info)
    }
    
    /** Hands the music setting to the World of the game shown, which stops or plays its music. */
    private fun setPlayMusic(play: Boolean) {
        // Any type other than these three leaves the music unchanged.
        when (type) {
            Game.LETTERS -> World.setPlayMusic(play)
            Game.NUMBERS -> com.zalvatra.numbers.ui.World.setPlayMusic(play)
            Game.SHAPES -> com.zalvatra.shapes.utils.World.playMusic = play
        }
    }

    private fun scaleSoundBtn() {
        if (soundBtn != null) {
            // Without layout params there is nothing to resize, so the method returns.
            soundBtn?.layoutParams ?: return
            // we need to scale the button a bit
            val height = World.HEIGHT
            // For example, a height of 1000 makes the button size World.getBtnSize(1100). A height
            // of 1 or less leaves the button as it is.
            if (height > 1) {
                val btnSize = World.getBtnSize((height * 1.1f).toInt())
                val params: ViewGroup.LayoutParams? = soundBtn?.layoutParams
                params?.width = btnSize
                params?.height = btnSize
                soundBtn?.setLayoutParams(params)
            }
        }
    }
    
    override fun onShowBtns(showBtns: Boolean) {
        // The call may come from a thread other than the UI thread, and Android views may only be
        // changed on the UI thread.
        runOnUiThread { setButtonsVisible(showBtns, this) }
    }
    
    /**
     * Back presses do nothing in this activity.
     */
    override fun onBackPressedEvent() {}
    
    companion object {
        
        @JvmStatic
        fun setButtonsVisible(show: Boolean, activity: LettersGameActivity) {
            // GONE also removes the buttons from layout, not just from view.
            if (show) {
                activity.infoBtnLetters?.visibility = View.VISIBLE
                activity.soundBtn?.visibility = View.VISIBLE
                if (!activity.soundScaled) {
                    activity.scaleSoundBtn()
                    activity.soundScaled = true
                }
            } else {
                activity.infoBtnLetters?.visibility = View.GONE
                activity.soundBtn?.visibility = View.GONE
            }
        }
    }
}
