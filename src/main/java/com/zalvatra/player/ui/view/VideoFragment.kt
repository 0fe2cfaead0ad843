/*
 * Hosts an ExoPlayer in a fragment and plays video from a raw resource id, from a named asset
 * resolved through AssetsManager, or from a file path. A path ending in .mp4 is read plainly; any
 * other path is read through an AES/CTR cipher built from stored key and IV bytes. The player is
 * created in onStart, or lazily by any playVideo overload, and released in onStop. Position, media
 * index and the last path or asset name are kept in fields so initPlayer can attach a source again
 * after the player is rebuilt. Player.Listener callbacks become calls on the host activity when it
 * implements PlayerStateListener, and onSaveInstanceState stores path and position for
 * onCreateView to restore.
 */
package com.zalvatra.player.ui.view

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.datasource.RawResourceDataSource.RawResourceDataSourceException
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.zalvatra.common.UserPreferences
import com.zalvatra.player.databinding.FragmentVideoPlayerBinding
import com.zalvatra.player.encrypt.EncryptedFileDataSourceFactory
import com.zalvatra.player.file.AssetsManager
import com.zalvatra.player.service.CrashlyticsLog
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.max

/**
 * The fragment adds itself as the player's listener in initPlayer and removes itself in
 * releasePlayer, so the overrides below only fire for a live player.
 */
class VideoFragment : Fragment(), Player.Listener {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so code that can run later reads _binding or videoView instead.
     */
    private var _binding: FragmentVideoPlayerBinding? = null
    private val binding get() = _binding!!
    /**
     * Set by initPlayer and cleared by releasePlayer; every playVideo overload calls initPlayer
     * first when this is null.
     */
    private var mPlayer: ExoPlayer? = null

    // Player State
    private var playerNeedsSource = false
    /**
     * Cleared by each playVideo(path, ...) call and set by onPlayerError after its restart, which
     * allows a single restart per played path.
     */
    private var mRetriedAfterError = false
    /**
     * Media item index captured by updateCurrentPosition; initPlayer returns before reattaching
     * any source while this equals -1.
     */
    private var resumeWindow = 0
    /**
     * Position in ms used to resume; the raw and asset overloads set it to -1, and
     * updateCurrentPosition sets C.TIME_UNSET when the item can't be seeked.
     */
    private var mCurrentPosition: Long = 0L
    /**
     * Asset name from the last playVideo(name) call; initPlayer replays the asset whenever this
     * differs from NO_NAME.
     */
    private var mVideoResName: String = NO_NAME
    /**
     * Path from the last playVideo(path, ...) call; initPlayer replays it at mCurrentPosition, and
     * onSaveInstanceState persists it.
     */
    private var mPathToVideo: String? = null
    /**
     * Starts true, so the ready and loading callbacks do nothing until a playVideo or resumeVideo
     * call sets it to false.
     */
    var isPaused: Boolean = true
        private set

    // Lifecycle Callback
    private var mStateListener: PlayerStateListener? = null

    // Encryption cipher for decryption of video files
    private var cipher: Cipher? = null
    /**
     * Built together with ivParameterSpec by initCipher and passed with the cipher to the
     * encrypted data source factory.
     */
    private var secretKeySpec: SecretKeySpec? = null
    private var ivParameterSpec: IvParameterSpec? = null

    companion object {
        private const val TAG = "VideoFragment"
        const val NO_NAME: String = "none"
        const val UNKNOWN_POSITION = -1
        private const val KEY_STRING_STATE_PATH_TO_VIDEO = "KEY_STRING_STATE_PATH_TO_VIDEO"
        private const val KEY_INT_STATE_CURRENT_POSITION = "KEY_INT_STATE_CURRENT_POSITION"
        /**
         * Passed to DefaultLoadControl: the player keeps between MIN_BUFFER_MS and MAX_BUFFER_MS
         * buffered, starts after 2500 ms is buffered, and needs 5000 ms after a rebuffer.
         */
        private const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000
        private const val BUFFER_FOR_PLAYBACK_MS = 2500
        private const val MIN_BUFFER_MS = 5000
        private const val MAX_BUFFER_MS = 10000
    }

    /**
     * onCreate picks up the host activity only if it implements this, and every notification is
     * skipped when it doesn't.
     */
    interface PlayerStateListener {
        fun onBuffering()
        fun onReadyToPlay()
        fun onComplete()
        fun onException()
        fun onIOException()
    }

