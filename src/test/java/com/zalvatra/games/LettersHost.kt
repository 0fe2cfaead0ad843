package com.zalvatra.games

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.files.FileHandle
import com.zalvatra.core.event.BuyPremiumEvent
import com.zalvatra.core.event.VideoBackEvent
import com.zalvatra.core.event.VideoEvent
import com.zalvatra.core.event.VideoEventListener
import com.zalvatra.core.video.VideoPlayer
import com.zalvatra.core.video.VideoPlayerDelegate
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Collections

/**
 * Test-only host of the letters game until the game screen (GameActivity) is integrated: an
 * activity with the callbacks GameActivity implements, holding a fragment that hands a LettersGame
 * to the libGDX backend stand-in, as GameFragment does (asset prefix "" of the letters app).
 * Videos end at once: the scene is started again as GameActivity does when its movie ends, and the
 * in-scene player completes as soon as it plays.
 */
class TestGameActivity : FragmentActivity(), AndroidFragmentApplication.Callbacks, VideoEventListener {
    val events: MutableList<Any> = Collections.synchronizedList(ArrayList())
    val played: MutableList<String> = Collections.synchronizedList(ArrayList())
    lateinit var game: LettersGame

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        game = LettersGame(this, premium, object : VideoPlayerDelegate {
            override fun createPlayer(w: Float, h: Float) = InstantPlayer(played)
        }, "", true)
        game.setStarted(true)
        game.startDrawScene()
        val box = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(box)
        supportFragmentManager.beginTransaction().add(box.id, TestGameFragment()).commitNow()
    }

    override fun onPlay(event: VideoEvent) {
        events.add(event)
        Handler(Looper.getMainLooper()).post { game.startDrawScene() }
    }

    override fun onPlayBack(event: VideoBackEvent) { events.add(event) }
    override fun onShowBtns(showBtns: Boolean) {}
    override fun onBackPressedEvent() {}
    override fun onBuyPremium(buyPremiumEvent: BuyPremiumEvent) { events.add(buyPremiumEvent) }
    override fun exit() {}

    companion object {
        var premium = false
    }
}

class TestGameFragment : AndroidFragmentApplication() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        initializeForView((requireActivity() as TestGameActivity).game, AndroidApplicationConfiguration())
}

class InstantPlayer(private val played: MutableList<String>) : VideoPlayer {
    private var listener: VideoPlayer.CompletionListener? = null
    override fun play(file: FileHandle) {
        played.add(file.path())
        listener?.onCompletionListener(file)
    }
    override fun render() {}
    override val isPlaying = false
    override val isBuffered = false
    override fun stop() {}
    override fun dispose() {}
    override fun setOnCompletionListener(listener: VideoPlayer.CompletionListener) { this.listener = listener }
}

/** Starts the host and drives it: touches on the game's view, waits that let the game loop run. */
class LettersHost(premium: Boolean = false) {
    val controller: ActivityController<TestGameActivity>
    val activity get() = controller.get()
    val game get() = activity.game
    val view: View get() = activity.supportFragmentManager.fragments.first().requireView()

    init {
        TestGameActivity.premium = premium
        ShadowLog.clear()
        controller = Robolectric.buildActivity(TestGameActivity::class.java).setup()
    }

    fun waitUntil(seconds: Double = 10.0, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    fun wait(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        waitUntil(seconds + 5) { System.currentTimeMillis() >= end }
    }

    /** Runs on the game loop, as the backend runs the game's work. */
    fun onGame(block: () -> Unit) = Gdx.app.postRunnable(block)

    fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        wait(0.1)
    }

    fun sounds(): List<String> = ShadowLog.getLogsForTag("GdxAudio").map { it.msg.removePrefix("play snd/") }

    fun close() = controller.pause().stop().destroy()
}
