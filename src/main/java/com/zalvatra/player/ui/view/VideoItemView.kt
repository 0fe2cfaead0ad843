/*
 * A LinearLayout list cell that draws a filled rounded background behind its children and shows a
 * 1-based number, a title, a preview image and a spinner reflecting the item's state. Touch
 * handling separates taps from holds: ACTION_DOWN records the time and posts a delayed runnable,
 * and whichever comes first (that runnable, a late MOVE or a late UP) reports the long click,
 * while skipTouchEvents stops the rest of the gesture from reporting again. setVideoItem supplies
 * adapterPosition and fileId, and setState supplies the state and listener that taps are routed
 * to. showDetails and hideDetails size text and the spinner from item dimensions.
 */
package com.zalvatra.player.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalvatra.common.file.StateHolder
import com.zalvatra.player.R
import com.zalvatra.player.philip.GameManager
import com.zalvatra.player.ui.list.VideoListAdapter
import com.zalvatra.player.ui.list.core.model.VideoItem
import com.zalvatra.player.ui.view.base.BaseRoundShape

import java.util.Locale

class VideoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Bound to the main looper so clickRunnable runs on the same thread that delivers touch
     * events.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Fires after the item has been held long enough to count as a long click
    private val clickRunnable = Runnable {
        // Marks the gesture as handled so a later MOVE or UP in the same gesture reports nothing
        // more.
        skipTouchEvents = true
        // Passing state != STATE_DELETE as the second flag means it is false only for STATE_DELETE.
        onItemClickListener?.onLongClick(state, state != StateHolder.STATE_DELETE)
        animateScale(SCALE_NORMAL)
    }
    private var adapterPosition = 0
    private var radius = 0
    private var showDetails = false
    private var titleTv: TextView? = null
    private var titleRoot: View? = null
    private var numberTv: TextView? = null
    private var numberSmTv: TextView? = null
    private var imageView: ImageView? = null
    private var spinningStateView: SpinningStateView? = null
    private var downloadingProgress: TextView? = null
    private var background: BaseRoundShape
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared against CONFIRM_DURATION to tell a
     * hold from a tap.
     */
    private var then: Long = 0
    private var onItemClickListener: VideoListAdapter.OnItemClickListener? = null
    private var stateHolder: StateHolder? = null
    /**
     * The state this cell presents, set by setState; it can differ from stateHolder.state, which
     * the delete case checks separately.
     */
    private var state = 0
    private var skipTouchEvents = false
    private var fileId = 0

    init {
        setWillNotDraw(false)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.argb(BACKGROUND_ALPHA, BACKGROUND_RED, BACKGROUND_GREEN, BACKGROUND_BLUE)
        paint.style = Paint.Style.FILL
        // Width and height are still 0 here, so the rect starts empty and onLayout sizes it to the
        // view.
        background = BaseRoundShape(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
    }

    private fun animateScale(scale: Float) {
        // Only the spinner is scaled; before onFinishInflate finds it, this does nothing.
        spinningStateView?.animate()?.scaleX(scale)?.scaleY(scale)?.setDuration(SCALE_ANIMATION_DURATION)?.start()
    }

    /**
     * Routes a tap by state; a state outside the four handled constants throws.
     */
    private fun performShortClick() {
        val gameManager = GameManager.getInstance(context)
        when (state) {
            // The file name is looked up by list position, not by fileId.
            StateHolder.STATE_DOWNLOAD -> onItemClickListener?.onClickDownload(gameManager.getVideoFileName(adapterPosition))
            // STATE_DOWNLOADING ignores taps.
            StateHolder.STATE_DOWNLOADING -> {}
            StateHolder.STATE_DOWNLOADED -> {
                val image = imageView
                val listener = onItemClickListener
                // Play is reported only when the preview image was found and a listener was set.
                if (image != null && listener != null) {
                    listener.onClickPlay(image, fileId)
                }
            }

            // Delete is offered only when the holder's own state is STATE_DOWNLOADED, the same condition
            // under which setState shows the spinner for STATE_DELETE.
            StateHolder.STATE_DELETE -> if (stateHolder != null && stateHolder!!.state == StateHolder.STATE_DOWNLOADED) {
                onItemClickListener?.onClickDelete(this, fileId)
            }

            else -> throw IllegalArgumentException("unknown state: $state")
        }
    }

    private fun updateSpinnerButton(itemHeight: Int) {
        // For example, itemHeight 200 gives a 130 px square spinner and 200 / 6 ≈ 33.3 px progress
        // text.
        val size = (itemHeight * SPINNER_SIZE_MULTIPLIER).toInt()
        spinningStateView?.layoutParams?.height = size
        spinningStateView?.layoutParams?.width = size
        spinningStateView?.requestLayout()
        requestLayout()
        downloadingProgress?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            itemHeight / PROGRESS_TEXT_SIZE_DIVISOR
        )
    }

    fun hideDetails(itemWidth: Int, itemHeight: Int) {
        updateSpinnerButton(itemHeight)
        titleRoot?.visibility = GONE
        numberSmTv?.visibility = VISIBLE
        showDetails = false
        numberSmTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / NUMBER_SM_TEXT_SIZE_DIVISOR)
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        background.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleTv = findViewById(R.id.video_item_title)
        titleRoot = findViewById(R.id.video_item_title_root)
        numberTv = findViewById(R.id.video_item_number_tv)
        numberSmTv = findViewById(R.id.video_item_number_sm_tv)
        imageView = findViewById(R.id.video_item_image_view)
        spinningStateView = findViewById(R.id.video_item_state)
        downloadingProgress = findViewById(R.id.video_item_state_progress)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The background rect is reset to the view's bounds on every layout, since it was built
        // with zero size.
        background.rect.bottom = height.toFloat()
        background.rect.right = width.toFloat()
        background.rect.top = 0f
        background.rect.left = 0f
        // Corner radius is radius plus an eighth of it as a float, e.g. radius 20 gives 20 / 8 +
        // 20 = 22.5.
        background.setRoundX((radius / RADIUS_DIVISOR + radius).toFloat())
        background.setRoundY((radius / RADIUS_DIVISOR + radius).toFloat())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The long click fires after 1500 ms even if no further touch event arrives.
                handler.postDelayed(clickRunnable, CONFIRM_DURATION)
                // Clears the previous gesture's flag so this gesture can report a click again.
                skipTouchEvents = false
                animateScale(SCALE_PRESSED)
                then = System.currentTimeMillis()
                // Returning true on DOWN keeps the later events of this gesture coming to this
                // view.
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                // Removing the pending runnable stops a cancelled gesture from reporting a long
                // click later.
                handler.removeCallbacks(clickRunnable)
                animateScale(SCALE_NORMAL)
            }

            // Covers a MOVE that arrives past the hold time before the runnable has run; removing
            // the runnable keeps the long click to one report.
            MotionEvent.ACTION_MOVE -> if (System.currentTimeMillis() - then > CONFIRM_DURATION && !skipTouchEvents) {
                handler.removeCallbacks(clickRunnable)
                skipTouchEvents = true
                onItemClickListener?.onLongClick(state, state != StateHolder.STATE_DELETE)
                animateScale(SCALE_NORMAL)
                return true
            }

            // If a long click was already reported, UP falls through to return true without a tap.
            MotionEvent.ACTION_UP -> if (!skipTouchEvents) {
                // Same late check as MOVE: a hold that ends after the delay counts as long, not
                // short.
                if (System.currentTimeMillis() - then > CONFIRM_DURATION) {
                    handler.removeCallbacks(clickRunnable)
                    onItemClickListener?.onLongClick(state, state != StateHolder.STATE_DELETE)
                    animateScale(SCALE_NORMAL)
                    return true
                }
                handler.removeCallbacks(clickRunnable)
                // performClick is called for accessibility before the state-specific dispatch.
                performClick()
                performShortClick()
                animateScale(SCALE_NORMAL)
                return false
            }
        }
        return true
    }

    /**
     * Always reports the click as handled, whatever super returns.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    fun setPreviewSize(itemWidth: Int, itemHeight: Int) {
        imageView?.layoutParams?.width = itemWidth
        imageView?.layoutParams?.height = itemHeight
        imageView?.requestLayout()
        requestLayout()
    }

    fun setState(
        state: Int,
        stateHolder: StateHolder?,
        stateDrawable: Drawable,
        onItemClickListener: VideoListAdapter.OnItemClickListener
    ) {
        // A null holder only hides the spinner; the previous state, holder and listener stay as
        // they were.
        if (stateHolder == null) {
            spinningStateView?.visibility = GONE
            return
        }
        this.state = state
        this.stateHolder = stateHolder
        this.onItemClickListener = onItemClickListener
        spinningStateView?.setDrawable(stateDrawable)
        when (state) {
            StateHolder.STATE_DOWNLOAD -> {
                downloadingProgress?.visibility = GONE
                spinningStateView?.setInProgress(false)
                spinningStateView?.setProgress(0)
            }

            StateHolder.STATE_DOWNLOADING -> {
                spinningStateView?.setInProgress(true)
                // Progress is computed only for a positive total, avoiding division by zero, e.g.
                // 512 of 2048 bytes gives 25 and the text "25%".
                if (stateHolder.bytesTotal > 0) {
                    val progress = (stateHolder.bytesDownloaded * PROGRESS_MULTIPLIER / stateHolder.bytesTotal).toInt()
                    // Visibility is changed only when the progress text is not already visible.
                    if (downloadingProgress == null || downloadingProgress!!.visibility != View.VISIBLE) {
                        downloadingProgress?.visibility = VISIBLE
                    }
                    downloadingProgress?.text = "$progress%"
                    spinningStateView?.setProgress(progress)
                }
            }

            StateHolder.STATE_DOWNLOADED -> {
                downloadingProgress?.visibility = GONE
                spinningStateView?.setInProgress(false)
                spinningStateView?.setProgress(0)
            }

            StateHolder.STATE_DELETE -> {
                downloadingProgress?.visibility = GONE
                spinningStateView?.setInProgress(false)
                spinningStateView?.setProgress(0)
            }

            else -> {}
        }
        // In delete mode the spinner shows only for items whose holder reports STATE_DOWNLOADED.
        if (state == StateHolder.STATE_DELETE) {
            if (stateHolder.state == StateHolder.STATE_DOWNLOADED) {
                spinningStateView?.visibility = VISIBLE
            } else {
                spinningStateView?.visibility = GONE
            }
        } else {
            // While the progress text is showing, the spinner's visibility is left as it is.
            if (downloadingProgress != null && downloadingProgress!!.visibility == View.VISIBLE) {
                return
            }
            spinningStateView?.visibility = VISIBLE
        }
    }

    fun setVideoItem(adapterPosition: Int, item: VideoItem, round: Int) {
        radius = round
        this.adapterPosition = adapterPosition
        fileId = item.number
        // The shown number is the 1-based list position, while fileId comes from the item itself.
        val number = (adapterPosition + 1).toString()
        numberTv?.text = number
        numberSmTv?.text = number
        // Locale.ROOT keeps the uppercasing free of locale-specific casing rules.
        titleTv?.text = item.title.uppercase(Locale.ROOT)
    }

    fun getAdapterPosition(): Int {
        return adapterPosition
    }

    fun showDetails(itemWidth: Int, itemHeight: Int) {
        updateSpinnerButton(itemHeight)
        titleRoot?.visibility = VISIBLE
        numberSmTv?.visibility = GONE
        showDetails = true
        // For example, itemWidth 400 gives a 20 px title and 40 px number, while hideDetails would
        // set the small number to 50 px.
        titleTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / TITLE_TEXT_SIZE_DIVISOR)
        numberTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / NUMBER_TEXT_SIZE_DIVISOR)
        requestLayout()
    }

    companion object {
        /**
         * Hold time in milliseconds after which a press counts as a long click.
         */
        private const val CONFIRM_DURATION = 1500L
        private const val PROGRESS_TEXT_SIZE_DIVISOR = 6f
        private const val SPINNER_SIZE_MULTIPLIER = 0.65f
        private const val SCALE_ANIMATION_DURATION = 200L
        private const val TITLE_TEXT_SIZE_DIVISOR = 20f
        private const val NUMBER_TEXT_SIZE_DIVISOR = 10f
        private const val NUMBER_SM_TEXT_SIZE_DIVISOR = 8f
        private const val SCALE_PRESSED = 1.1f
        private const val SCALE_NORMAL = 1f
        private const val BACKGROUND_ALPHA = 255
        private const val BACKGROUND_RED = 253
        private const val BACKGROUND_GREEN = 153
        private const val BACKGROUND_BLUE = 68
        private const val RADIUS_DIVISOR = 8f
        /**
         * Scales the downloaded/total byte ratio to a whole percentage.
         */
        private const val PROGRESS_MULTIPLIER = 100
    }
}
