/*
 * Checks the Android video player end to end under Robolectric. A proxy stands in for libGDX's GL
 * and application objects, so the player can create its textures and post work. The test advances
 * the main looper by hand to let playback start and then finish. The completion listener fires
 * only once the queued game-thread runnables are run. Playing an asset that does not exist must
 * then throw.
 */
package com.zalvatra.games.game

import android.os.Looper
import com.badlogic.gdx.Application
import com.badlogic.gdx.Files.FileType
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidFileHandle
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.GdxNativesLoader
import com.zalvatra.AppTest
import com.zalvatra.DeviceMedia
import com.zalvatra.core.video.VideoPlayer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.FileNotFoundException
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMedia::class])
class VideoPlayerAndroidTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runnables the player posts through Gdx.app.postRunnable stay here until the test runs them,
     * standing in for the game thread.
     */
    private val gameThread = mutableListOf<Runnable>()

    /** The game's host: GL hands out ids and draws nothing; runnables wait for the game thread. */
    private fun <T> host(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        if (method.name == "postRunnable") gameThread += args[0] as Runnable
        // Every int-returning GL call answers 1, so generated ids look valid; boolean calls answer
        // false and all others null.
        if (method.returnType == Int::class.javaPrimitiveType) 1 else if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    })

    @Test
    fun playsAnAssetVideoOverTheSceneAndReportsItsEndOnTheGameThread() {
        DeviceMedia.setUp(app)
        // libGDX's native code is loaded before any GL object or file handle is used.
        GdxNativesLoader.load()
        Gdx.gl20 = host(GL20::class.java)
        Gdx.gl = Gdx.gl20
        Gdx.app = host(Application::class.java)
        val player = VideoPlayerDelegateAndroid().createPlayer(1920f, 1080f)
        var completed: FileHandle? = null
        player.setOnCompletionListener(object : VideoPlayer.CompletionListener {
            override fun onCompletionListener(file: FileHandle) {
                completed = file
            }
        })
        val clip = AndroidFileHandle(app.assets, "numbers/video/01.m4v", FileType.Internal)
        player.play(clip)
        // Half a second of main-looper time lets playback start and buffer before the first check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(player.isPlaying && player.isBuffered)
        player.render()
        // Another 600 ms is enough for the clip to stop, but its end is only queued through
        // postRunnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(player.isPlaying)
        assertNull(completed)
        gameThread.forEach { it.run() }
        assertSame(clip, completed)
        assertThrows(FileNotFoundException::class.java) {
            player.play(AndroidFileHandle(app.assets, "numbers/video/none.m4v", FileType.Internal))
        }
    }
}
