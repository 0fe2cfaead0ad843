/*
 * Plays one named video clip full-screen on a TextureView and starts its voice and background
 * music once the first frame is drawn. onCreateView reads the "name" and "GAME" arguments and
 * registers the fragment as the surface listener. When the surface texture becomes available,
 * play() opens the clip asset for this app package and game, wraps the texture in a Surface,
 * builds a MoviePlayer, fits the aspect ratio and starts a PlayTask. The first
 * onSurfaceTextureUpdated tells GameActivity that playback began and calls playSound(). onPause
 * requests a stop and waits, and playbackStopped clears playTask, stops sound and calls
 * GameActivity.onVideoEnded().
 */
package com.zalvatra.games.fragment

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalvatra.games.GameActivity
import com.zalvatra.games.R
import com.zalvatra.games.game.Game
import com.zalvatra.games.movie.MoviePlayer
import com.zalvatra.games.movie.SpeedControlCallback
import com.zalvatra.games.utils.Utils
import java.io.IOException
import java.util.Locale

class MovieFragment : Fragment(), TextureView.SurfaceTextureListener, MoviePlayer.PlayerFeedback {

    private var mediaPlayerMusic: MediaPlayer? = null
    private var mediaPlayer: MediaPlayer? = null
    private var playing = false

    private var textureView: TextureView? = null
    private var playTask: MoviePlayer.PlayTask? = null
    private var name: String? = null
    private var gameType = Game.SHAPES
    /**
     * Fits the clip to the view's width and scales only the height, centring it vertically. For a
     * 1920x1080 clip in a 1000x800 view, aspectRatio is 0.5625, newHeight 562 and yoff (800-562)/2
     * = 119, so the y scale is 562/800 and the frame moves down 119 pixels.
     */
    private fun adjustAspectRatio(videoWidth: Int, videoHeight: Int) {
        textureView?.let {
            val viewWidth = textureView!!.width
            val viewHeight = textureView!!.height
            val aspectRatio = videoHeight.toDouble() / videoWidth.toDouble()
            val newHeight: Int
            newHeight = (viewWidth * aspectRatio).toInt()
            val yoff = (viewHeight - newHeight) / 2
            val txform = Matrix()
            textureView?.getTransform(txform)
            txform.setScale(1f, newHeight.toFloat() / viewHeight)
            txform.postTranslate(0f, yoff.toFloat())
            textureView?.setTransform(txform)
        }
    }

