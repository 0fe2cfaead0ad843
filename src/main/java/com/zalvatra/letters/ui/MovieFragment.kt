/*
 * Plays a named video full screen in a TextureView, with a voice track and looping background
 * music. onCreateView reads the name argument, registers for surface events and hides the system
 * bars. Once the surface exists, play() opens the video, scales the view to the video's aspect
 * ratio and runs a MoviePlayer.PlayTask. The first frame update tells the activity playback began
 * and starts the sounds. When the task reports it has stopped, the task reference is cleared, the
 * players are released and the activity is told the video ended.
 */
package com.zalvatra.letters.ui

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.zalvatra.letters.AndroidLauncher
import com.zalvatra.letters.R
import com.zalvatra.letters.movie.MoviePlayer
import com.zalvatra.letters.movie.SpeedControlCallback
import com.zalvatra.letters.utils.StorageUtils
import com.zalvatra.letters.utils.Utils

import java.io.IOException
import java.util.Locale

class MovieFragment : Fragment(), TextureView.SurfaceTextureListener, MoviePlayer.PlayerFeedback {
    private var mTextureView: TextureView? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mMediaPlayerMusic: MediaPlayer? = null
    /**
     * Non-null while a play task is active; play() does nothing if it is set, and playbackStopped
     * clears it.
     */
    private var mPlayTask: MoviePlayer.PlayTask? = null
    /**
     * Reset by play() and set on the first frame, so the activity callback and sounds fire once
     * per play.
     */
    private var playing = false

    private var name: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The name is used both as a resource name and as a Letter constant; a null name makes
        // getVideoFile return null.
        name = arguments?.getString(NAME)

