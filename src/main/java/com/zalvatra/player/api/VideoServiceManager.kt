/*
 * Makes calls to the video server on a cached thread pool: the object catalogue, episode images,
 * object images and icons, and episode downloads. Each call picks a variant with a language prefix
 * when languagePrefix is not empty. Short requests go through fetch, which checks the response,
 * hands the body to a callback and routes every failure to an error hook. download streams into a
 * temp file, resuming with a Range header. It reports progress to its listener and moves the
 * finished file into place, and any failure also posts a server error event.
 */
package com.zalvatra.player.api

import android.content.Context
import android.util.Log
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.utils.EpisodeUtils
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.R
import com.zalvatra.player.event.ImageLoadedEvent
import com.zalvatra.player.event.ShowErrorEvent
import com.zalvatra.player.philip.PhilipDataManager
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Retrofit
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Talks to the video server of [VideoService]: the object catalogue, episode and object images,
 * and episode downloads. The server's address and the header values are settings (string resources
 * video_server_url, video_server_x, video_server_token). Requests run on background threads.
 */
class VideoServiceManager(
    private val context: Context,
    progressListener: ProgressListener,
    private val endpoint: String,
    private val languagePrefix: String
) {
    private val executor = Executors.newCachedThreadPool()
    /**
     * Each setting name must exist as a string resource, because getString fails on the zero
     * identifier that getIdentifier returns for an unknown name.
     */
    private val x = setting("video_server_x")
    private val token = setting("video_server_token")
    private val service: VideoService = Retrofit.Builder()
        .baseUrl(setting("video_server_url"))
        .build()
        .create(VideoService::class.java)

    /**
     * The resource is looked up by name at run time, so these values need no generated R field.
     */
    private fun setting(name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))

    private val hasLanguage get() = languagePrefix.isNotEmpty()

    /** Runs the call on a background thread and hands its body to [onBody]; failures are logged and go to [onError]. */
    private fun fetch(call: Call<ResponseBody>, onError: () -> Unit = {}, onBody: (ResponseBody) -> Unit) {
        // Exceptions thrown inside onBody land in the same catch, so a failure while saving also
        // reaches onError. use closes the body either way.
        executor.execute {
            try {
                val response = call.execute()
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()} ${call.request().url}")
                body.use(onBody)
            } catch (e: Exception) {
                Log.e(TAG, "request failed: ${call.request().url}", e)
                onError()
            }
        }
    }

    /**
     * The saved file is overwritten, not appended.
     */
    private fun saveTo(file: File, body: ResponseBody) {
        body.byteStream().use { input -> FileOutputStream(file).use { input.copyTo(it) } }
    }

    /** Fetches the object catalogue, keeps it and loads the images of its objects. */
    fun updateObjects() {
        // The catalogue request sends endpoint and x, with or without the language prefix.
        val call = if (hasLanguage) service.getObjectsWithLang(languagePrefix, endpoint, x) else service.getObjects(endpoint, x)
        fetch(call, { postError() }) { body ->
            PhilipDataManager.saveToPreferences(context, body.string())
            PhilipDataManager.loadMissingObjects(context, this)
            EventBus.getDefault().post(ImageLoadedEvent(0))
        }
    }

    /** Appends the catalogue's episode titles ("a;b;") to the episodes after the bundled ones. */
    fun updateEpisodes(sequences: String) {
        // Nothing changes when the new sequence has no titles.
        val titles = EpisodeUtils.getEpisodes(sequences)
        if (titles.isEmpty()) return
        val episodes = EpisodeUtils.getEpisodes(UserPreferences.getEpisodes(context))
        val bundled = context.resources.getStringArray(R.array.video_files).size
        // Stored entries past the bundled count are dropped and replaced by the new titles. For
        // example, with 3 bundled files and titles x and y, the result is the first 3 stored
        // entries followed by x and y.
        UserPreferences.setEpisodes(context, EpisodeUtils.getEpisodes(episodes.take(bundled) + titles))
    }

    fun saveEpisodeImage(i: Int) {
        // The image is requested as "<i>.jpg" and saved under the item's image file for i. Its
        // ImageLoadedEvent carries i, while the catalogue update posts 0.
        val name = "$i${StorageUtils.EXTENSION_JPG}"
        val call = if (hasLanguage) service.getEpisodeImageWithLang(languagePrefix, x, name) else service.getEpisodeImage(x, name)
        fetch(call) { body ->
            saveTo(StorageUtils.getFileImageItem(context, i.toString()), body)
            EventBus.getDefault().post(ImageLoadedEvent(i))
        }
    }

    fun saveObjectImage(name: String) {
        val call = if (hasLanguage) service.getObjectImageWithLang(languagePrefix, x, name) else service.getObjectImage(x, name)
        // saveObjectImage and saveObjectIcon write to the same PNG path for a name, so whichever
        // finishes last is the one kept.
        fetch(call) { body -> saveTo(StorageUtils.getFileImageItemPng(context, name), body) }
    }

    fun saveObjectIcon(name: String) {
        val call = if (hasLanguage) service.getObjectIconWithLang(languagePrefix, x, name) else service.getObjectIcon(x, name)
        fetch(call) { body -> saveTo(StorageUtils.getFileImageItemPng(context, name), body) }
    }

    /**
     * Streams episode [id] into its temp file, resuming from the temp file's length with a Range
     * request, then moves it in place. Progress, success and failure go to [listener].
     */
    fun download(id: String, listener: ProgressListener) {
        executor.execute {
            val tmp = StorageUtils.getTmpMP4File(context, id)
            try {
                // Free space is checked before any request is made, and a shortage goes through
                // the same error path as a failed request.
                if (!StorageUtils.isMemorySizeAvailableAndroid(context, StorageUtils.shouldStoreExternal(context))) {
                    throw IOException(context.getString(R.string.not_enouth_free_space))
                }
                // A leftover temp file's length is the byte to resume from; for example, 1000
                // bytes gives "bytes=1000-".
                val offset = if (tmp.exists()) tmp.length() else 0L
                val range = "bytes=$offset-"
                // There are four variants: with or without the language prefix, and with or
                // without the Range header when the offset is 0.
                val call = when {
                    hasLanguage && offset > 0 -> service.getEpisodeWithLang(languagePrefix, id, token, range)
                    hasLanguage -> service.getEpisodeWithLang(languagePrefix, id, token)
                    offset > 0 -> service.getEpisode(id, token, range)
                    else -> service.getEpisode(id, token)
                }
                val response = call.execute()
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
                // 206 continues the temp file; a full answer starts it again.
                val start = if (response.code() == 206) offset else 0L
                // For example, offset 1000, a 206 answer and contentLength 9000 give a total of
                // 10000 with read starting at 1000. An unknown length (-1) with start 0 gives
                // total -1, so no progress is reported.
                val total = start + body.contentLength()
                var read = start
                // Starting at -1 makes the first written buffer always report a percentage.
                var percent = -1L
                body.byteStream().use { input ->
                    FileOutputStream(tmp, start > 0).use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            val n = input.read(buffer)
                            if (n == -1) break
                            output.write(buffer, 0, n)
                            read += n
                            // One report per percent keeps the list from redrawing for every buffer.
                            if (total > 0 && read * 100 / total != percent) {
                                percent = read * 100 / total
                                listener.onProgressUpdate(read, total, false, id)
                            }
                        }
                    }
                }
                // An unstored result throws into the catch below, so the listener gets onError
                // instead of onSuccess.
                StorageUtils.moveFileToOrigin(context, tmp, id)
                listener.onSuccess(File(StorageUtils.getPathToVideoItem(context, id) ?: throw IOException("$id not stored")), id)
            } catch (e: Exception) {
                Log.e(TAG, "download $id failed", e)
                // Every failure reaches both the listener and the ShowErrorEvent.
                listener.onError(id, e.message)
                postError()
            }
        }
    }

    private fun postError() {
        EventBus.getDefault().post(ShowErrorEvent(context.getString(R.string.server_error)))
    }

    companion object {
        private const val TAG = "VideoServiceManager"
        private const val BUFFER_SIZE = 16384
    }
}