    /**
     * Letters and numbers games read clips from their own folder prefixes, and any other game type
     * keeps the shared "video/" path. The splash clip is .mp4 and every other clip is .m4v, and a
     * clip that can't be opened yields null.
     */
    private fun getSubscriptionVideoAssetFd(name: String?): AssetFileDescriptor? {
        var filename = if (name == "splash") "video/splash.mp4" else "video/$name.m4v"
        if (gameType == Game.LETTERS && name == "splash") {
            filename = "letters/video/splash.mp4"
        } else if (gameType == Game.LETTERS) {
            filename = "letters/video/$name.m4v"
        } else if (gameType == Game.NUMBERS && name == "splash") {
            filename = "numbers/video/splash.mp4"
        } else if (gameType == Game.NUMBERS) {
            filename = "numbers/video/$name.m4v"
        }
        return try {
            requireActivity().assets.openFd(filename)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    private fun getVideoAssetFd(name: String?): AssetFileDescriptor? {
        val filename = if (name == "splash") {
            "video/splash.mp4"
        } else {
            "video/$name.m4v"
        }
        return try {
            requireActivity().assets.openFd(filename)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    private val isLettersStandaloneApp: Boolean
        get() = requireActivity().packageName == "com.zalvatra.letters"

    private val isNumbersStandaloneApp: Boolean
        get() = requireActivity().packageName == "com.zalvatra.numbers"

    private val isSubscriptionApp: Boolean
        get() = requireActivity().packageName == "com.zalvatra.player.subscription"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        name = arguments?.getString("name")
        // A missing "GAME" argument falls back to SHAPES, while a string that names no Game
        // constant makes valueOf throw.
        gameType = Game.valueOf(arguments?.getString("GAME") ?: "SHAPES")
        val rootView = inflater.inflate(R.layout.fragment_play_movie, container, false)
        textureView = rootView.findViewById(R.id.movie_texture_view)
        textureView?.surfaceTextureListener = this
        val mainActivity = requireActivity()
        // Make the screen immersive
        setFullscreen(mainActivity)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopSound()
        // Detaching the listener keeps surface callbacks from reaching a fragment whose view is
        // gone.
        textureView?.surfaceTextureListener = null
        textureView = null
    }

    override fun onPause() {
        super.onPause()
        // Nothing is stopped when no clip is decoding; otherwise the stop is requested and
        // waitForStop is called before the pause completes.
        playTask?.let {
            stopPlayback()
            playTask?.waitForStop()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        play()
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // The flag makes only the first drawn frame start the sound and notify the activity;
        // play() clears it for each new clip.
        if (!playing) {
            playing = true
            (requireActivity() as GameActivity).playing()
            playSound()
        }
    }

    /**
     * Earlier players are released first so a replay never stacks sounds. In a letters game, a raw
     * "<name>_voice" resource is used when no player was chosen above. Music loops for every clip
     * except the splash.
     */
    private fun playSound() {
        stopSound()
        val context = activity ?: return
        // With Utils.isBritish() true, the letter "z" uses the "zed_voice" raw resource.
        // getIdentifier returns 0 for a missing resource, and then no player is created.
        if (Utils.isBritish() && name?.lowercase(Locale.ROOT) == "z") {
            val voiceId = context.resources.getIdentifier("zed_voice", "raw", context.packageName)
            if (voiceId != 0) mediaPlayer = MediaPlayer.create(context, voiceId)
        } else if (gameType == Game.NUMBERS) {
            try {
                mediaPlayer = MediaPlayer()
                // Numbers voices come from assets rather than raw resources; the descriptor is
                // closed once setDataSource has read it.
                val afd = requireActivity().assets.openFd("snd/video_voice/" + name + "_voice.mp3")
                mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                mediaPlayer?.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (gameType == Game.LETTERS && mediaPlayer == null) {
            val voiceId = context.resources.getIdentifier("$name" + "_voice", "raw", context.packageName)
            if (voiceId != 0) mediaPlayer = MediaPlayer.create(context, voiceId)
        }
        mediaPlayer?.isLooping = false
        mediaPlayer?.start()

        // Splash clips get no music, and the music resource is looked up by name and skipped when
        // it doesn't exist.
        if (name != "splash") {
            val musicId = context.resources.getIdentifier("letters_music", "raw", context.packageName)
            if (musicId != 0) {
                mediaPlayerMusic = MediaPlayer.create(context, musicId)
                mediaPlayerMusic?.isLooping = true
                mediaPlayerMusic?.start()
            }
        }
    }

    /**
     * Both players are nulled so a later call finds nothing to stop, and playSound can test
     * mediaPlayer for null before picking a letters voice.
     */
    private fun stopSound() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null

        mediaPlayerMusic?.stop()
        mediaPlayerMusic?.release()
        mediaPlayerMusic = null
    }

    fun play() {
        playing = false
        // A non-null playTask means a clip is already decoding, so a second surface callback
        // doesn't start another; with no surface texture nothing plays.
        if (null == playTask) {
            // Configure the player.
            var player: MoviePlayer
            val callback = SpeedControlCallback()
            textureView?.surfaceTexture?.let { s ->
                val surface = Surface(s)
                name?.let {
                    try {
                        // The clip path depends on the package name: the numbers app and unmatched
                        // packages use plain paths, the subscription app always uses game
                        // prefixes, and the letters app uses the prefix only for the numbers game.
                        // Whenever the asset can't be opened or MoviePlayer throws IOException,
                        // the Surface is released because no player holds it.
                        if (isNumbersStandaloneApp) {
                            val afd = getVideoAssetFd(it) ?: run {
                                surface.release()
                                return
                            }
                            player = MoviePlayer(surface, callback, null, afd)
                        } else if (isLettersStandaloneApp) {
                            // The numbers game of this app keeps its clips under its own prefix.
                            val afd = (if (gameType == Game.NUMBERS) getSubscriptionVideoAssetFd(it) else getVideoAssetFd(it)) ?: run {
                                surface.release()
                                return
                            }
                            player = MoviePlayer(surface, callback, null, afd)
                        } else if (isSubscriptionApp) {
                            val afd = getSubscriptionVideoAssetFd(it) ?: run {
                                surface.release()
                                return
                            }
                            player = MoviePlayer(surface, callback, null, afd)
                        } else {
                            val afd = getVideoAssetFd(it) ?: run {
                                surface.release()
                                return
                            }
                            player = MoviePlayer(surface, callback, null, afd)
                        }
                    } catch (ioe: IOException) {
                        surface.release()
                        return
                    }
                    // The clip's size comes from the player before decoding starts, so the
                    // transform is set before the first frame.
                    adjustAspectRatio(player.videoWidth, player.videoHeight)
                    // Start decoding.
                    playTask = MoviePlayer.PlayTask(player, this)
                    playTask!!.execute()
                }
            }
        }
    }

    /**
     * Clearing playTask lets a later play() start a new clip. The activity is null once the
     * fragment is detached, and then no end notice is sent.
     */
    override fun playbackStopped() {
        playTask = null
        stopSound()
        activity?.also {
            (it as GameActivity).onVideoEnded()
        }
    }

    fun setFullscreen(activity: Activity) {
        // Sticky immersive mode hides the status and navigation bars and brings them back only
        // briefly after an edge swipe.
        activity.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun stopPlayback() {
        playTask?.requestStop()
    }

    companion object {
        const val IsImmersiveAvailable = true
    }
}
