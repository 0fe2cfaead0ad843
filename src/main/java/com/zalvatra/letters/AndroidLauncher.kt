/*
 * Hosts the game: a game fragment that stays added, and a movie fragment that is replaced for each
 * video, with a splash image shown over it until playback starts. showVideo sets noTouch, which
 * makes dispatchTouchEvent drop every touch. onVideoEnded, called directly or from onPause, clears
 * noTouch, hides the movie and starts the game scene. The first video end of each activity
 * instance also plays a sound, runs the rate-dialog countdown and lets onShowBtns reveal the info
 * and sound buttons. A missing expansion zip leads to the download dialog when storage allows.
 */
package com.zalvatra.letters

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.FunFoxStudios.animatedbutton.AnimatedButton
import com.FunFoxStudios.animatedbutton.CheckButton
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.APKExpansionSupport
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.backends.android.ZipResourceFile
import com.badlogic.gdx.math.MathUtils
import com.zalvatra.common.expansion.DownloaderClient
import com.zalvatra.common.ui.dialogs.DialogManagerCommon
import com.zalvatra.common.utils.CommonHolder
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.letters.event.BuyPremiumEvent
import com.zalvatra.letters.event.CoreEventListener
import com.zalvatra.letters.event.VideoEvent
import com.zalvatra.letters.log.CrashlyticsLog
import com.zalvatra.letters.purchase.BaseGamePlayActivity
import com.zalvatra.letters.settings.UserPreferences
import com.zalvatra.letters.ui.GameFragment
import com.zalvatra.letters.ui.MovieFragment
import com.zalvatra.letters.ui.World
import com.zalvatra.letters.ui.dialogs.ConfirmActionDialog
import com.zalvatra.letters.ui.dialogs.DialogManager
import java.io.IOException
import java.util.Locale

