/*
 * Plays videos full screen, growing a list thumbnail into the player on entry and shrinking it
 * back on exit. onCreate wires back handling, controllers and flow observers, then hands the
 * intent extras to the view model, which chooses the item to play. The source rect is turned into
 * scale and offset values at the thumbnail's first pre-draw, and runEnterAnimation animates from
 * there; its end asks the view model to play, and onReadyToPlay fades the thumbnail and starts
 * playback. The view model drives the fragment through its playbackCommand and events flows.
 * mIsClosing and mIsFirstStart are shared so that a back press during start-up is recorded and
 * replayed once start-up finishes.
 */
package com.zalvatra.player.ui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.annotation.StringDef
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.utils.CommonHolder
import com.zalvatra.common.utils.ScreenUtils
import com.zalvatra.player.R
import com.zalvatra.player.databinding.ActivityVideoPlayerBinding
import com.zalvatra.player.file.AssetsManager
import com.zalvatra.player.service.CrashlyticsLog
import com.zalvatra.player.ui.animation.AnimatorBuilder
import com.zalvatra.player.ui.controller.VideoControlsController
import com.zalvatra.player.ui.controller.VolumeController
import com.zalvatra.player.ui.view.VideoFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Receives the fragment's playback callbacks through PlayerStateListener and forwards completion
 * and IO errors to the view model.
 */
class VideoPlayerActivity: BaseFullScreenActivity(), VideoFragment.PlayerStateListener {

    /* PUBLIC CONSTANTS */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(ACTION_PLAY_ITEM, ACTION_PLAY_LIST)
    annotation class ACTIONS

    companion object {
        /**
         * Divides the empty vertical space around the full-width image to give the offset that is
         * subtracted from the caller's top coordinate.
         */
        private const val DELTA_Y_DIVISOR = 4F
        private const val ENTER_ANIMATION_DURATION = 350L
        private const val EXIT_ANIMATION_DURATION = 300L
        private const val FADE_DURATION = 200L
        private const val THUMBNAIL_FADE_DURATION = 400L

        const val ACTION_PLAY_ITEM = "ACTION_PLAY_ITEM"
        const val ACTION_PLAY_LIST = "ACTION_PLAY_LIST"
        const val KEY_ARRAY_INT_ITEMS = "KEY_ARRAY_INT_ITEMS"
        const val KEY_INT_ITEM = "KEY_INT_ITEM"
        /**
         * Returned by the view model when no item could be chosen; handleArguments then calls
         * onComplete instead of starting the enter animation.
         */
        const val UNKNOWN_ITEM_ID = -1

        /**
         * Puts only the action and the id list in the intent, with no width, height or position
         * keys. The rect therefore reads as zero, mWidthScale becomes 0, and runEnterAnimation
         * skips straight to playback.
         */
        fun getIntentPlayList(context: Context, files: ArrayList<Int>): Intent {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.action = ACTION_PLAY_LIST
            intent.putExtra(KEY_ARRAY_INT_ITEMS, files)
            return intent
        }
    }

    /* PRIVATE VARIABLES */
    private lateinit var binding: ActivityVideoPlayerBinding
    /**
     * Keeps the launch extras once handleArguments has accepted them.
     */
    private var mArguments: Bundle? = null
    /**
     * Offset in pixels, a quarter of the space left above and below the fitted image.
     */
    private var mDeltaY = 0F
    /**
     * Shrink factors, computed at the first pre-draw, that make the full-size thumbnail cover the
     * caller's rect; runExitAnimation reuses them to shrink back.
     */
    private var mHeightScale = 0F
    /**
     * Set by every back request; it is checked at the end of each start-up step so that a pending
     * close is carried out.
     */
    private var mIsClosing = false
    /**
     * True while the enter animation or the first thumbnail fade is running; performBackAction
     * will not exit while it is set.
     */
    private var mIsFirstStart = true
    /**
     * Distance from the thumbnail's on-screen position to the caller's rect, used as the
     * translation for both the enter and exit animations.
     */
    private var mLeftDelta = 0
    private var mScreenHeight = 0
    private var mScreenWidth = 0
    private var mThumbHeight = 0
    private var mThumbLeft = 0
    private var mThumbTop = 0
    private var mThumbWidth = 0
    private var mTopDelta = 0
    private var mWidthScale = 0F
    private var resumePosition = 0L
    private lateinit var volumeController: VolumeController
    private lateinit var controlsController: VideoControlsController

    private val viewModel: VideoPlayerViewModel by viewModels()
    private var mVideoFragment: VideoFragment? = null

