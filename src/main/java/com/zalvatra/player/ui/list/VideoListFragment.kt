/*
 * Shows the video list as a horizontal RecyclerView that switches between a single snapping row
 * and a two-row grid, and turns item clicks into download, play and delete actions. onCreateView
 * sizes items from the display, builds the adapter, layout manager, decorators and snap helper,
 * then collects the view model's UI state, download updates and events while the view is at least
 * STARTED. Before the player is launched, scroll position and span count go into the
 * activity-scoped view model, and a later Success state hands them to restoreListState. Delete
 * mode ends through a ten-second CountDownTimer that touches and lifecycle callbacks cancel or
 * restart.
 */
package com.zalvatra.player.ui.list

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalvatra.common.BaseFullScreenActivity
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.file.StateHolder
import com.zalvatra.common.ui.dialogs.ConfirmActionDialog
import com.zalvatra.common.ui.dialogs.ConfirmDeleteActionDialog
import com.zalvatra.common.ui.dialogs.DialogManager
import com.zalvatra.common.utils.ScreenUtils
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.R
import com.zalvatra.player.databinding.FragmentVideoListBinding
import com.zalvatra.player.philip.ScrollItems
import com.zalvatra.player.service.CrashlyticsLog
import com.zalvatra.player.ui.Parameters
import com.zalvatra.player.ui.PlayerHost
import com.zalvatra.player.ui.VideoPlayerActivity
import com.zalvatra.player.ui.view.GridCenterZoomLayoutManager
import com.zalvatra.player.ui.view.GridSpacingDecoration
import com.zalvatra.player.ui.view.SpacingItemDecorator
import com.zalvatra.player.ui.view.ZoomLinearSnapHelper
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Random

