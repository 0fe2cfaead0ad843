/*
 * Keeps one shared set of episode records and the set of opened list positions, and turns both
 * into icons, images and video file names. Records are read from a bundled JSON asset when the
 * instance is built, keyed by episode number, and later records from PhilipDataManager are
 * appended through updateOnlinePhilip. Opened positions are loaded from UserPreferences at
 * startup, written back on every openItem, and reread by refreshOpenedItems. getIcon shows a
 * placeholder until a position is opened, and image lookups fall back to that placeholder when no
 * file can be decoded.
 */
package com.zalvatra.player.philip

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.utils.ResourceUtils
import com.zalvatra.player.DataManager
import com.zalvatra.player.R
import com.zalvatra.player.file.AssetsManager
import com.google.gson.Gson
import java.util.ArrayList

class GameManager private constructor(private var ctx: Context) {
    val offlineObjects = SparseArray<VideoObject>()
    private var openedItems = ArrayList<Int>()

    companion object {
        @Volatile
        private var instance: GameManager? = null
        // Double-checked locking builds one instance, and storing the application context means
        // the singleton never holds on to an activity.
        fun getInstance(ctx: Context): GameManager {
            return instance ?: synchronized(this) {
                instance ?: GameManager(ctx.applicationContext)
                    .also { instance = it }
            }
        }
    }

    init {
        val videoInfo =
            ResourceUtils.loadJSONFromAsset(
                ctx, "json/objects.json"
            )
        // The !! throws if Gson returns null, which it does for empty JSON input.
        for (item in Gson().fromJson(
            videoInfo, Array<VideoObject>::class.java
        )!!) {
            // If two records share an episode number, put keeps the last one.
            offlineObjects.put(item.episode, item)
        }
        this.openedItems = UserPreferences.getOpenPlaylistItemsIds(ctx)
    }

    fun getIcon(pos: Int): Drawable? {
        return if (!this.openedItems.contains(pos)) ContextCompat.getDrawable(
            ctx,
            R.drawable.question_mark_icon
        ) else getImage(
            pos,
            "_icon"
        )
    }

    fun getImage(pos: Int): Drawable {
        return getImage(pos, "")
    }

    fun getVideoFileName(pos: Int): String {
        // pos is the 0-based list position; the objects are keyed by episode number (pos + 1).
        val item = this.offlineObjects[pos + 1]
        // A record's change value overrides the default name, so position 0 with no record gives
        // "1".
        return item?.change
            ?: (pos + 1).toString()
    }

    fun isItemOpened(pos: Int): Boolean {
        return this.openedItems.contains(pos)
    }

    fun openItem(pos: Int) {
        // Positions are not de-duplicated; the contains checks still work with repeats.
        openedItems.add(pos)
        UserPreferences.setOpenPlaylistItemsIds(ctx, openedItems)
    }

    fun refreshOpenedItems() {
        this.openedItems = UserPreferences.getOpenPlaylistItemsIds(ctx)
    }

    fun updateOnlinePhilip(list: List<VideoObject>) {
        for (item in list) {
            // SparseArray.append is quick for keys above every existing key, and it falls back to
            // put for smaller or existing keys, which replaces the record.
            offlineObjects.append(item.episode, item)
        }
    }

    private fun getImage(pos: Int, ending: String): Drawable {
        val item = this.offlineObjects[pos]
        // For example, name "foo" with ending "_icon" gives "foo_icon", while a missing or
        // nameless record gives "question_mark_icon".
        val imageName =
            (if (item == null || item.name.isEmpty()) "question_mark" else item.name) + ending
        var returnImage: Drawable? = null
        val errorImage = ContextCompat.getDrawable(
            ctx,
            R.drawable.question_mark_icon
        ) ?: throw IllegalStateException("Fallback drawable not found")
        // Positions above DataManager.LATEST_ASSET_IMAGE are read from online-downloaded files,
        // and lower ones from asset files; createFromPath gives null when the file cannot be
        // decoded, and that null falls through to errorImage.
        returnImage = if (pos > DataManager.LATEST_ASSET_IMAGE) {
            Drawable.createFromPath(
                AssetsManager.getPhilipIconOnline(
                    imageName,
                    ctx
                ).path
            )
        } else {
            Drawable.createFromPath(
                AssetsManager.getPhilipIcon(
                    imageName,
                    ctx
                ).path
            )
        }
        return returnImage ?: errorImage
    }
}
