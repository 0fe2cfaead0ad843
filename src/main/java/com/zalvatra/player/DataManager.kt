/*
 * Keeps one shared record of video downloads and builds the episode list the player shows. The
 * first getInstance call runs init, which creates the VideoServiceManager, seeds the stored
 * episodes, fetches missing episode images and refreshes the remote objects. download adds a
 * StateHolder to mActiveTasks, starts the foreground WakeLockService and passes the id to the
 * service manager. The service manager reports back through downloadListener, which updates that
 * holder and calls updateStates to push it to each subscribed DownloadListener. The list queries
 * rebuild VideoItems from the stored episodes and the files on disk, and they reuse the live
 * holders of tracked tasks.
 */
package com.zalvatra.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.config.AppConfigHolder
import com.zalvatra.common.config.getAppConfig
import com.zalvatra.common.file.StateHolder
import com.zalvatra.common.utils.EpisodeUtils
import com.zalvatra.common.utils.StorageUtils
import com.zalvatra.player.api.ProgressListener
import com.zalvatra.player.api.VideoServiceManager
import com.zalvatra.player.network.WakeLockService
import com.zalvatra.player.philip.GameManager
import com.zalvatra.player.service.CrashlyticsLog
import com.zalvatra.player.ui.list.core.DownloadListener
import com.zalvatra.player.ui.list.core.model.VideoItem
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so the only instance is LazyHolder.INSTANCE. Its fields stay empty
 * until init has run with a context.
 */
class DataManager private constructor() {
    
    // Application context, set once on the first init() call.
    private var mApplicationContext: Context? = null

    companion object {
        private const val TAG = "DataManager"
        
        /**
         * Every call goes through init, but only the first one does any setup. Later calls return
         * the same instance and ignore the context they pass.
         */
        fun getInstance(context: Context): DataManager {
            return LazyHolder.INSTANCE.init(context)
        }

        /**
         * Episode images after this number are fetched by updateEpisodeImages; this and lower
         * numbers are never downloaded. Falls back to 97 before the app config is initialised.
         */
        val LATEST_ASSET_IMAGE: Int get() =
            if (AppConfigHolder.isInitialized)
                AppConfigHolder.config.latestAssetImage
            else 97
    }
    
    /**
     * This stays null until init runs. While it is null, download returns without tracking
     * anything.
     */
    private var videoServiceManager: VideoServiceManager? = null
    /**
     * Each subscriber gets onStateChange for every tracked task on each updateStates call.
     */
    private val mDownloadClients = CopyOnWriteArrayList<DownloadListener>()
    /**
     * Keyed by the id given to download. The holders are mutable and shared: the listener writes
     * into them, and getVideoList hands them out inside its VideoItems.
     */
    private val mActiveTasks = ConcurrentHashMap<String, StateHolder>()

    private fun init(context: Context): DataManager {
        // A non-null context marks the instance as set up, so the block below runs once.
        if (mApplicationContext == null) {
            // Get the application context from the given context.
            mApplicationContext = context.applicationContext
            val applicationContext = context.applicationContext
            
            // The endpoint falls back to "list-n.json" both before the config is initialised and
            // when the config has none. The language prefix is empty only before initialisation.
            val endpoint = if (AppConfigHolder.isInitialized) getAppConfig().apiObjectsEndpoint ?: "list-n.json" else "list-n.json"
            val languagePrefix = if (AppConfigHolder.isInitialized) getAppConfig().apiLanguagePrefix else ""
            Log.d(TAG, "DataManager init - AppConfigHolder.isInitialized: ${AppConfigHolder.isInitialized}")
            Log.d(TAG, "DataManager init - endpoint: $endpoint, languagePrefix: '$languagePrefix'")
            // The same downloadListener is passed to each download call, so all progress arrives
            // at one place.
            videoServiceManager = VideoServiceManager(applicationContext, downloadListener, endpoint, languagePrefix)
            
            // Episodes must be seeded before updateEpisodeImages reads them. On first init no task
            // is tracked yet, so updateStates notifies nobody.
            initializeEpisodesIfNeeded(applicationContext)
            // Caches whether an SD card is there, which the storage lookups and shouldStoreExternal read.
            StorageUtils.canStoreSDCard(applicationContext)
            updateStates()
            updateEpisodeImages()
            videoServiceManager?.updateObjects()
        }
        return this
    }
    
    private fun initializeEpisodesIfNeeded(context: Context) {
        val episodes = UserPreferences.getEpisodes(context)
        // Seeds only an empty store, so a stored list is never overwritten. The seed comes from
        // the bundled video_files array, parsed by EpisodeUtils.
        if (episodes.isEmpty()) {
            val videoFiles = context.resources.getStringArray(R.array.video_files).toList()
            UserPreferences.setEpisodes(context, EpisodeUtils.getEpisodes(videoFiles))
        }
    }
    
