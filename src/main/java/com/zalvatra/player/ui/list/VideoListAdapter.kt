/*
 * Shows video items in a RecyclerView, each sized from the screen width minus padding on both
 * sides. swapData loads a SparseArray of items and builds a file-name index, so updateState can
 * refresh a single row when a download state changes. The zoom and delete toggles rebind every
 * row. Each bind sizes the row, picks the state button's icon and loads a rounded thumbnail with
 * Glide, from assets or from storage. It skips the thumbnail load when the holder already shows
 * the same file id.
 */
package com.zalvatra.player.ui.list

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalvatra.common.file.StateHolder
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.DataManager
import com.zalvatra.player.PlayerConfig
import com.zalvatra.player.R
import com.zalvatra.player.file.AssetsManager
import com.zalvatra.player.philip.GameManager
import com.zalvatra.player.service.CrashlyticsLog
import com.zalvatra.player.ui.list.core.model.VideoItem
import com.zalvatra.player.ui.view.VideoItemView

import java.util.HashMap

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class VideoListAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    screenWidth: Int,
    padding: Int
) : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {
    /**
     * Space left after padding on both sides; for example, screenWidth 1080 and padding 40 give
     * 1000.
     */
    private val itemWidth: Int = screenWidth - 2 * padding
    /**
     * Height is width times ASPECT_RATIO_W, so a 1000 px wide item is 565 px high.
     */
    private val itemHeight: Int = (itemWidth * ASPECT_RATIO_W).toInt()
    /**
     * Read with the adapter position as key; swapData replaces it with a clone, so later
     * structural changes to the caller's array don't reach it.
     */
    private var dataSet = SparseArray<VideoItem>()
    /**
     * Maps a video file name to the item's key in dataSet (its number minus one), for lookups in
     * updateState.
     */
    private var keysAndPositions: MutableMap<String, Int> = HashMap()
    private var isZoomMode = false
    /**
     * Setting it rebinds every row, so each button switches to or from the delete icon.
     */
    var isDeleteMode = false
        set(deleteMode) {
            field = deleteMode
            notifyDataSetChanged()
        }

    // Button icon for a state: download, progress, play, delete
    private fun getStateDrawable(state: Int): Drawable? = when (state) {
        // An unknown state throws IllegalArgumentException, and onBindViewHolder catches only
        // NullPointerException.
        StateHolder.STATE_DOWNLOAD -> ContextCompat.getDrawable(context, R.drawable.ic_downoload)
        StateHolder.STATE_DOWNLOADING -> ContextCompat.getDrawable(context, R.drawable.ic_progress)
        StateHolder.STATE_DOWNLOADED -> ContextCompat.getDrawable(context, R.drawable.ic_play_player)
        StateHolder.STATE_DELETE -> ContextCompat.getDrawable(context, R.drawable.ic_delete)
        else -> throw IllegalArgumentException("unknown state: $state")
    }

    override fun getItemCount(): Int {
        return dataSet.size()
    }

    /**
     * The loop reads keys 0 until size, so it expects keys to run contiguously from 0; each item's
     * number minus one is used both for its file-name lookup and as its stored position.
     */
    fun swapData(states: Pair<SparseArray<VideoItem>, Map<String, Int>>, ctx: Context) {
        val gameManager = GameManager.getInstance(ctx)
        dataSet.clear()
        dataSet = states.first!!.clone()
        keysAndPositions.clear()
        val localKeysAndPositions: MutableMap<String, Int> = HashMap()
        for (i in 0 until states.first!!.size()) {
            localKeysAndPositions[gameManager.getVideoFileName(states.first!!.get(i).number - 1)] = states.first!!.get(i).number - 1
        }
        keysAndPositions.putAll(localKeysAndPositions)
        notifyDataSetChanged()
    }

    /**
     * Rebinds all rows so each one is resized for either the zoom layout or the normal layout.
     */
    fun setZoomMode(isZoom: Boolean) {
        isZoomMode = isZoom
        notifyDataSetChanged()
    }

    fun updateState(fileName: String, stateHolder: StateHolder) {
        // Unknown names are ignored; a hit changes the item in place and rebinds only that row,
        // and the holder's unchanged fileId keeps the thumbnail from reloading.
        val position = keysAndPositions[fileName]
        if (position != null) {
            dataSet[position].state = stateHolder
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Get element from your dataset at this position and replace the contents of the view with that element.
        val currentFileId = holder.bindingAdapterPosition + 1
        val fileName = currentFileId.toString()
        if (isZoomMode) {
            // With itemWidth 1000 and itemHeight 565, zoom gives a 655 by 370 row, with details
            // hidden within a height of 480.
            val zoomWidth = (itemWidth * 0.655f).toInt()
            val zoomHeight = (itemHeight * 0.655f).toInt()
            holder.videoItemView.layoutParams = RecyclerView.LayoutParams(zoomWidth, zoomHeight)
            holder.videoItemView.hideDetails(zoomWidth, (itemHeight * 0.85f).toInt())
            holder.videoItemView.scaleX = 1.0f
            holder.videoItemView.scaleY = 1.0f
            holder.videoItemView.setPreviewSize(zoomWidth, zoomHeight)
        } else {
            holder.videoItemView.setPreviewSize(itemWidth, itemHeight)
            // Normal rows are 1.25 times the preview height so the details fit; for example, a 565
            // preview gives a 706 high row.
            holder.videoItemView.showDetails(itemWidth, (itemHeight * 1.25f).toInt())
            holder.videoItemView.layoutParams = RecyclerView.LayoutParams(itemWidth, (itemHeight * 1.25f).toInt())
        }
        val item = dataSet[holder.bindingAdapterPosition]
        // For example, a height of 565 gives 67; the thumbnail uses half of it as its corner
        // radius (33) and a sixteenth as its margin (4).
        val borderRadius = (itemHeight * 0.12f).toInt()
        holder.videoItemView.setVideoItem(holder.bindingAdapterPosition, item, borderRadius)

        /*
        Set state button
         */
        if (currentFileId == 1 && PlayerConfig.hasBundledFreeEpisode) {
            val playDrawable = getStateDrawable(StateHolder.STATE_DOWNLOADED)
            if (playDrawable != null) {
                holder.videoItemView.setState(StateHolder.STATE_DOWNLOADED, item.state, playDrawable, onItemClickListener)
            } else {
                // A null drawable ends the bind here, leaving the thumbnail and holder.fileId as
                // they were.
                return
            }
        } else if (isDeleteMode) {
            val deleteDrawable = getStateDrawable(StateHolder.STATE_DELETE)
            if (deleteDrawable != null) {
                holder.videoItemView.setState(StateHolder.STATE_DELETE, item.state, deleteDrawable, onItemClickListener)
            } else {
                return
            }
        } else {
            // A null item.state lands in the catch: it is logged, the button is left unchanged,
            // and the bind goes on to the thumbnail.
            try {
                val stateDrawable = getStateDrawable(item.state!!.state)
                if (stateDrawable != null) {
                    holder.videoItemView.setState(item.state!!.state, item.state, stateDrawable, onItemClickListener)
                } else {
                    return
                }
            } catch (ex: NullPointerException) {
                CrashlyticsLog.getInstance().logException(ex)
            }
        }

        // Loads only when the holder shows a different file, so rebinding the same row (for
        // example, after updateState) doesn't restart Glide.
        if (holder.fileId != currentFileId) {
            val videoImageView = holder.videoImageView
            val requestOptions =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            val glideRequests = Glide.with(context)
            val options = requestOptions.transform(RoundedCornersTransformation(borderRadius / 2, borderRadius / 16))
            // Ids up to LATEST_ASSET_IMAGE have screenshots in the assets, looked up by
            // item.number; later ids come from storage by file name.
            if (fileName.toInt() <= DataManager.LATEST_ASSET_IMAGE) {
                glideRequests.load(AssetsManager.getScreenShot(item.number, context)).apply(options).into(videoImageView)
            } else {
                if (StorageUtils.isEpisodeImageFileExist(context, fileName)) {
                    glideRequests.load(StorageUtils.getFileImageItem(context, fileName)).apply(options).into(videoImageView)
                } else {
                    // Clearing keeps a recycled view from showing the previous row's thumbnail.
                    glideRequests.clear(videoImageView)
                }
            }
        }
        // Recorded even when no image was loaded, so the next bind of this id skips the loading
        // step.
        holder.fileId = currentFileId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.video_item, parent, false)
        return ViewHolder(view, itemWidth, itemHeight)
    }

    /**
     * A fileId of 0 means no file has been bound yet, since ids start at 1.
     */
    class ViewHolder(v: View, itemWidth: Int, itemHeight: Int) : RecyclerView.ViewHolder(v) {
        val videoItemView: VideoItemView = v.findViewById(R.id.video_item_view)!!
        val videoImageView: ImageView = v.findViewById(R.id.video_item_image_view)!!
        var fileId = 0

        init {
            videoItemView.setPreviewSize(itemWidth, itemHeight)
        }
    }

    /**
     * Callbacks handed to VideoItemView along with each state button.
     */
    interface OnItemClickListener {
        fun onClickDownload(fileId: String)
        fun onClickPlay(view: View, fileId: Int)
        fun onClickDelete(view: View, fileId: Int)
        fun onLongClick(state: Int, turnOnDeleteMode: Boolean)
    }

    companion object {
        /**
         * Ratio of item height to item width.
         */
        const val ASPECT_RATIO_W = 0.565f
    }
}
