package com.zalvatra

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import com.zalvatra.common.utils.StorageUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app in Robolectric the way Android starts it.
 *
 * mvn -q test -Dtest=StartApp [-Dstart.activity=<class>] [-Dstart.extras=K=V,K=V] [-Dstart.downloads=ID=FILE,...] [-Dstart.sdcard]
 *     [-Dstart.seconds=N] [-Dstart.actions='click:<id>;tap:x,y;hold:x,y,N;drag:x1,y1,x2,y2;wait:N;back;print']
 *
 * Without start.activity it starts the manifest's launcher activity; an activity that the shown
 * one starts is started in turn (a link, which names no activity, is printed), and a finished one is destroyed,
 * giving the screen back to the one below it. It lets the main looper (and the
 * game's thread) run, then prints the activity shown, its visible views, dialogs and toasts, and
 * saves a PNG of the screen as target/start-screen.png. Android's media decoders are the host's
 * shadows, set up by DeviceMedia with the clips and sounds the app ships.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = [DeviceMedia::class, SdCard::class])
class StartApp : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /** The activities started and not finished, the shown one last (the back stack). */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val activity get() = stack.last().get()

    @Test
    fun start() {
        val name = System.getProperty("start.activity").orEmpty()
        val intent = if (name.isEmpty()) {
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
            main.setClassName(info.packageName, info.name)
        } else {
            Intent().setClassName(app, name)
        }
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            intent.putExtra(key, value)
        }
        // A phone with an SD card, chosen in the settings for the episodes.
        SdCard.inserted = System.getProperty("start.sdcard") != null
        if (SdCard.inserted) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            app.getSharedPreferences("settings", 0).edit().putBoolean("STORE_EXTERNAL", true).commit()
        }
        StorageUtils.canStoreSDCard(app)
        // Episodes downloaded before (2=<host file>), stored as a finished download stores them: on the SD card encrypted, else plain.
        System.getProperty("start.downloads").orEmpty().split(',').filter { '=' in it }.forEach {
            val (id, from) = it.split('=', limit = 2)
            val tmp = StorageUtils.getTmpMP4File(app, id).apply { parentFile!!.mkdirs() }
            File(from).copyTo(tmp, overwrite = true)
            StorageUtils.moveFileToOrigin(app, tmp, id)
        }
        DeviceMedia.setUp(app)
        launch(intent)
        run(System.getProperty("start.seconds")?.toDouble() ?: 5.0)
        System.getProperty("start.actions").orEmpty().split(';').filter { it.isNotBlank() }.forEach { act(it.trim()) }
        report()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        println("start: ${cls.name} ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) } ?: ""}")
        stack.lastOrNull()?.pause()
        stack += Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lets the main looper and the other threads run for the given time, following started activities. */
    private fun run(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            DeviceMedia.composite(activity.window.decorView)
            val next = shadowOf(app).nextStartedActivity
            if (next?.component == null) next?.let { println("opens: ${it.action} ${it.dataString}") } else {
                val old = stack.last()
                launch(next)
                if (old.get().isFinishing) stack.remove(old.stop().destroy())
            }
            // A finished activity gives the screen back to the one it was started from.
            if (activity.isFinishing && stack.size > 1) {
                stack.removeLast().pause().stop().destroy()
                stack.last().resume()
                println("back to: ${activity.javaClass.name}")
            }
        }
    }

    private fun act(action: String) {
        println("action: $action")
        val (verb, arg) = (action.split(':', limit = 2) + "").let { it[0] to it[1] }
        val n = arg.split(',').mapNotNull { it.trim().toFloatOrNull() }
        when (verb) {
            "click" -> findById(arg)?.let { click(it) } ?: println("  no visible view with id $arg")
            "tap" -> { touch(MotionEvent.ACTION_DOWN, n[0], n[1]); touch(MotionEvent.ACTION_UP, n[0], n[1]) }
            "hold" -> { touch(MotionEvent.ACTION_DOWN, n[0], n[1]); run(n[2].toDouble()); touch(MotionEvent.ACTION_UP, n[0], n[1]) }
            "drag" -> {
                touch(MotionEvent.ACTION_DOWN, n[0], n[1])
                for (i in 1..10) {
                    touch(MotionEvent.ACTION_MOVE, n[0] + (n[2] - n[0]) * i / 10, n[1] + (n[3] - n[1]) * i / 10)
                    run(0.05)
                }
                touch(MotionEvent.ACTION_UP, n[2], n[3])
            }
            // as a device does: the key goes to the focused view first, then to the activity, and is held a moment (games poll it)
            "back" -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)); run(0.1) }
            "wait" -> {}
            "print" -> report()
            else -> println("  unknown action")
        }
        run(if (verb == "wait") n.firstOrNull()?.toDouble() ?: 1.0 else 0.5)
    }

    /** Clicks the view, or picks its row when it lies in a list (a ListView's rows take no clicks of their own). */
    private fun click(view: View) {
        val row = generateSequence(view) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }
        val list = row?.parent as? AdapterView<*>
        if (list != null) list.performItemClick(row, list.getPositionForView(row), 0) else view.performClick()
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }.distinct()

    private fun findById(idName: String): View? {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val roots = shownDialogs().reversed().mapNotNull { it.window?.decorView } + activity.window.decorView
        return roots.firstNotNullOfOrNull { root -> root.findViewById<View>(id)?.takeIf { it.isShown } }
    }

    private fun report() {
        println("activity: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        printViews(activity.window.decorView, 1)
        gameScreen()?.let { println("game screen: $it") }
        shownDialogs().forEach { dialog ->
            println("dialog: ${dialog.javaClass.name}")
            dialog.window?.decorView?.let { printViews(it, 1) }
        }
        if (ShadowToast.shownToastCount() > 0) println("toasts: ${ShadowToast.shownToastCount()}, latest: ${ShadowToast.getTextOfLatestToast()}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }

    /** The scene that the game of the activity's game fragment shows, if there is one. */
    private fun gameScreen(): String? {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments ?: return null
        val game = fragments.firstNotNullOfOrNull { f ->
            runCatching { f.javaClass.getDeclaredField("game").apply { isAccessible = true }.get(f) }.getOrNull()
        } ?: return null
        val screen = listOf("getScreen", "getShownScreen").firstNotNullOfOrNull { name ->
            runCatching { game.javaClass.getMethod(name).invoke(game) }.getOrNull()
        }
        return "${game.javaClass.simpleName} / ${screen?.javaClass?.simpleName}"
    }

    private fun printViews(view: View, depth: Int) {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return // hidden, or moved off the screen
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val bar = (view as? SeekBar)?.let { " ${it.progress}/${it.max}" } ?: ""
        val video = (view as? PlayerView)?.player?.let { " ${if (it.isPlaying) "playing" else "not playing"} ${it.currentMediaItem?.localConfiguration?.uri?.path} at ${it.currentPosition} ms" } ?: ""
        println("  ".repeat(depth) + view.javaClass.name + id + text + bar + video)
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }
}
