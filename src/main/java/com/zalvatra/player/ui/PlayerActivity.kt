/*
 * Hosts the episode list and its toolbar, and reacts to the view model. Its uiState decides
 * whether the subscription view shows, and its events reach the list fragment, the
 * collected-objects strip or a toast. Background music follows the lifecycle: updateMusic starts
 * it in onResume and on the sound toggle, onPause pauses it and onDestroy releases it. A play
 * request blocked by the subscription view is kept in pendingPlay and runs only if that view's own
 * close button is used.
 */
package com.zalvatra.player.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.FunFoxStudios.animatedbutton.CheckButton
import com.android.billingclient.api.ProductDetails
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.ui.SubscriptionLayout
import com.zalvatra.common.ui.dialogs.DialogManager
import com.zalvatra.player.R
import com.zalvatra.player.databinding.ActivityPlayerBinding
import com.zalvatra.player.ui.list.VideoListFragment
import com.zalvatra.player.ui.view.playlist.PlayListDialog
import kotlinx.coroutines.launch

/**
 * The episode list screen: the list fragment, its toolbar (home, info, playlist, sound, zoom), the
 * strip of collected objects and the subscription view.
 */
class PlayerActivity : BaseFullScreenActivity(), PlayerHost {

    companion object {
        /** True from creation to destruction; VideoPlayerActivity starts this screen again when it is false. */
        var isAlive = false
            /**
             * Only this class writes the flag; others may read it.
             */
            private set
    }

    private lateinit var binding: ActivityPlayerBinding
    private val viewModel: PlayerViewModel by viewModels()
    /**
     * Created on first use in updateMusic; null before music is first enabled and again after
     * onDestroy.
     */
    private var music: MediaPlayer? = null

    /** The episode to play once the subscription view is closed (the free one, for a free user). */
    private var pendingPlay: Pair<View, Int>? = null

    /**
     * Looked up on each use, so callers get null while the fragment is not attached and then skip
     * the call.
     */
    private val videoListFragment: VideoListFragment?
        get() = supportFragmentManager.findFragmentById(R.id.video_list_fragment) as? VideoListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isAlive = true

        binding.activityMainBtnHome.setOnClickListener { onHomeButtonClick() }
        binding.activityMainBtnInfo.setOnClickListener { onInfoButtonClick(it) }
        binding.activityMainBtnPlayList.setOnClickListener { onPlayListButtonClick(it) }
        binding.subscription.addCloseListener(object : SubscriptionLayout.CloseListener {
            override fun onClose() = onSubscriptionEscClick()
        })
        binding.activityMainBtnSound.isChecked = viewModel.isMusicEnabled()
        binding.activityMainBtnSound.setOnCheckedChangeListener(object : CheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // Saved before updateMusic, which decides between start and pause through
                // viewModel.isMusicEnabled().
                UserPreferences.setMusicEnabled(this@PlayerActivity, isChecked)
                updateMusic()
            }
        })
        // The toggle takes the view model's current zoom state before its listener is attached.
        binding.activityMainBtnZoom.isChecked = viewModel.uiState.value.isZoomMode
        binding.activityMainBtnZoom.setOnCheckedChangeListener(object : CheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // Zoom mode is the two-row grid of smaller items; off, one row of large ones.
                viewModel.setZoomMode(isChecked)
                videoListFragment?.setSpan(if (isChecked) 2 else 1)
            }
        })
        // Started last, once the binding and all listeners exist.
        setupObservers()
    }

    override fun onStart() {
        super.onStart()
        // The list's view exists from here on, so the strip can follow its scrolling.
        videoListFragment?.setScrollItems(binding.activityMainScrollItems)
    }

    override fun onResume() {
        super.onResume()
        updateMusic()
    }

    override fun onPause() {
        // Paused, not released, so onResume can restart the same player.
        music?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        isAlive = false
        // Released and dropped so no later call reaches a released player.
        music?.release()
        music = null
        super.onDestroy()
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // The collectors run only while the screen is started and are launched again on each
            // start, so the latest uiState is applied again after returning.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        binding.subscription.visibility = if (state.isSubscriptionVisible) View.VISIBLE else View.GONE
                        // The layout is adjusted only when the view is shown.
                        if (state.isSubscriptionVisible) binding.subscription.adjustLayout()
                    }
                }
                launch {
                    // ImageLoaded forwards the id to the list, RedrawScrollItems redraws the
                    // strip, ShowError shows a long toast and MovingStateChanged is ignored here.
                    viewModel.events.collect { event ->
                        when (event) {
                            is PlayerEvent.ImageLoaded -> videoListFragment?.onImageLoad(event.id)
                            is PlayerEvent.RedrawScrollItems -> binding.activityMainScrollItems.reDraw()
                            is PlayerEvent.ShowError ->
                                Toast.makeText(this@PlayerActivity, event.message, Toast.LENGTH_LONG).show()
                            is PlayerEvent.MovingStateChanged -> {}
                        }
                    }
                }
            }
        }
    }

    /** Plays the looping background music while it is enabled. */
    private fun updateMusic() {
        if (viewModel.isMusicEnabled()) {
            // MediaPlayer.create may return null; music then stays null and the next call tries
            // again.
            if (music == null) music = MediaPlayer.create(this, R.raw.bg)?.apply { isLooping = true }
            // start also resumes a player paused earlier.
            music?.start()
        } else {
            music?.pause()
        }
    }

    private fun onHomeButtonClick() = finish()

    // The dialogs open once the button's click has run.
    private fun onInfoButtonClick(view: View) = view.post { showInfoDialog() }

    private fun onPlayListButtonClick(view: View) = view.post { openPlayListDialog() }

    private fun showInfoDialog() = DialogManager.showInfoDialog(supportFragmentManager)

    private fun openPlayListDialog() {
        // The tag check keeps a second tap from stacking another dialog while one is showing.
        if (supportFragmentManager.findFragmentByTag(PlayListDialog.TAG) == null) {
            PlayListDialog.newInstance().show(supportFragmentManager, PlayListDialog.TAG)
        }
    }

    private fun onSubscriptionEscClick() {
        // Read first, because showSubscriptionView clears pendingPlay.
        val play = pendingPlay
        showSubscriptionView(false)
        // The remembered episode plays only after the view is hidden.
        play?.let { (view, fileId) -> videoListFragment?.play(view, fileId) }
    }

    /**
     * Unlike onSubscriptionEscClick, this path drops any pending episode without playing it.
     */
    override fun subscriptionClosed() = showSubscriptionView(false)

    override fun updateProductDetails(details: List<ProductDetails>) {
        // An empty list leaves the cards as they are.
        super.updateProductDetails(details)
        // The store's prices go on the subscription view's cards.
        if (details.isNotEmpty()) binding.subscription.updateDetails(details)
    }

    override fun showSubscriptionView(show: Boolean) {
        // Each show or hide forgets a pending episode.
        pendingPlay = null
        viewModel.setSubscriptionVisible(show)
    }

    override fun showSubscriptionViewAndPlay(view: View, fileId: Int) {
        // Order matters: showSubscriptionView clears pendingPlay, so the episode is stored after
        // it.
        showSubscriptionView(true)
        pendingPlay = view to fileId
    }
}