    /**
     * Does nothing without a context. The key and IV specs are assigned before the try, so they
     * exist even when creating the cipher fails. The four exceptions are only logged, and when
     * getInstance fails the cipher stays null, so encrypted playback returns early.
     */
    private fun initCipher() {
        context?.let {
            val preferences = UserPreferences.getVideoKeys(it)
            val key = preferences.first
            val ivBytes = preferences.second

            secretKeySpec = SecretKeySpec(key, "AES")
            ivParameterSpec = IvParameterSpec(ivBytes)

            try {
                cipher = Cipher.getInstance("AES/CTR/NoPadding")

                cipher?.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

            } catch (e: InvalidKeyException) {
                Log.e(TAG, e.message ?: "InvalidKeyException")
            } catch (e: InvalidAlgorithmParameterException) {
                Log.e(TAG, e.message ?: "InvalidAlgorithmParameterException")
            } catch (e: NoSuchAlgorithmException) {
                Log.e(TAG, e.message ?: "NoSuchAlgorithmException")
            } catch (e: NoSuchPaddingException) {
                Log.e(TAG, e.message ?: "NoSuchPaddingException")
            }
        }
    }

    // Starts up the Video Player.
    private fun initPlayer() {
        if (mPlayer == null) {
            // The selector is null only without a context, and the builder below runs only with
            // one, so the !! at setTrackSelector has a value there.
            val trackSelector = context?.let { DefaultTrackSelector(it) }
            val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(
                MIN_BUFFER_MS, MAX_BUFFER_MS,
                BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            ).build()

            context?.let {
                mPlayer = ExoPlayer.Builder(it)
                    .setTrackSelector(trackSelector!!)
                    .setLoadControl(loadControl)
                    .build()
            }

            mPlayer?.addListener(this)
            // When called from onCreateView, the binding is already inflated and the view gets the
            // player; when there is no view, videoView is null and this does nothing.
            videoView?.player = mPlayer
            mPlayer?.playWhenReady = true

            // The new player still needs a media source
            playerNeedsSource = true
        }

        // Replays the stored path first and then the stored asset. If both are set, e.g. "a.mp4"
        // and "intro", the asset's stop and setMediaSource run last, so the asset is what plays.
        if (playerNeedsSource) {
            // Returns with playerNeedsSource still true, so a later initPlayer call tries to
            // reattach again.
            if (resumeWindow == -1) {
                return
            }

            if (!TextUtils.isEmpty(mPathToVideo)) {
                mPathToVideo?.let { playVideo(it, mCurrentPosition) }
            }
            if (mVideoResName != NO_NAME) {
                playVideo(mVideoResName)
            }
            playerNeedsSource = false
        }
    }

    // When the video has finished playing.
    private fun onComplete() {
        // Marking the fragment paused keeps a later STATE_READY from calling resumeVideo.
        isPaused = true
        if (mStateListener != null && mStateListener != null) {
            mStateListener!!.onComplete()
        }
    }

    // When an exception was thrown during video playback.
    private fun onVideoPlayException() {
        if (mStateListener != null && mStateListener != null) {
            mStateListener!!.onException()
        }
        Log.e(TAG, "VideoPlayException")
        CrashlyticsLog.getInstance().log("VideoPlayException")
    }

    // When an IOException was thrown during video playback.
    private fun onVideoPlayIOException() {
        if (mStateListener != null && mStateListener != null) {
            mStateListener!!.onIOException()
        }
        Log.e(TAG, "VideoPlayIOException")
        CrashlyticsLog.getInstance().logException("VideoPlayIOException")
    }

    // Stores the playback information when our player is paused, stopped etc...
    private fun updateCurrentPosition() {
        // Called by releasePlayer before release, while the player can still be queried. The max
        // clamps a negative reading to 0, e.g. -20 becomes 0.
        val player = mPlayer
        player?.let {
            resumeWindow = it.getCurrentMediaItemIndex()
            mCurrentPosition = if (it.isCurrentMediaItemSeekable()) {
                max(0L, it.currentPosition)
            } else {
                C.TIME_UNSET
            }
        }
    }

    /**
     * Reads the live player; after onStop has released it, this returns 0.
     */
    val currentPosition: Long
        get() = mPlayer?.currentPosition ?: run {
            Log.e(TAG, "Unable to get current position.")
            0
        }

    /**
     * Null outside the view lifecycle, which makes hidePlayer and showPlayer do nothing then.
     */
    val videoView: PlayerView?
        get() = _binding?.fragmentVideoView