    private fun updateEpisodeImages() {
        mApplicationContext?.let { context ->
            val episodes = EpisodeUtils.getEpisodes(UserPreferences.getEpisodes(context))
            // Episode numbers after LATEST_ASSET_IMAGE, as the list shows them; the range is empty
            // when there are no more episodes than LATEST_ASSET_IMAGE, so nothing is fetched.
            for (i in LATEST_ASSET_IMAGE + 1..episodes.size) {
                if (!StorageUtils.isEpisodeImageFileExist(context, i.toString())) {
                    downloadEpisodeImage(i)
                }
            }
        }
    }
    
    private fun downloadEpisodeImage(i: Int) {
        // Use the safe call operator to call a method on a nullable property.
        videoServiceManager?.saveEpisodeImage(i)
    }

    private val downloadListener = object : ProgressListener {
        override fun onProgressUpdate(totalBytesRead: Long, length: Long, done: Boolean, videoId: String) {
            // Progress for an id that is not tracked changes nothing, but it still triggers a
            // broadcast. When done is true the holder is left as it is, and onSuccess sets the
            // final state.
            mActiveTasks[videoId]?.let {
                if (!done) {
                    it.state = StateHolder.STATE_DOWNLOADING
                    it.bytesDownloaded = totalBytesRead
                    it.bytesTotal = length
                }
            }
            updateStates()
        }

        override fun onSuccess(file: File, fileId: String) {
            Log.d(TAG, "Success: $fileId")
            CrashlyticsLog.getInstance().log("Success: $fileId")

            val fileLength = file.length()
            // The done report here only leads to another broadcast. The holder is marked
            // downloaded right after.
            onProgressUpdate(fileLength, fileLength, true, fileId)

            mActiveTasks[fileId]?.apply {
                state = StateHolder.STATE_DOWNLOADED
                bytesDownloaded = fileLength
                bytesTotal = fileLength
            }
            // Listeners see STATE_DOWNLOADED here. The remove call that follows drops the task
            // even when there are no subscribers, because updateListeners removes it only when
            // someone is listening.
            updateStates()
            remove(fileId)
            CrashlyticsLog.getInstance().logException("Success: $fileId")
        }

        override fun onError(videoId: String, errorMsg: String?) {
            errorMsg?.let { fireBaseLogError(it) }
            // A failed task is set back to STATE_DOWNLOAD with zero bytes and broadcast before it
            // is dropped, so subscribers see it as downloadable again.
            mActiveTasks[videoId]?.apply {
                state = StateHolder.STATE_DOWNLOAD
                bytesDownloaded = 0
                bytesTotal = 0
            }
            updateStates()
            remove(videoId)
            CrashlyticsLog.getInstance().logException(errorMsg)
        }
    }

    private fun fireBaseLogError(errorMsg: String) {
        CrashlyticsLog.getInstance().log("error: $errorMsg")
    }

    fun remove(fileId: String) {
        mActiveTasks.remove(fileId)
    }

    fun subscribeOnDownloadingEvents(downloadClient: DownloadListener) {
        mDownloadClients.add(downloadClient)
    }

    fun unSubscribeFromDownloadingEvents(downloadClient: DownloadListener) {
        mDownloadClients.remove(downloadClient)
    }

    fun updateStates() {
        // The ConcurrentHashMap key view tolerates updateListeners removing entries during the
        // loop. A key removed mid-loop may then read as null, which the let skips.
        for (filmFile in mActiveTasks.keys) {
            mActiveTasks[filmFile]?.let { updateListeners(filmFile, it) }
        }
    }

    private fun updateListeners(fileName: String, stateHolder: StateHolder) {
        // With no subscribers, downloaded tasks are also not removed here.
        if (mDownloadClients.isEmpty()) return

        for (i in 0 until mDownloadClients.size) {
            mDownloadClients[i]?.onStateChange(fileName, stateHolder)
        }
        // Removal comes after notification, so every subscriber sees the finished state once
        // before the task is forgotten.
        if (stateHolder.state == StateHolder.STATE_DOWNLOADED) {
            remove(fileName)
        }
    }

    fun download(id: String) {
        // For id "12", the tracked holder gets the file name "12.mp4".
        val fileName = "$id.mp4"
        Log.d(TAG, "download() called - id: $id, fileName: $fileName")
        CrashlyticsLog.getInstance().log("download video to $fileName")
        
        if (videoServiceManager == null) {
            Log.e(TAG, "ERROR: videoServiceManager is NULL!")
            return
        }
        
        // The task is registered as STATE_DOWNLOADING before the download starts, so that a fast answer
        // finds it, and only when the service manager exists.
        mActiveTasks[id] = StateHolder(fileName, StateHolder.STATE_DOWNLOADING)
        updateStates()
        // The wake-lock service starts before the transfer begins. It is skipped if there is no
        // context.
        mApplicationContext?.let { ContextCompat.startForegroundService(it, Intent(it, WakeLockService::class.java)) }
        Log.d(TAG, "Calling videoServiceManager.download()")
        videoServiceManager?.download(id, downloadListener)
    }