    /* OVERRIDDEN METHODS */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order below matters: the binding has to exist before the controllers take its views,
        // and the controllers and observers have to exist before handleArguments can start
        // playback or call performBackAction.
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The transparent window background lets the screen behind show through while the
        // thumbnail is scaled.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupBackPress()
        initViews()
        initControllers()
        setupObservers()
        handleArguments(intent.action, intent.extras, savedInstanceState)
    }

    /**
     * Both controllers are lateinit but are assigned in onCreate before anything can fail, so they
     * are initialized here.
     */
    override fun onDestroy() {
        controlsController.destroy()
        volumeController.destroy()
        CrashlyticsLog.getInstance().logException("VideoPlayerActivity onDestroy()")
        super.onDestroy()
    }

    override fun onIOException() = viewModel.handleIOException()

    override fun onPause() {
        // Pairs with the registration in onResume, so volume changes are only observed while the
        // screen is in the foreground.
        contentResolver.unregisterContentObserver(volumeController.getObserver())
        super.onPause()
    }

    /**
     * Called by the fragment each time a video is ready. On the first call it fades out the
     * thumbnail and only then reveals and resumes the video. A close requested meanwhile is
     * checked both before and after the fade.
     */
    override fun onReadyToPlay() {
        CrashlyticsLog.getInstance().log("VideoPlayerActivity onReadyToPlay")
        mVideoFragment?.let { fragment ->
            if (mIsClosing) {
                // The surface is hidden before exiting so that the frame does not show over the
                // thumbnail while it shrinks.
                fragment.videoView?.videoSurfaceView?.visibility = View.GONE
                mIsFirstStart = false
                performBackAction()
                return
            }
            if (mIsFirstStart) {
                mIsFirstStart = false
                binding.videoPlayerThumbnail
                    .animate()
                    .setDuration(THUMBNAIL_FADE_DURATION)
                    .alpha(0F)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        if (mIsClosing) {
                            mIsFirstStart = false
                            performBackAction()
                            return@withEndAction
                        } else {
                            fragment.videoView?.run {
                                alpha = 1F
                                visibility = View.VISIBLE
                            }
                            fragment.resumeVideo()
                            binding.videoPlayerThumbnail.visibility = View.GONE
                            // The touch listener is installed only after the first fade. It
                            // returns false so that the event is never consumed, and it toggles
                            // the controls only when the view model does not handle the touch
                            // itself.
                            binding.videoPlayerRoot.setOnTouchListener { _, event ->
                                if (!viewModel.handleScreenTouch(
                                        event.x,
                                        event.y,
                                        fragment.currentPosition
                                    )
                                )
                                    controlsController.toggleControls()
                                false
                            }
                        }
                    }
            }
            // Runs on every ready call, not only the first, so the button shows the playing state
            // after each new item.
            controlsController.setPlayPauseState(false)
        }
    }

    override fun onBuffering() {}

    /**
     * A finished video moves to the next item; the view model reports the end of the list as
     * PlaylistComplete, which exits.
     */
    override fun onComplete() = viewModel.playNextVideo()

    override fun onException() {}

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the playback position under "Position" and pauses the video before the state is
        // saved.
        mVideoFragment?.let { fragment ->
            outState.putLong("Position", fragment.currentPosition)
            fragment.pauseVideo()
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        resumePosition = savedInstanceState.getLong("Position")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Observes Settings.System and its descendants so that the volume controller can follow
        // volume changes made outside this screen.
        contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            volumeController.getObserver()
        )
        // Brings the play/pause button back in line with the fragment after returning to the
        // foreground.
        mVideoFragment?.let { fragment ->
            controlsController.setPlayPauseState(fragment.isPaused)
        }
    }

    /**
     * Releases the player and puts the thumbnail back at full size with an identity transform. It
     * then fades the thumbnail in over 200 ms so that it covers the released video before the exit
     * continues.
     */
    private fun runExitAnimation() {
        mVideoFragment?.releasePlayer()
        mVideoFragment?.hidePlayer()
        mVideoFragment?.setBackgroundColor(android.R.color.transparent)

        binding.videoPlayerThumbnail.run {
            visibility = View.VISIBLE
            alpha = 0F
            pivotX = 0F
            pivotY = 0F
            scaleX = 1F
            scaleY = 1F
            translationX = 0F
            translationY = 0F
        }

        controlsController.hideIfVisible()

        binding.videoPlayerThumbnail
            .animate()
            .setDuration(FADE_DURATION)
            .alpha(1F)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                // Make sure that the thumbnail will be visible.
                binding.videoPlayerThumbnail.alpha = 1F
                mVideoFragment?.videoView?.videoSurfaceView?.visibility = View.GONE
                // When no PlayerActivity is alive, the exit opens the player activity
                // (CommonHolder's class if one is set) with a slide transition instead of
                // shrinking, because no screen is left to shrink back into.
                if (!PlayerActivity.isAlive) {
                    val playerActivityClass =
                        CommonHolder.playerActivityClass ?: PlayerActivity::class.java
                    startActivity(Intent(applicationContext, playerActivityClass))
                    overridePendingTransition(
                        com.zalvatra.common.R.anim.slide_in_right,
                        com.zalvatra.common.R.anim.slide_out_right
                    )
                    finish()
                } else {
                    // Reverses the enter animation: pivot 0,0 with the stored scales and deltas
                    // puts the image back on the caller's rect before finish.
                    binding.videoPlayerThumbnail
                        .animate()
                        .setDuration(EXIT_ANIMATION_DURATION)
                        .scaleX(mWidthScale)
                        .scaleY(mHeightScale)
                        .translationX(mLeftDelta.toFloat())
                        .translationY(mTopDelta.toFloat())
                        .setInterpolator(FastOutSlowInInterpolator())
                        .withEndAction { finish() }

                }
            }
    }

    /* PRIVATE METHODS */
    private fun handleArguments(action: String?, extras: Bundle?, savedInstanceState: Bundle?) {
        // Without extras there is nothing to play, so the activity closes at once.
        if (extras == null) {
            finish()
            return
        } else {
            mArguments = extras
            // The view model resolves the item from the action, the list, a position defaulting to
            // 0 and an item id defaulting to UNKNOWN_ITEM_ID.
            val itemToPlay = viewModel.initializePlaylist(
                action,
                extras.getIntegerArrayList(KEY_ARRAY_INT_ITEMS),
                extras.getInt(Parameters.KEY_INT_POSITION_IN_THE_LIST, 0),
                extras.getInt(KEY_INT_ITEM, UNKNOWN_ITEM_ID)
            )
            if (itemToPlay == UNKNOWN_ITEM_ID) {
                onComplete()
                return
            }
            handleAnimationArguments(mArguments, savedInstanceState)
        }
    }

    /**
     * Loads the screenshot into the thumbnail and reads the caller's rect. The scale factors have
     * to wait for layout, so they are computed in a one-shot pre-draw listener.
     */
    private fun handleAnimationArguments(extras: Bundle?, savedInstanceState: Bundle?) {
        val data = extras ?: run {
            performBackAction()
            return
        }

        // Keeps the player hidden until the enter animation has ended.
        mVideoFragment?.hidePlayer()

        // The thumbnail defaults to the current file's id and is the list's screenshot of it.
        val imageId = data.getInt(Parameters.KEY_INT_IMAGE_URL, viewModel.getCurrentFileId())
        val bitmap = BitmapFactory.decodeFile(AssetsManager.getScreenShot(imageId, applicationContext).path)
        binding.videoPlayerThumbnail.setImageBitmap(bitmap)
        binding.videoPlayerThumbnail.invalidate()
        mThumbWidth = data.getInt(Parameters.KEY_INT_WIDTH)
        mThumbHeight = data.getInt(Parameters.KEY_INT_HEIGHT)
        mThumbLeft = data.getInt(Parameters.KEY_INT_LEFT)

        // Set the size of the screen so we can calculate the final size of the image.
        setScreenSize()
        // The image height at full screen width is derived from the drawable's aspect ratio. A
        // missing drawable gives height 0, and a zero width is replaced by 1 to avoid dividing by
        // zero.
        val drawableWidth = binding.videoPlayerThumbnail.drawable?.intrinsicWidth ?: 1
        val finalImageHeight = binding.videoPlayerThumbnail.drawable?.intrinsicHeight ?: 0
        val factor = drawableWidth.takeIf { it != 0 } ?: 1
        // Example: width 1080 and a 1920x1080 image give finalHeight 607. With a screen height of
        // 2340, mDeltaY is (2340-607)/4 = 433.25, so a top of 500 becomes mThumbTop 66.
        val finalHeight: Int = mScreenWidth * finalImageHeight / factor
        mDeltaY = (mScreenHeight - finalHeight) / DELTA_Y_DIVISOR
        mThumbTop = (data.getInt(Parameters.KEY_INT_TOP) - mDeltaY).toInt()

        // After a restore, the listener is not added, so the enter animation is not run again.
        if (savedInstanceState == null) {
            binding.videoPlayerThumbnail.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first so that the calculation runs once, on the
                    // first frame after layout.
                    binding.videoPlayerThumbnail.viewTreeObserver.removeOnPreDrawListener(this)
                    val screenLocation = IntArray(2)
                    binding.videoPlayerThumbnail.getLocationOnScreen(screenLocation)
                    mLeftDelta = mThumbLeft - screenLocation[0]
                    mTopDelta = mThumbTop - screenLocation[1]
                    // Example: a 270 px wide thumbnail on a 1080 px view gives 0.25. A 150 px
                    // height gives actualHeight 600 and mHeightScale 0.25; algebraically it always
                    // equals mWidthScale.
                    mWidthScale = mThumbWidth.toFloat() / binding.videoPlayerThumbnail.width
                    val actualHeight =
                        mThumbHeight.toFloat() * binding.videoPlayerThumbnail.width / mThumbWidth
                    mHeightScale = mThumbHeight.toFloat() / actualHeight
                    runEnterAnimation()
                    return true
                }
            })
        }
    }

    private fun initViews() {
        mVideoFragment = supportFragmentManager
            .findFragmentById(R.id.fragment_video_player) as? VideoFragment
    }

    private fun initControllers() {
        // Both controllers post to the main thread through this handler.
        val handler = Handler(Looper.getMainLooper())
        volumeController = VolumeController(this, handler).apply {
            init(
                seekBar = binding.videoPlayerVolume,
                onSeekStarted = { controlsController.cancelTimer() },
                onSeekStopped = { controlsController.restartTimer() }
            )
        }

        controlsController = VideoControlsController(
            rootView = binding.videoPlayerRoot,
            controlsPanel = binding.videoPlayerControls,
            lockControlsPanel = binding.videoPlayerLockControls,
            lockCheckButton = binding.videoPlayerLock,
            lockCheckMessage = binding.videoPlayerLockMessage,
            playPauseButton = binding.videoPlayerPlayPause
        ).apply {
            init(object : VideoControlsController.ControlsListener {
                override fun onDoneClicked() {
                    controlsController.cancelTimer()
                    runExitAnimation()
                }

                override fun onPrevClicked() {
                    controlsController.restartTimer()
                    mVideoFragment?.let { fragment ->
                        viewModel.playPrevVideo(fragment.currentPosition)
                    }
                }

                override fun onPlayPauseClicked(isPaused: Boolean) {
                    mVideoFragment?.let {
                        // The choice comes from the fragment's own isPaused rather than from the
                        // argument.
                        if (it.isPaused) it.resumeVideo() else it.pauseVideo()
                    }
                }

                override fun onNextClicked() {
                    controlsController.restartTimer()
                    viewModel.playNextVideo()
                }
            })
        }

        // Done button
        binding.videoPlayerDoneRoot.setOnClickListener {
            controlsController.cancelTimer()
            runExitAnimation()
        }

        // Prev button
        binding.videoPlayerPrevRoot.setOnClickListener {
            controlsController.restartTimer()
            mVideoFragment?.let {
                viewModel.playPrevVideo(it.currentPosition)
            }
        }

        // Next button
        binding.videoPlayerNextRoot.setOnClickListener {
            controlsController.restartTimer()
            viewModel.playNextVideo()
        }
    }

    private fun setupBackPress() {
        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                performBackAction()
            }
        })
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts on the next
            // start. The two child launches collect commands and events side by side.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels the handling of an older command when a newer one
                    // arrives.
                    viewModel.playbackCommand.collectLatest { command ->
                        when (command) {
                            is PlaybackCommand.PlayVideo -> {
                                mVideoFragment?.playVideo(
                                    pathToFile = command.path,
                                    position = command.position,
                                    playWhenReady = command.autoPlay
                                )
                            }
                            is PlaybackCommand.PlayAsset -> mVideoFragment?.playVideo(command.assetPath)
                            is PlaybackCommand.RestartCurrent -> mVideoFragment?.restartCurrent()
                            is PlaybackCommand.PlaylistComplete -> runExitAnimation()
                        }
                    }
                }
                launch {
                    viewModel.events.collectLatest { event ->
                        when (event) {
                            is VideoPlayerEvent.ExitPlayer -> runExitAnimation()
                            is VideoPlayerEvent.ShowItemAnimation ->
                                runObjectClickAnimation(event.x, event.y, event.drawable)
                            is VideoPlayerEvent.ItemCollected -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * A back request is only recorded while start-up runs or while the controls are locked. The
     * start-up steps pick up mIsClosing later, but a locked screen ignores the request.
     */
    private fun performBackAction() {
        mIsClosing = true
        if (!mIsFirstStart) {
            if (!controlsController.isLocked()) {
                runExitAnimation()
            }
        }
    }

    /**
     * The thumbnail is placed over the caller's rect at once, then animated to full size over 350
     * ms. Each early return still reaches onEnterAnimationEnd so that playback starts.
     */
    private fun runEnterAnimation() {
        mIsFirstStart = true
        // Control positions are set up here, once the layout has been measured.
        controlsController.initControlPositions()
        // Check wth scale: without the caller's thumbnail rect (the playlist sends none) the video
        // starts without the animation.
        if (mWidthScale == 0F || mHeightScale == 0F) return onEnterAnimationEnd()
        // The bound is Math.PI, about 3.14, so a scale-up of more than roughly 3x is not animated.
        if (mWidthScale > Math.PI || mHeightScale > Math.PI) return onEnterAnimationEnd()
        // Pivot 0,0 makes the scaling grow from the top-left corner, so the translation alone
        // places that corner on the caller's rect.
        binding.videoPlayerThumbnail.run {
            visibility = View.VISIBLE
            alpha = 1F
            pivotX = 0F
            pivotY = 0F
            scaleX = mWidthScale
            scaleY = mHeightScale
            translationX = mLeftDelta.toFloat()
            translationY = mTopDelta.toFloat()
        }
        binding.videoPlayerThumbnail
            .animate()
            .setDuration(ENTER_ANIMATION_DURATION)
            .scaleX(1F)
            .scaleY(1F)
            .translationX(0F)
            .translationY(0F)
            .setInterpolator(FastOutSlowInInterpolator())
            .withEndAction { onEnterAnimationEnd() }
    }

    private fun onEnterAnimationEnd() {
        // A back press during the animation is replayed here. mIsFirstStart is cleared
        // first, so the exit can proceed.
        if (mIsClosing) {
            mIsFirstStart = false
            performBackAction()
            return
        }
        // Turns the fragment background black and shows the player before playAndPause loads the
        // current file at position 0.
        mVideoFragment?.setBackgroundColor(com.zalvatra.player.R.color.colorBlack)
        mVideoFragment?.showPlayer()
        viewModel.playAndPause(viewModel.getCurrentFileId(), 0)
    }

    /**
     * Leaves at once if there is no drawable, fragment or video view.
     */
    private fun runObjectClickAnimation(x: Float, y: Float, drawable: Drawable?) {
        val drawableObject = drawable ?: return
        val fragment = mVideoFragment ?: return
        val container = fragment.videoView ?: return
        // The layout is inflated without attaching, so the search runs inside the new view only,
        // and the view is then added to container.
        val image = layoutInflater.inflate(R.layout.video_object, container, false)
            .findViewById<ImageView>(com.zalvatra.player.R.id.iv_image)!!
        // The image is added to the video view and removed again when its animation ends or is
        // cancelled, so finished items do not pile up.
        container.addView(image)
        image.setImageDrawable(drawableObject)

        // Centers the image on the touch point. For example, with a 144 px item and x 500, startX
        // is 428.
        val itemSize = resources.getDimension(R.dimen.toolbar_button_width)
        var startX = x - itemSize / 2
        var startY = y - itemSize / 2
        image.x = startX
        image.y = startY

        val screenWidth = ScreenUtils.getScreenWidth(this@VideoPlayerActivity)
        val screenHeight = ScreenUtils.getScreenHeight(this@VideoPlayerActivity)

        // The animation is built from the start point and the screen size.
        val animatorSet = AnimatorBuilder.createItemAnimation(
            iv = image,
            x = startX,
            y = startY,
            w = screenWidth,
            h = screenHeight
        )

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) { container.removeView(image) }
            override fun onAnimationCancel(animator: Animator) { container.removeView(image) }
            override fun onAnimationRepeat(animator: Animator) {}
        })
        animatorSet.start()
    }

    /**
     * Read from the display metrics each time and used only for the image-height calculation in
     * handleAnimationArguments.
     */
    private fun setScreenSize() {
        val metrics = ScreenUtils.getDisplayMetrics(this)
        mScreenHeight = metrics.heightPixels
        mScreenWidth = metrics.widthPixels
    }
}