    fun hidePlayer() {
        videoView?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (activity is PlayerStateListener) {
            mStateListener = activity as PlayerStateListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated before initPlayer so that videoView can take the new player.
        _binding = FragmentVideoPlayerBinding.inflate(inflater, container, false)
        
        // A failure while setting up the player goes to the host's onException and doesn't stop
        // view creation.
        runCatching {
            initPlayer()
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to initialize splash/video player", throwable)
            mStateListener?.onException()
        }

        // Rotate
        if (savedInstanceState != null) {
            // Both keys are written by onSaveInstanceState, so this runs only after a save. The
            // defaults give playWhenReady false and isPaused false.
            if (savedInstanceState.containsKey(KEY_STRING_STATE_PATH_TO_VIDEO)
                && savedInstanceState.containsKey(KEY_INT_STATE_CURRENT_POSITION)
            ) {
                runCatching {
                    val path = savedInstanceState.getString(KEY_STRING_STATE_PATH_TO_VIDEO)
                    val position = savedInstanceState.getLong(KEY_INT_STATE_CURRENT_POSITION)
                    playVideo(path, position)
                }.onFailure { throwable ->
                    Log.e(TAG, "Failed to restore previous video playback state", throwable)
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onStop runs before this and has already released the player, so only the binding is left
        // to drop.
        _binding = null
    }

    /**
     * Runs only with a host listener and while not paused. pauseVideo then resumeVideo switches
     * playWhenReady from false to true, refreshes mCurrentPosition, and leaves isPaused false.
     */
    override fun onIsLoadingChanged(isLoading: Boolean) {
        CrashlyticsLog.getInstance().log("isLoading = $isLoading")
        if (!isLoading) {
            if (mStateListener != null) {
                // Once loading has finished, pause and resume the active video.
                if (!isPaused) {
                    pauseVideo()
                    resumeVideo()
                }
            }
        }
    }

    /**
     * A buffering state goes to onBuffering and an ended state to onComplete. A ready state, when
     * not paused, calls onReadyToPlay and then resumeVideo, which sets playWhenReady true.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_BUFFERING) {
            mStateListener?.onBuffering()
            CrashlyticsLog.getInstance().log("STATE_BUFFERING")
        }

        if (playbackState == Player.STATE_ENDED) {
            onComplete()
            CrashlyticsLog.getInstance().log("STATE_ENDED")
        } else {
            if (mStateListener != null && playbackState == Player.STATE_READY) {
                if (!isPaused) {
                    mStateListener?.onReadyToPlay()
                    resumeVideo()
                    CrashlyticsLog.getInstance().log("STATE_READY")
                }
            }
        }
    }

    /**
     * A file that can't be read or parsed goes to the host's onIOException. Other errors retry the
     * same file from the start once; if it fails again, without a path, or once the fragment is
     * leaving, the host gets onIOException instead.
     */
    override fun onPlayerError(error: PlaybackException) {
        Log.e(TAG, "VideoPlayIOException")
        CrashlyticsLog.getInstance().log(error.localizedMessage)
        CrashlyticsLog.getInstance().logException(error)
        // An IOException cause returns here, so those errors are never restarted.
        if (error.cause is IOException) return onVideoPlayIOException()

        // Safety check: Only restart playback if fragment is still valid
        if (isAdded && activity?.isFinishing != true && _binding != null) {
            val path = mPathToVideo
            if (!path.isNullOrEmpty() && !mRetriedAfterError) {
                // playVideo clears mRetriedAfterError, so the flag has to be set after the call or
                // the next error would restart again.
                playVideo(path, 0)
                mRetriedAfterError = true
            } else {
                mStateListener?.onIOException()
            }
        } else {
            Log.w(TAG, "Skipping video restart - fragment/activity not in valid state")
            mStateListener?.onIOException()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Prefers the live position; after onStop has released the player, it falls back to the
        // value updateCurrentPosition saved.
        outState.putLong(KEY_INT_STATE_CURRENT_POSITION, mPlayer?.currentPosition ?: mCurrentPosition)
        outState.putString(KEY_STRING_STATE_PATH_TO_VIDEO, mPathToVideo)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Together with onStop this ties the player's lifetime to the started state; initPlayer
        // reattaches the stored source.
        initPlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    // Pauses the active video from playing.
    fun pauseVideo() {
        // Records the position before pausing so that a later initPlayer can replay from it.
        val player = mPlayer
        if (player == null) {
            Log.e(TAG, "Unable to pause video.")
        } else {
            isPaused = true
            player.let {
                mCurrentPosition = player.currentPosition
                it.playWhenReady = false
                CrashlyticsLog.getInstance().log("pauseVideo")
            }
        }
    }

    // Release the player when done with it
    fun releasePlayer() {
        // The position is captured while the player is still usable, and the listener is removed
        // before release so no further callbacks reach the fragment.
        if (mPlayer != null) {
            isPaused = true
            updateCurrentPosition()
            mPlayer?.removeListener(this)
            mPlayer?.release()
            mPlayer = null
        }
    }

    // Sets the playback position of the video to the first frame.
    fun restartCurrent() {
        // Only seeks; playWhenReady and isPaused are left as they are.
        val currentPlayer = mPlayer
        if (currentPlayer != null) {
            currentPlayer.let {
                it.seekTo(0)
            }
        }
    }

    // Resumes the active video from playing after being paused.
    fun resumeVideo() {
        // Sets playWhenReady only and doesn't seek or prepare again.
        val player = mPlayer
        if (player == null) {
            Log.e(TAG, "Unable to resume video.")
            CrashlyticsLog.getInstance().log("Unable to resume video.  mPlayer == null")
        } else {
            player.let {
                it.playWhenReady = true
                isPaused = false
                CrashlyticsLog.getInstance().log("resumeVideo")
            }
        }
    }

    // Changes the background color of the player root.
    fun setBackgroundColor(color: Int) {

        // color is a color resource id resolved through ContextCompat; without a context or a view
        // the call does nothing.
        if (context != null) {
            val context = context

            if (_binding != null && context!=null) {
                binding?.fragmentVideoPlayerRoot?.setBackgroundColor(ContextCompat.getColor(context, color))
            }
        }
    }

    fun showPlayer() {
        videoView?.visibility = View.VISIBLE
        CrashlyticsLog.getInstance().log("showPlayer()")
    }

    // Set up the VideoView for the Video Media Resource
    fun playVideo(id: Int) {
        // -1 marks that there is no resumable position for raw resources. initPlayer may first
        // replay the stored path or asset, which the stop and setMediaSource below replace.
        mCurrentPosition = -1
        if (mPlayer == null) initPlayer()
        try {
            mPlayer?.playWhenReady = true
            mPlayer?.stop()
            mPlayer?.seekTo(0)

            // Builds an android.resource uri from the package name and the numeric id.
            context?.let { ctx ->
                val uri = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(ctx.packageName)
                    .path(id.toString())
                    .build()

                val dataSpec = DataSpec(uri)
                val rawResourceDataSource = RawResourceDataSource(ctx)
                try {
                    // A failure here is only logged. When uri is then null, the block below is
                    // skipped, no source is set, and isPaused is left unchanged.
                    rawResourceDataSource.open(dataSpec)
                } catch (e: RawResourceDataSourceException) {
                    Log.e(TAG, "Failed to open raw resource", e)
                }

                // The factory hands back this same instance on every call; its uri is read below
                // while open, then it is closed before any source is built.
                val factory = DataSource.Factory { rawResourceDataSource }
                rawResourceDataSource.uri?.let { rawResourceUri ->
                    rawResourceDataSource.close()
                    val videoSource = ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(MediaItem.fromUri(rawResourceUri))

                    mPlayer?.setMediaSource(videoSource)
                    mPlayer?.prepare()
                    // playWhenReady was set true above, so playback starts as soon as the source
                    // is ready.
                    isPaused = false
                }
            }
        }

        catch (e: IllegalArgumentException) {
            onVideoPlayException()
            Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
            CrashlyticsLog.getInstance().log(e.localizedMessage)
        } catch (e: IllegalStateException) {
            onVideoPlayException()
            Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
            CrashlyticsLog.getInstance().log(e.localizedMessage)
        } catch (e: Throwable) {
            onVideoPlayException()
            Log.e(TAG, "Unable to play raw resource video due to unexpected exception: ${e.message}", e)
            CrashlyticsLog.getInstance().logException(e)
        }
    }

    // Set up the VideoView for the Video Asset
    fun playVideo(name: String) {
        // initPlayer may replay the previous path or asset before the stop and setMediaSource
        // below replace it. Storing the name lets a rebuilt player play the asset again.
        if (mPlayer == null) initPlayer()
        mCurrentPosition = -1
        mVideoResName = name
        try {
            mPlayer?.playWhenReady = true
            mPlayer?.stop()
            mPlayer?.seekTo(0)

            context?.let { ctx ->
                val factory = FileDataSource.Factory()
                // The uri is read through FileDataSource, so it has to name a local file.
                val uri = AssetsManager.getVideo(name, ctx)
                val videoSource =
                    ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri))
                mPlayer?.setMediaSource(videoSource)
                mPlayer?.prepare()
                isPaused = false
            }
        } catch (e: IllegalArgumentException) {
            onVideoPlayException()
            Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
            CrashlyticsLog.getInstance().log(e.localizedMessage)
        } catch (e: IllegalStateException) {
            onVideoPlayException()
            Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
            CrashlyticsLog.getInstance().log(e.localizedMessage)
        }
    }

    // Set up the VideoView for the given Video file path.
    // Files ending in .mp4 are read directly, all others are decrypted while reading.
    @JvmOverloads
    fun playVideo(
        pathToFile: String?, position: Long, playWhenReady: Boolean = false,
        isPaused: Boolean = false
    ) {
        CrashlyticsLog.getInstance().log(("playVideo $pathToFile"))
        // A new player built here may first replay the old path at its old position; the fields
        // are updated only after that.
        if (mPlayer == null) initPlayer()
        mPathToVideo = pathToFile
        mCurrentPosition = position
        mRetriedAfterError = false

        if (mPlayer == null) {
            Log.e(TAG, "Unable to play video.")
            CrashlyticsLog.getInstance().log("Unable to play video. mPlayer == null")
        } else {
            // The cipher is built on the first path playback, even when the file ends in .mp4.
            if (cipher == null) {
                initCipher()
                CrashlyticsLog.getInstance().log("cipher == null")
            }
            try {
                this.isPaused = true

                // The suffix test is case-sensitive: "clip.mp4" is read plainly, while "clip.MP4"
                // or "clip.enc" go through the cipher.
                val factory: DataSource.Factory = if (mPathToVideo != null && mPathToVideo!!.endsWith(
                        ".mp4"
                    )
                ) {
                    CrashlyticsLog.getInstance().log("FileDataSourceFactory")
                    FileDataSource.Factory()
                } else {
                val cipherValue = cipher
                val secretKeyValue = secretKeySpec
                val ivParameterValue = ivParameterSpec
                // Returns before stop is called, so the previous source stays loaded and isPaused
                // stays true.
                if (cipherValue == null || secretKeyValue == null || ivParameterValue == null) {
                    CrashlyticsLog.getInstance().log(
                        "Cipher not initialized for encrypted playback"
                    )
                    return
                }
                val encryptedFactory = EncryptedFileDataSourceFactory(
                    cipherValue,
                    secretKeyValue,
                    ivParameterValue
                )
                CrashlyticsLog.getInstance().log("EncryptedFileDataSourceFactory")
                encryptedFactory
            }
            // The parameter shadows the property, which is why this is needed.
            this.isPaused = isPaused

            mPlayer?.stop()
            mPlayer?.seekTo(0)

            // Apply the factory to the Progressive Media Source
            val videoSource = ProgressiveMediaSource.Factory(factory)

            // Create the media source for the file and hand it to the player
            mPathToVideo?.let { fileName ->
                videoSource.let { vs ->
                    Uri.parse(fileName)?.let { file ->
                        vs.createMediaSource(MediaItem.fromUri(file))?.let { media ->
                            mPlayer?.setMediaSource(media, (mCurrentPosition == 0L))?.apply {
                                // Prepares and then seeks, so a position of 12000 starts 12 s in;
                                // resetPosition in setMediaSource is true only when
                                // mCurrentPosition is 0.
                                mPlayer?.prepare()
                                mPlayer?.seekTo(position)
                                mPlayer?.playWhenReady = playWhenReady
                            }
                            // isPaused becomes false even when playWhenReady is false. With a host
                            // listener, the next STATE_READY then calls resumeVideo and starts
                            // playback, as happens after a restore in onCreateView.
                            this.isPaused = false
                        }
                    }
                }
            }
            } catch (e: IllegalArgumentException) {
                // Each failure here reaches the host through onVideoPlayException and is logged;
                // the player is left stopped.
                onVideoPlayException()
                Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
                CrashlyticsLog.getInstance().logException(e.localizedMessage)
            } catch (e: IllegalStateException) {
                onVideoPlayException()
                Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
                CrashlyticsLog.getInstance().logException(e.localizedMessage)
            } catch (e: NullPointerException) {
                onVideoPlayException()
                Log.e(TAG, "Unable to play video queue do to exception: ${e.message}", e)
                CrashlyticsLog.getInstance().logException(e.localizedMessage)
            }
        }
    }
}