    /** The downloads still running (STATE_DOWNLOADING). */
    fun getActiveTasksCount(): Int = mActiveTasks.values.count { it.state == StateHolder.STATE_DOWNLOADING }
    
    fun getVideoServiceManager(): VideoServiceManager? {
        return videoServiceManager
    }

    fun getDownloadedVideoIds(): List<Int>? {
        // Returns null before init. Video 1 is always counted. For a list of 5, numbers 2 to 5 are
        // then checked for a stored MP4.
        val context = mApplicationContext ?: return null
        updateStates()
        val videoList = getVideoList().first
        val downloadedVideoIds = mutableListOf<Int>()
        downloadedVideoIds.add(1) // Add the first video by default
        for (i in 2..videoList.size()) {
            if (StorageUtils.isMP4FileExist(context, i.toString())) {
                downloadedVideoIds.add(i)
            }
        }
        return downloadedVideoIds
    }

    fun getDownloadedVideos(): ArrayList<VideoItem> {
        val context = mApplicationContext ?: return ArrayList()
        updateStates()
        val videoItems = ArrayList<VideoItem>()
        val videoList = getVideoList().first
        // Indexes 0 to 9 are added without checking for a file.
        videoItems.add(videoList[0])
        videoItems.add(videoList[1])
        videoItems.add(videoList[2])
        videoItems.add(videoList[3])
        videoItems.add(videoList[4])
        videoItems.add(videoList[5])
        videoItems.add(videoList[6])
        videoItems.add(videoList[7])
        videoItems.add(videoList[8])
        videoItems.add(videoList[9])

        // From index 10 on, an item is kept only if an MP4 exists for its number, which is index +
        // 1.
        for (i in 10 until videoList.size()) {
            if (StorageUtils.isMP4FileExist(context, videoList[i].number.toString())) {
                videoItems.add(videoList[i])
            }
        }
        return videoItems
    }

    fun getDownloadedVideoIds(startingFromFileId: Int): ArrayList<Int>? {
        val context = mApplicationContext ?: return null
        updateStates()
        val videoList = getVideoList().first
        // Returns null before init or when the start is past the list. With 20 videos, a start of
        // 21 gives null, and a start of 20 checks only number 20.
        val downloadedVideoIds = if (videoList.size() > startingFromFileId - 1) {
            val ids = ArrayList<Int>()
            for (i in startingFromFileId..videoList.size()) {
                if (StorageUtils.isMP4FileExist(context, i.toString())) {
                    ids.add(i)
                }
            }
            ids
        } else {
            null
        }
        return downloadedVideoIds
    }

    fun getVideoList(): Pair<SparseArray<VideoItem>, Map<String, Int>> {
        // Builds a fresh array and map on every call; before init it returns both empty. The map
        // goes from the episode number as a string to its array index.
        val context = mApplicationContext ?: return Pair(SparseArray(), emptyMap())
        updateStates()
        val videoItemArray = SparseArray<VideoItem>()
        val videoItemsMap = ConcurrentHashMap<String, Int>()
        
        val videoFiles = EpisodeUtils.getEpisodes(UserPreferences.getEpisodes(context))

        videoFiles.forEachIndexed { index, episode ->
            val videoNumber = index + 1
            // The tracked task is looked up by the file name GameManager gives for this index, not
            // by the episode number.
            val eleFileName = GameManager.getInstance(context).getVideoFileName(index)
            // Untracked items get a fresh holder in STATE_DOWNLOAD. A tracked holder is shared, so the
            // state changes below also apply to the live task.
            val stateHolder = mActiveTasks[eleFileName] ?: StateHolder(videoNumber.toString(), StateHolder.STATE_DOWNLOAD)

            // A stored MP4 or a non-empty path marks the item as downloaded (STATE_DOWNLOADED).
            if (StorageUtils.isMP4FileExist(context, videoNumber.toString())) {
                stateHolder.state = StateHolder.STATE_DOWNLOADED
            }

            val path = StorageUtils.getPathToVideoItem(context, videoNumber.toString())
            if (!TextUtils.isEmpty(path)) {
                stateHolder.state = StateHolder.STATE_DOWNLOADED
            }
            // Only the displayed episode is swapped; the number, holder and path stay at their
            // index. For example, index 0 shows videoFiles[6]. The swap needs more than six
            // entries.
            val displayEpisode = if (PlayerConfig.swapEpisodes1And7 && videoFiles.size > 6) {
                when (index) {
                    0 -> videoFiles[6]
                    6 -> videoFiles[0]
                    else -> episode
                }
            } else episode
            videoItemArray.put(index, VideoItem(videoNumber, displayEpisode, stateHolder, path))
            videoItemsMap[videoNumber.toString()] = index
        }

        return Pair(videoItemArray, videoItemsMap)
    }

    // Lazily created singleton holder; it keeps only the application context.
    object LazyHolder {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = DataManager()
    }
}
