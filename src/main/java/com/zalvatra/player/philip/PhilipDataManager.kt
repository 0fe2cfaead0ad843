/*
 * Turns the server response stored in UserPreferences into episode records and merges them into
 * GameManager. Each response row becomes a VideoObject whose episode number continues after
 * DataManager.LATEST_ASSET_IMAGE. When a PNG image or icon for a record is not yet stored, it is
 * requested through VideoServiceManager. saveToPreferences stores the raw response that
 * loadMissingObjects later reads back.
 */
package com.zalvatra.player.philip

import android.content.Context
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.DataManager
import com.zalvatra.player.api.VideoServiceManager
import com.google.gson.Gson
import java.util.ArrayList

object PhilipDataManager {

    fun loadMissingObjects(ctx: Context, vsm: VideoServiceManager) {
        val data = UserPreferences.getPhilips(ctx)
        val videoObjects = responseToVideoObject(data, vsm, ctx)
        for (item in videoObjects) {
            // The icon check and request use the "_icon" suffix, matching the name
            // GameManager.getImage builds for icons.
            if (!StorageUtils.isEpisodeImageFileExistPng(
                    ctx,
                    item.name
                )
            ) vsm.saveObjectImage(
                item.name
            )
            if (!StorageUtils.isEpisodeImageFileExistPng(
                    ctx,
                    item.name + "_icon"
                )
            ) vsm.saveObjectIcon(
                item.name + "_icon"
            )
        }
        // Records are merged after the download requests are issued, so GameManager may briefly
        // know about images that are not stored yet.
        GameManager.getInstance(ctx).updateOnlinePhilip(videoObjects)
    }

    fun responseToVideoObject(
        response: String,
        vsm: VideoServiceManager,
        ctx: Context
    ): List<VideoObject> {
        val videoObjects: MutableList<VideoObject> =
            ArrayList<VideoObject>()
        // Parsed into an untyped list, Gson turns JSON numbers into Double, hence the Double casts
        // below; each row holds sequence, start, duration, name and an optional change value.
        val responseList =
            Gson().fromJson(
                response,
                List::class.java
            ) as List<List<Any>>
        var i = DataManager.LATEST_ASSET_IMAGE
        var sequences = ""
        var row = 1
        for (responseArray in responseList) {
            val philip: VideoObject =
                VideoObject()
            // With a threshold of 30, the first row becomes episode 31 and the second becomes
            // episode 32.
            philip.episode = i + row
            // Sequences pile up with a trailing separator, for example "a;b;", and are sent once
            // after the loop.
            sequences += (responseArray[0] as String) + ";"

            philip.start = (responseArray[1] as Double).toInt()
            philip.duration = (responseArray[2] as Double).toInt()
            philip.name = (responseArray[3] as String)

            // A fifth column sets change, and the stored MP4 and temporary MP4 files for that
            // episode number are deleted.
            if (responseArray.size > 4) {
                philip.change = (responseArray[4] as String)

                StorageUtils.deleteMP4File(
                    ctx,
                    philip.episode.toString()
                )
                StorageUtils.deleteTmpMP4File(
                    ctx,
                    philip.episode.toString()
                )
            }
            videoObjects.add(philip)
            row++
        }
        vsm.updateEpisodes(sequences)
        return videoObjects
    }

    fun saveToPreferences(ctx: Context, response: String) {
        UserPreferences.setPhilips(ctx, response)
    }
}