class VideoListFragment : Fragment(),
    VideoListAdapter.OnItemClickListener,
    ConfirmDeleteActionDialog.OnActionClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. Reading binding outside that window throws
     * from the !! operator.
     */
    private var _binding: FragmentVideoListBinding? = null
    private val binding get() = _binding!!

    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Becomes true once the player activity is launched and is reset in onCreateView, onStart and
     * onResume. play checks it so a second tap cannot launch the player again before the list is
     * shown once more.
     */
    private var playing = false

    internal var mAdapter: VideoListAdapter? = null
    private var mLayoutManager: GridCenterZoomLayoutManager? = null
    private var mSnapHelper: ZoomLinearSnapHelper? = null
    private var mSpacingDecorator: SpacingItemDecorator? = null
    private var mGridDecorator: RecyclerView.ItemDecoration? = null

    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0
    /**
     * Width of three items in the one-row layout, handed to ScrollItems as its big width.
     */
    private var threeItemsWidth: Int = 0

    /**
     * Scoped to the activity, so saved list state outlives a recreated fragment view.
     */
    private val viewModel: VideoListViewModel by activityViewModels()

    /**
     * The interval equals the total duration, so onTick does no useful work. Only onFinish
     * matters, and it leaves delete mode.
     */
    private val mCancelDeleteModeTimer = object : CountDownTimer(DELAY_MILLIS_CANCEL_DELETE_MODE.toLong(), DELAY_MILLIS_CANCEL_DELETE_MODE.toLong()) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            turnOffDeleteMode()
        }
    }

    /**
     * -1 means no delete is waiting for confirmation.
     */
    private var pendingDeleteFileId: Int = -1

    companion object {
        private const val TAG = "VideoListFragment"
        const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0
        const val DELAY_MILLIS_CANCEL_DELETE_MODE = 10000
        const val HIDE_SHOW_DURATION = 300
        
        private const val ITEMS_COUNT = 3
        private const val GRID_SPACING_DIVISOR = 16
        private const val PHONE_DIVISOR = 4
        private const val TABLET_DIVISOR = 5.5f
        private const val PADDING_SCALE = 0.05f
    }

    /**
     * Cancelling before starting resets the countdown to the full ten seconds instead of leaving
     * the old one running.
     */
    internal fun restartCancelDeleteModeTimer() {
        mCancelDeleteModeTimer.cancel()
        mCancelDeleteModeTimer.start()
    }

    private fun cancelDeleteModeTimer() {
        mCancelDeleteModeTimer.cancel()
    }

    @SuppressLint("MissingPermission")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needs the activity attached, because display metrics are read from it.
        setScreenSize()
        _binding = FragmentVideoListBinding.inflate(inflater, container, false)

        // Defaults to the single row unless a saved state is waiting to be restored.
        var spanCount = 1

        with(binding.videoListRecyclerView) {
            setHasFixedSize(true)

            // Makes mScreenHeight the shorter side and mScreenWidth the longer in either
            // orientation. For example, 1080×2340 in portrait becomes height 1080 and width 2340.
            if (mScreenHeight > mScreenWidth) {
                val t = mScreenHeight
                mScreenHeight = mScreenWidth
                mScreenWidth = t
            }

            // Horizontal padding is 5% of the short side minus the toolbar button width. For
            // example, (1080 − 120) × 0.05 = 48.
            val paddingH = (((mScreenHeight - this@VideoListFragment.resources.getDimensionPixelSize(R.dimen.toolbar_button_width)) * PADDING_SCALE)).toInt()
            // Long side plus both paddings, divided by 4 on phones or 5.5 on tablets. For example,
            // (2340 + 96) / 4 = 609 on a phone.
            val itemSize = (mScreenWidth + paddingH * 2).let { if (ScreenUtils.isTablet(requireContext())) (it / TABLET_DIVISOR).toInt() else it / PHONE_DIVISOR }
            
            mAdapter = VideoListAdapter(requireContext(), this@VideoListFragment, mScreenHeight, paddingH)

            // For example, (1080 − 96) × 3 = 2952.
            threeItemsWidth = (mScreenHeight - paddingH * 2) * ITEMS_COUNT
            adapter = mAdapter
            // Built with two spans; setSpanCount below applies the real count before first use.
            mLayoutManager = GridCenterZoomLayoutManager(this@VideoListFragment.context, 2, RecyclerView.HORIZONTAL, false)
            layoutManager = mLayoutManager

            // The cast assumes the default SimpleItemAnimator subclass. Turning off change
            // animations makes swapData and updateState rebind items without a crossfade.
            val itemAnimator = binding.videoListRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            setItemAnimator(itemAnimator)
            // Any touch pauses the delete-mode timeout; lifting the finger restarts it
            setOnTouchListener { _, event ->
                if (mAdapter?.isDeleteMode == true) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        restartCancelDeleteModeTimer()
                    } else {
                        cancelDeleteModeTimer()
                    }
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling still works.
                false
            }

            // Both decorators are only created here; setSpanCount attaches exactly one of them.
            // For example, hWidth is 609 / 16 = 38.
            mSpacingDecorator = SpacingItemDecorator(itemSize, paddingH)
            val hWidth = itemSize / GRID_SPACING_DIVISOR
            mGridDecorator = GridSpacingDecoration(hWidth, paddingH)
            mSnapHelper = ZoomLinearSnapHelper().also { it.attachToRecyclerView(this) }
            // Starts disabled; setSpanCount turns snapping on only for the single row.
            mSnapHelper?.setIsDisabled(true)
            
            // Uses the span count saved before playback so the first layout already matches the
            // restored state.
            if (viewModel.hasPendingRestore()) {
                spanCount = viewModel.getSavedSpanCount()
                Log.d(TAG, "onCreateView: restoring spanCount=$spanCount")
            }
        }

        // Placed after the with block because it needs the binding, both decorators and the snap
        // helper.
        setSpanCount(spanCount)
        // Analytics events are tied to the stored user UUID.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity()).apply {
            setUserId(UserPreferences.getKeyUUID(requireContext()))
        }
        playing = false

        setupObservers()

        return binding.root
    }

    private fun setupObservers() {
        // repeatOnLifecycle cancels these collectors on stop and relaunches them on start.
        // collectLatest drops an unfinished handler when a newer value arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collectLatest { state: VideoListUiState ->
                        Log.d(TAG, "uiState: ${state::class.simpleName}, hasPendingRestore=${viewModel.hasPendingRestore()}")
                        when (state) {
                            is VideoListUiState.Loading -> {
                            }
                            is VideoListUiState.Success -> {
                                mAdapter?.swapData(state.videoList, requireContext())
                                // Restores only after the data swap, so the saved position exists
                                // in the adapter.
                                restoreListState()
                            }
                            is VideoListUiState.Error -> {
                                Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                launch {
                    viewModel.downloadStateUpdate.collectLatest { update: DownloadStateUpdate ->
                        mAdapter?.updateState(update.fileName, update.state)
                    }
                }

                launch {
                    viewModel.events.collectLatest { event: VideoListEvent ->
                        when (event) {
                            is VideoListEvent.NoInternetConnection -> {
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
                            }
                            is VideoListEvent.DownloadStarted -> {
                                // A one-pixel horizontal scroll, the same nudge used after other
                                // list changes in this class.
                                binding.videoListRecyclerView.scrollBy(1, 0)
                            }
                            is VideoListEvent.DownloadError -> {
                                Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelled before the binding is cleared, because onFinish goes through
        // turnOffDeleteMode, which reads binding.
        mCancelDeleteModeTimer.cancel()
        super.onDestroyView()
        _binding = null
    }

    /**
     * Span 2 puts the adapter in zoom mode. Both decorators are removed before one is added, so
     * repeated calls never stack them. Snapping is on only for span 1. Nothing but the adapter
     * flag changes while either decorator is still null.
     */
    private fun setSpanCount(spanCount: Int) {
        mAdapter?.setZoomMode(spanCount == 2)
        
        mGridDecorator?.let { grid ->
            mSpacingDecorator?.let { spacing ->
                if (spanCount == 1) {
                    mSnapHelper?.setIsDisabled(false)
                    binding.videoListRecyclerView.removeItemDecoration(grid)
                    binding.videoListRecyclerView.removeItemDecoration(spacing)
                    binding.videoListRecyclerView.addItemDecoration(spacing)
                } else {
                    mSnapHelper?.setIsDisabled(true)
                    binding.videoListRecyclerView.removeItemDecoration(spacing)
                    binding.videoListRecyclerView.removeItemDecoration(grid)
                    binding.videoListRecyclerView.addItemDecoration(grid)
                }

                mLayoutManager?.apply {
                    setSpanCount(spanCount)
                    requestLayout()
                }
                binding.videoListRecyclerView.smoothScrollBy(1, 0)
            }
        }
    }

    /**
     * Public entry point for switching layouts; the change is hidden behind a fade.
     */
    fun setSpan(count: Int) {
        animateRecyclerLayoutChange(count)
    }

    /**
     * Fades out for 300 ms, swaps the span while invisible, then fades in for 300 ms. The whole
     * switch takes about 600 ms.
     */
    private fun animateRecyclerLayoutChange(layoutSpanCount: Int) {
        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.interpolator = DecelerateInterpolator()
        fadeOut.duration = HIDE_SHOW_DURATION.toLong()
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                setSpanCount(layoutSpanCount)
                val fadeIn = AlphaAnimation(0.0f, 1.0f)
                fadeIn.interpolator = AccelerateInterpolator()
                fadeIn.duration = HIDE_SHOW_DURATION.toLong()
                fadeIn.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // Alpha is set explicitly and layout requested after the fade-in ends, so
                        // the list is left fully visible.
                        binding.videoListRecyclerView.alpha = 1.0f
                        binding.videoListRecyclerView.requestLayout()
                    }
                })
                binding.videoListRecyclerView.startAnimation(fadeIn)
            }
        })
        binding.videoListRecyclerView.startAnimation(fadeOut)
    }

    /**
     * Non-subscribers get the subscription view and nothing else.
     */
    override fun onClickDownload(fileId: String) {
        if (!UserPreferences.isSubscribed(requireActivity())) {
            val host = activity as? PlayerHost
            host?.showSubscriptionView(true)
            return
        }
        CrashlyticsLog.getInstance().log("Click download")

        // When the permission is requested, no download starts in this branch and no analytics
        // event is logged.
        if (shouldStoreExternal()) {
            CrashlyticsLog.getInstance().log("shouldStoreExternal = true")
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
            )
        } else {
            viewModel.downloadVideo(fileId)
            updateAnalytics(R.string.download_item, fileId)
        }
        binding.videoListRecyclerView.scrollBy(1, 0)
    }

    /**
     * True only when READ_EXTERNAL_STORAGE is not granted and StorageUtils reports that files go
     * to external storage.
     */
    private fun shouldStoreExternal(): Boolean {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (StorageUtils.shouldStoreExternal(requireContext())) {
                return true
            }
        }
        return false
    }

    override fun onClickPlay(view: View, fileId: Int) {
        if (!UserPreferences.isSubscribed(requireActivity())) {
            val playerHost = activity as? PlayerHost
            // An unsubscribed tap on item 1 goes to the subscribe-then-play path; every other item
            // shows only the subscription view.
            if (fileId == 1) {
                playerHost?.showSubscriptionViewAndPlay(view, fileId)
            } else {
                playerHost?.showSubscriptionView(true)
            }
            return
        }

        play(view, fileId)
    }

    /**
     * Plays when fileId is 1, or when downloads exist and the player is not already launched. The
     * playlist is all downloaded ids.
     */
    fun play(view: View, fileId: Int) {
        CrashlyticsLog.getInstance().log("Click play fileId")
        val intent: Intent
        val downloadedVideoIds = viewModel.getDownloadedVideoIds()
        if (fileId == 1 || ((!downloadedVideoIds.isEmpty()) && !playing)) {
            // Takes the index of fileId in the downloaded ids, keeping the last match. For ids [1,
            // 4, 7] and fileId 4, position is 1. With no match, position stays equal to fileId.
            var position = fileId
            for (i in downloadedVideoIds.indices) {
                if (downloadedVideoIds[i] == fileId) {
                    position = i
                }
            }
            // Saved before leaving, so coming back can restore the same scroll and span.
            saveListState()
            with(requireActivity()) {
                intent = VideoPlayerActivity.getIntentPlayList(this, ArrayList(downloadedVideoIds))
            }
            with(intent) {
                putExtra(Parameters.KEY_INT_IMAGE_URL, fileId)
                putExtra(Parameters.KEY_INT_POSITION_IN_THE_LIST, position)
                // The clicked view's screen position and size go to the player, and
                // overridePendingTransition(0, 0) turns off the system transition.
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                with(view) {
                    putExtra(Parameters.KEY_INT_TOP, location[1])
                    putExtra(Parameters.KEY_INT_LEFT, location[0])
                    putExtra(Parameters.KEY_INT_HEIGHT, height)
                    putExtra(Parameters.KEY_INT_WIDTH, width)
                }
                updateAnalytics(R.string.play_item, fileId.toString())
                startActivity(intent)
                requireActivity().overridePendingTransition(0, 0)
                // Blocks further launches until onResume or onStart resets the flag.
                playing = true
            }
        } else {
            CrashlyticsLog.getInstance().log("Can't start the list. No downloaded videos.")
        }
    }

    /**
     * The event name comes from a string resource id, and eventId fills both the item id and the
     * item name.
     */
    fun updateAnalytics(id: Int, eventId: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, eventId)
            putString(FirebaseAnalytics.Param.ITEM_NAME, eventId)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "string")
        }
        firebaseAnalytics?.logEvent(getString(id), bundle)
    }

    /**
     * The offset is the left edge in pixels of the first visible item, or 0 if its view is not
     * laid out.
     */
    private fun saveListState() {
        mLayoutManager?.let { layoutManager ->
            val position = layoutManager.findFirstVisibleItemPosition()
            val offset = layoutManager.findViewByPosition(position)?.left ?: 0
            val spanCount = layoutManager.spanCount
            Log.d(TAG, "saveListState: viewModel=${System.identityHashCode(viewModel)}, position=$position, offset=$offset, spanCount=$spanCount")
            viewModel.saveListState(position, offset, spanCount)
        }
    }

    /**
     * Runs on every Success state but acts only while a restore is pending. The span is fixed
     * first so the saved position maps onto the right layout.
     */
    internal fun restoreListState() {
        if (!viewModel.hasPendingRestore()) {
            Log.d(TAG, "restoreListState: no pending restore")
            return
        }
        val savedSpanCount = viewModel.getSavedSpanCount()
        val currentSpanCount = mLayoutManager?.spanCount ?: 1
        Log.d(TAG, "restoreListState: savedSpanCount=$savedSpanCount, currentSpanCount=$currentSpanCount")
        if (savedSpanCount != currentSpanCount) {
            Log.d(TAG, "restoreListState: restoring span count from $currentSpanCount to $savedSpanCount")
            setSpanCount(savedSpanCount)
        }
        val (position, offset) = viewModel.getSavedScrollPosition()
        Log.d(TAG, "restoreListState: restoring scroll to position=$position, offset=$offset")
        // Posted so the scroll happens after the pending layout. markRestoreComplete runs inside
        // the post, so a Success arriving before then restores again.
        binding.videoListRecyclerView.post {
            mLayoutManager?.scrollToPositionWithOffset(position, offset)
            Log.d(TAG, "restoreListState: scroll restore complete")
            viewModel.markRestoreComplete()
        }
    }

    fun setScrollItems(scrollItems: ScrollItems) {
        // Hands the three-item width to ScrollItems before passing it to the layout manager.
        scrollItems.setBigWidth(threeItemsWidth.toFloat())
        mLayoutManager?.setScrollItems(scrollItems)
    }

    /**
     * The id is ignored; any image load reloads the whole list.
     */
    fun onImageLoad(id: Int) {
        viewModel.refreshVideoList()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: fragment=${System.identityHashCode(this)}, viewModel=${System.identityHashCode(viewModel)}")
        Log.d(TAG, "onStart: hasPendingRestore=${viewModel.hasPendingRestore()}, currentSpanCount=${mLayoutManager?.spanCount}")
        // Paired with unsubscribeFromDownloadEvents in onStop, so download updates arrive only
        // while the fragment is started.
        viewModel.subscribeToDownloadEvents()
        viewModel.loadVideoList()
        playing = false
    }

    override fun onStop() {
        viewModel.unsubscribeFromDownloadEvents()
        super.onStop()
    }

    override fun onPause() {
        // Together with onResume, the timeout counts only while the fragment is resumed, and a
        // resumed fragment gets a fresh ten seconds.
        cancelDeleteModeTimer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseFullScreenActivity).requestImmersiveMode()
        binding.videoListRecyclerView.smoothScrollBy(1, 0)
        playing = false
        if (mAdapter?.isDeleteMode == true) {
            restartCancelDeleteModeTimer()
        }
    }

    private fun setScreenSize() {
        ScreenUtils.getDisplayMetrics(requireActivity()).also { metrics ->
            mScreenHeight = metrics.heightPixels
            mScreenWidth = metrics.widthPixels
        }
    }

    // OnItemClickListener

    override fun onClickDelete(view: View, fileId: Int) {
        // Keeps delete mode alive while the dialog is open. The user's answer comes back through
        // this fragment's onPrimaryButtonClick or onSecondaryButtonClick.
        restartCancelDeleteModeTimer()
        pendingDeleteFileId = fileId
        activity?.runOnUiThread {
            DialogManager.showConfirmDeleteDialog(childFragmentManager)
        }
    }

    /**
     * The pending id is cleared before deleting, so a repeated confirmation deletes nothing more.
     * Both the finished and the temporary MP4 named by the id are removed. If the context is null,
     * the id is still cleared but no file is deleted.
     */
    override fun onPrimaryButtonClick() {
        val fileId = pendingDeleteFileId
        if (fileId != -1) {
            pendingDeleteFileId = -1
            context?.let { ctx ->
                val name = fileId.toString()
                StorageUtils.deleteMP4File(ctx, name)
                StorageUtils.deleteTmpMP4File(ctx, name)
                viewModel.refreshVideoList()
            }
        }
    }

    override fun onSecondaryButtonClick() {
        pendingDeleteFileId = -1
    }

    override fun onLongClick(state: Int, turnOnDeleteMode: Boolean) {
        // STATE_DELETE without turnOnDeleteMode exits delete mode. Entering delete mode needs
        // confirmation, and only when delete mode is not already on.
        if (state == StateHolder.STATE_DELETE && !turnOnDeleteMode) {
            mAdapter?.isDeleteMode = false
            cancelDeleteModeTimer()
            binding.videoListRecyclerView.smoothScrollBy(1, 0)
        } else if (mAdapter?.isDeleteMode != true && turnOnDeleteMode) {
            // The confirmation dialog is shown only while the activity is still alive.
            activity?.let { activity ->
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.runOnUiThread {
                        DialogManager.showConfirmDialog(
                            parentFragmentManager,
                            object : ConfirmActionDialog.OnActionClickListener {
                                override fun onPrimaryButtonClick() {
                                    // Confirming turns on delete mode and starts the ten-second
                                    // timeout.
                                    mAdapter?.isDeleteMode = true
                                    restartCancelDeleteModeTimer()
                                    binding.videoListRecyclerView.smoothScrollBy(1, 0)
                                }

                                override fun onSecondaryButtonClick() {}
                            },
                            Random().nextBoolean()
                        )
                    }
                }
            }
        }
    }

    /**
     * Called from the timer. It dismisses whichever confirmation dialog may be open, then leaves
     * delete mode. If the activity is gone, nothing happens.
     */
    private fun turnOffDeleteMode() {
        activity?.runOnUiThread {
            with(DialogManager) {
                hideConfirmDeleteDialog(childFragmentManager)
                hideConfirmDialog(parentFragmentManager)
            }
            mAdapter?.isDeleteMode = false
            binding.videoListRecyclerView.smoothScrollBy(1, 0)
        }
    }
}