        // Inflate the layout for this fragment.
        val rootView =
            inflater.inflate(R.layout.fragment_play_movie, container, false)
        mTextureView =
            rootView.findViewById<View>(R.id.movie_texture_view) as TextureView?
        if (mTextureView != null) {
            mTextureView!!.surfaceTextureListener = this
        }
        setFullscreen(activity)
        return rootView
    }

    /**
     * Status-bar hiding is always applied; on API 19+ the navigation bar is hidden too, and sticky
     * immersive mode makes swiped-in bars hide again.
     */
    private fun setFullscreen(activity: Activity?) {
        var systemUiVisibility = 0
        systemUiVisibility =
            systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        systemUiVisibility =
            systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (isImmersiveAvailable()) {
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        val decorView: View? = activity?.getWindow()?.getDecorView()
        decorView?.systemUiVisibility = systemUiVisibility
    }

    override fun onPause() {
        super.onPause()
        if (mPlayTask != null) {
            stopPlayback()
            // Requests the stop, then calls waitForStop on the same task.
            mPlayTask?.waitForStop()
        }
    }

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        play()
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
        // This callback fires for every frame, and the flag limits the body to the first frame
        // after play().
        if (!playing) {
            playing = true
            (getActivity() as AndroidLauncher?)?.playing()
            playSound()
        }
    }

    private fun playSound() {
        // Any previous players are released before new ones are made. The voice resource is name +
        // "_voice", so "a" gives a_voice, except that a British locale with name "z" uses
        // zed_voice. Looping music is added for every name except "splash".
        if (!World.playMusic) return
        stopSound()
        mMediaPlayer =
            if (Utils.isBritish() && name?.lowercase(Locale.getDefault()) == "z") {
                MediaPlayer.create(
                    getActivity(),
                    StorageUtils.getResId("zed_voice", com.zalvatra.letters.R.raw::class.java)
                )
            } else {
                MediaPlayer.create(
                    getActivity(),
                    StorageUtils.getResId(name + "_voice", com.zalvatra.letters.R.raw::class.java)
                )
            }
        mMediaPlayer?.isLooping = false
        mMediaPlayer?.start()
        if (name != "splash") {
            mMediaPlayerMusic = MediaPlayer.create(
                getActivity(),
                StorageUtils.getResId("letters_music", com.zalvatra.letters.R.raw::class.java)
            )
            mMediaPlayerMusic?.isLooping = true
            mMediaPlayerMusic?.start()
        }
    }

    private fun stopSound() {
        // Both players are stopped, released and nulled, so repeated calls do nothing and
        // playSound always starts fresh.
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
        if (mMediaPlayerMusic != null) {
            mMediaPlayerMusic!!.stop()
            mMediaPlayerMusic!!.release()
            mMediaPlayerMusic = null
        }
    }

    /**
     * Start playing the movie.  We create the MoviePlayer and adjust the aspect ratio
     * before starting the play task.
     */
    private fun play() {
        playing = false
        if (mPlayTask != null) {
            return
        }
        val callback = SpeedControlCallback()
        val st: SurfaceTexture? = mTextureView?.surfaceTexture
        // If the video cannot be opened, the surface is released and no task starts, so
        // playbackStopped is never called.
        val surface = Surface(st)
        val player: MoviePlayer
        player = try {
            MoviePlayer(surface, callback, getVideoFile(name))
        } catch (ioe: IOException) {
            surface.release()
            return
        }
        adjustAspectRatio(player.videoWidth, player.videoHeight)
        mPlayTask = MoviePlayer.PlayTask(player, this)
        mPlayTask!!.execute()
    }

    private fun getVideoFile(name: String?): AssetFileDescriptor? {
        // "splash" and free letters come from raw resources. Other letters come from
        // "video/<name>.m4v" in the expansion file, and a NullPointerException there yields null.
        // The uppercased name must match a Letter constant, or valueOf throws
        // IllegalArgumentException.
        if (name == "splash") {
            return resources.openRawResourceFd(
                StorageUtils.getResId(
                    name,
                    com.zalvatra.letters.R.raw::class.java
                )
            )
        }
        if (name != null) {
            val letter = Letter.valueOf(name.uppercase(Locale.getDefault()))
            if (Utils.isFreeLetter(letter)) {
                return resources.openRawResourceFd(
                    StorageUtils.getResId(
                        name,
                        com.zalvatra.letters.R.raw::class.java
                    )
                )
            } else {
                try {
                    return (getActivity() as AndroidLauncher?)
                        ?.getExpansionFile()
                        ?.getAssetFileDescriptor("video/" + name + ".m4v")
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Requests stoppage if a movie is currently playing.
     */
    private fun stopPlayback() {
        if (mPlayTask != null) {
            mPlayTask!!.requestStop()
        }
    }

    override fun playbackStopped() {
        // Clearing the task lets a later play() start a new one.
        mPlayTask = null
        stopSound()
        (getActivity() as AndroidLauncher?)?.onVideoEnded()
    }

    private fun adjustAspectRatio(videoWidth: Int, videoHeight: Int) {
        if (mTextureView != null) {
            val viewWidth: Int = mTextureView!!.width
            val viewHeight: Int = mTextureView!!.height
            // Fits the video to the view width and centres it vertically. For a 1080x1920 view and
            // 1280x720 video: ratio 0.5625, newHeight 607, yOffset (1920 - 607) / 2 = 656, x scale
            // 1 and y scale 607 / 1920. setScale replaces whatever getTransform returned.
            val aspectRatio = videoHeight.toDouble() / videoWidth

            val newWidth: Int
            val newHeight: Int
            newWidth = viewWidth
            newHeight = (newWidth * aspectRatio).toInt()
            val xOffset: Int = (viewWidth - newWidth) / 2
            val yOffset: Int = (viewHeight - newHeight) / 2
            val scaleMatrix = Matrix()
            mTextureView!!.getTransform(scaleMatrix)
            scaleMatrix.setScale(
                (newWidth / viewWidth.toFloat()),
                (newHeight / viewHeight.toFloat())
            )
            scaleMatrix.postTranslate(xOffset.toFloat(), yOffset.toFloat())
            mTextureView!!.setTransform(scaleMatrix)
        }
    }

    companion object {
        const val NAME = "name"

        fun isImmersiveAvailable(): Boolean {
            // API 19 is the first level with the immersive-sticky flag.
            return Build.VERSION.SDK_INT >= 19
        }
    }
}