class AndroidLauncher : BaseGamePlayActivity(), AndroidFragmentApplication.Callbacks,
    CoreEventListener {

    private var gameFragment: GameFragment? = null
    private var movieFragment: MovieFragment? = null
    private var image: ImageView? = null
    /**
     * True from showVideo until onVideoEnded; while set, touches are swallowed, and onVideoEnded
     * does its work only in this state.
     */
    private var noTouch = false
    /**
     * True until the first onVideoEnded of this instance; it gates the one-time sound and rate
     * logic and keeps the buttons hidden until then.
     */
    private var starting = true
    /**
     * Makes scaleBtns run only the first time the buttons are shown.
     */
    private var scaled = false
    // EXPANSION_FILE.
    var expansionFile: ZipResourceFile? = null
        private set
    // --- Downloader variables
    private var _downloaderClient: DownloaderClient? = null
    // --- UI variables
    private var _infoBtn: AnimatedButton? = null
    private var _soundBtn: CheckButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        _infoBtn = findViewById(R.id.activity_main_btn_info) as AnimatedButton
        _infoBtn!!.setOnClickListener { view: View? -> DialogManager.showInfoDialog(supportFragmentManager) }
        _soundBtn = findViewById(R.id.activity_main_btn_sound) as CheckButton
        // The stored music flag sets both the button state and the engine's music at startup, and
        // every toggle writes it back to both.
        _soundBtn!!.isChecked = UserPreferences.isMusicEnabled(applicationContext)
        World.setPlayMusic(UserPreferences.isMusicEnabled(applicationContext))
        _soundBtn!!.setOnCheckedChangeListener { isChecked ->
            UserPreferences.setMusicEnabled(applicationContext, isChecked)
            World.setPlayMusic(isChecked)
        }
        image = findViewById(R.id.image)
        gameFragment = GameFragment()
        val ftr = supportFragmentManager.beginTransaction()
        ftr.add(R.id.game_fragment, gameFragment!!, "GAME")
        ftr.commit()
        // Opens the expansion zip with MAIN as the main version and 0 as the patch version; an
        // IOException is logged and leaves expansionFile null.
        try {
            expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, MAIN, 0)
            CrashlyticsLog.getInstance().logException(expansionFile?.toString())
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            CrashlyticsLog.getInstance().logException(ioe)
        }
        // The splash video starts at once, blocking touches until it ends, and the buttons start
        // hidden.
        showVideo("splash")
        onShowBtns(false)
        CommonHolder.setParallaxClass(AndroidLauncher::class.java)
        // This activity's own class is handed over so the download notification reopens it.
        _downloaderClient = DownloaderClient(this, javaClass as Class<Any>)
    }

    override fun onPurchaseUpdate(mIsPremium: Boolean) {
        gameFragment!!.updateIsPremium(mIsPremium)
    }

    fun showVideo(name: String) {
        noTouch = true
        // Looks up a drawable named from the lowercased video name plus "_screen"; for "Splash"
        // that is splash_screen.
        val id = resources.getIdentifier(name.lowercase(Locale.getDefault()) + "_screen", "drawable", packageName)
        runOnUiThread {
            image!!.setImageDrawable(resources.getDrawable(id))
            findViewById<View>(R.id.video_fragment).visibility = View.VISIBLE
            image!!.visibility = View.VISIBLE
        }
        // Pops the previous video's back stack entry, which removes that video fragment.
        if (movieFragment != null) supportFragmentManager.popBackStack()
        // A new fragment is made on every call, carrying the video name under NAME; the
        // transaction goes on the back stack so the next showVideo can pop it.
        movieFragment = MovieFragment()
        val bundle = Bundle()
        bundle.putString(NAME, name)
        movieFragment!!.arguments = bundle
        val ftr = supportFragmentManager.beginTransaction()
        if (movieFragment!!.isAdded) {
            ftr.show(movieFragment!!)
        } else {
            ftr.add(R.id.video_fragment, movieFragment!!, "VIDEO")
        }
        ftr.setCustomAnimations(0, 0)
        ftr.addToBackStack("GAME")
        ftr.commit()
    }

    override fun exit() {
        Gdx.app.log("AndroidLauncher", "my informative message")
    }

    override fun onPause() {
        // Leaving the activity ends any running video, so touch input is not left blocked.
        onVideoEnded()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Does nothing unless a video is showing; noTouch is set only in showVideo, which also
     * guarantees movieFragment exists below.
     */
    fun onVideoEnded() {
        if (!noTouch) return
        if (starting) {
            starting = false
            gameFragment!!.playSnd()

            //rate
            var result = UserPreferences.getShowRate(this)
            if (result == 0) {
                DialogManager.showRateDialog(supportFragmentManager)
            }
            result--
            UserPreferences.setShowRate(this, result)
        }
        noTouch = false
        // Hands the finished video's bundle, with its NAME entry, to the game fragment before its
        // scene starts.
        gameFragment!!.arguments = movieFragment!!.arguments
        val ftr = supportFragmentManager.beginTransaction()
        ftr.show(gameFragment!!)
        ftr.hide(movieFragment!!)
        ftr.setCustomAnimations(0, 0)
        ftr.commit()
        runOnUiThread {
            findViewById<View>(R.id.video_fragment).visibility = View.GONE
            gameFragment!!.startScene()
        }
    }

    override fun onPlay(event: VideoEvent) {
        val name = event.name
        showVideo(name)
    }

    override fun onBuyPremium(event: BuyPremiumEvent) {
        // The last argument is true or false with equal chance, because MathUtils.random(0, 1)
        // includes both ends; only the primary button starts billing.
        DialogManager.showConfirmDialog(supportFragmentManager, object :
            ConfirmActionDialog.OnActionClickListener {
            override fun onPrimaryButtonClick() {
                launchBillingFlow()
            }

            override fun onSecondaryButtonClick() {}
        }, MathUtils.random(0, 1) == 0)
    }

    override fun onShowBtns(show: Boolean) {
        runOnUiThread {
            // Buttons appear only after the first video has ended, and they are resized the first
            // time they appear.
            if (show && !starting) {
                _infoBtn!!.visibility = View.VISIBLE
                _soundBtn!!.visibility = View.VISIBLE
                if (!scaled) {
                    scaleBtns()
                    scaled = true
                }
            } else {
                _infoBtn!!.visibility = View.GONE
                _soundBtn!!.visibility = View.GONE
            }
        }
    }

    override fun onMissingZip() {
        // The download dialog is offered only when enough free storage is reported; otherwise a
        // short toast reports the lack of space.
        if (StorageUtils.isMemorySizeAvailableAndroid(this, false)) {
            runOnUiThread { DialogManagerCommon.showDownloadDialog(supportFragmentManager, _downloaderClient) }
        } else {
            Toast.makeText(
                this, getString(R.string.not_enouth_free_space),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onLogging(unexpectedEvent: String) {
        CrashlyticsLog.getInstance().logException(unexpectedEvent)
    }

    /**
     * Gives both buttons the same square size, from World.getBtnSize applied to World.HEIGHT times
     * 1.1 truncated to an int.
     */
    private fun scaleBtns() {
        run {
            val layoutParams =
                _infoBtn!!.layoutParams
            layoutParams.width = World.getBtnSize((World.HEIGHT * 1.1f).toInt())
            layoutParams.height = World.getBtnSize((World.HEIGHT * 1.1f).toInt())
            _infoBtn!!.layoutParams = layoutParams
        }
        val layoutParams = _soundBtn!!.layoutParams
        layoutParams.width = World.getBtnSize((World.HEIGHT * 1.1f).toInt())
        layoutParams.height = World.getBtnSize((World.HEIGHT * 1.1f).toInt())
        _soundBtn!!.layoutParams = layoutParams
    }

    fun playing() {
        // INVISIBLE hides the splash image but keeps its space in the layout.
        runOnUiThread { image!!.visibility = View.INVISIBLE }
    }

    fun requestImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = getImmersiveUIOptions()
        }
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; a swipe shows them only briefly.
     */
    private fun getImmersiveUIOptions(): Int {
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While a video is showing, every touch is dropped before it reaches any view.
        if (noTouch) return false
        val topLevelLayout =
            findViewById<View>(R.id.topLevelRelativeLayout) as ViewGroup
        requestDisallowInterceptTouchEvent(topLevelLayout, noTouch)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Walks the view tree recursively through nested ViewGroups. It runs only while noTouch is
     * false, so every group is told false and parents may intercept touches again.
     */
    private fun requestDisallowInterceptTouchEvent(v: ViewGroup, disallowIntercept: Boolean) {
        if (noTouch) return
        v.requestDisallowInterceptTouchEvent(noTouch)
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            if (child is ViewGroup) {
                requestDisallowInterceptTouchEvent(child, disallowIntercept)
            }
        }
    }

    companion object {
        /**
         * Bundle key under which showVideo stores the video name.
         */
        val NAME = "name"
        val MAIN = 24
    }
}
