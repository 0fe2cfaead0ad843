/*
 * Mounts the main expansion OBB through StorageManager and turns paths inside it into URIs. The
 * single, lazily created instance picks the main file's path, falling back to a second location if
 * the first is not a regular file, and records the outcome in currentStateHolder. Mount results
 * arrive asynchronously in listeners that update obbState. getFileUri and mainUri read the live
 * mount directory, so they depend on the main file having finished mounting.
 */
package com.zalvatra.common.expansion

import android.content.Context
import android.net.Uri
import android.os.storage.OnObbStateChangeListener
import android.os.storage.StorageManager
import com.zalvatra.common.file.StateHolder
import com.zalvatra.common.utils.StorageUtils
import com.google.android.vending.expansion.downloader.Helpers
import java.io.File

class ZipManager private constructor(ctx: Context) {

    var mainExists = false
    private var patchExists = false
    private var mainPath: String
    private var patchPath: String
    private var obbState: ObbState
    var storageManager: StorageManager? = null
    var currentStateHolder: StateHolder

    val mainUri: Uri
        get() = Uri.parse(storageManager!!.getMountedObbPath(mainPath))

    init {
        // Only a seed: updatePathMain, run from init, always reassigns mainPath.
        this.mainPath = StorageUtils.getPathToObbItem(
                ctx, Helpers.getExpansionAPKFileName(ctx, true, MAIN_VERSION))!!
        this.patchPath = Helpers.generateSaveFileName(
                ctx, Helpers.getExpansionAPKFileName(ctx, false, PATCH_VERSION))

        obbState = ObbState.UNMOUNTED
        // Kept when the first candidate path in updatePathMain exists, since that branch leaves it
        // unchanged.
        currentStateHolder = StateHolder("0", 2)

        init(ctx)
    }

    enum class ObbState {
        UNMOUNTED,
        MAIN_MOUNTED,
        PATCH_MOUNTED;


    }

    private fun init(ctx: Context) {
        // Must run before mountObb, which dereferences the storageManager assigned here.
        updatePathMain(ctx)
        mountObb(mainPath)
    }

    fun updatePathMain(ctx: Context) {
        storageManager = ctx.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        mainPath = Helpers.generateSaveFileName(
                ctx, Helpers.getExpansionAPKFileName(ctx, true, MAIN_VERSION))
        val file = File(mainPath)
        mainExists = file.exists() && !file.isDirectory
        if (!mainExists) {
            // Example: nothing at the save-file path, so the StorageUtils path is checked; found
            // gives StateHolder("0", 1), missing gives ("0", 0).
            mainPath = StorageUtils.getPathToObbItem(
                    ctx, Helpers.getExpansionAPKFileName(ctx, true, MAIN_VERSION))!!
            val file2 = File(mainPath)
            mainExists = file2.exists() && !file2.isDirectory

            if (mainExists) {
                currentStateHolder = StateHolder("0", 1)
            } else {
                currentStateHolder = StateHolder("0", 0)
            }
        }
    }

    private fun mountObb(path: String) {
        // The result comes later through the listener, so obbState stays UNMOUNTED until the
        // callback fires.
        storageManager!!.mountObb(path, null, object : OnObbStateChangeListener() {
            override fun onObbStateChange(path: String, state: Int) {
                if (state == OnObbStateChangeListener.MOUNTED) {
                    // Any mounted path other than mainPath is recorded as the patch.
                    obbState =
                            if (path == mainPath) ObbState.MAIN_MOUNTED else ObbState.PATCH_MOUNTED
                } else if (state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
                    remountObb()
                } else {
                    obbState = ObbState.UNMOUNTED
                }
            }
        })
    }

    fun getFileUri(innerPath: String): Uri {
        val uri = buildUri(innerPath, mainPath)
        return uri
    }

    fun remountObb() {
        val pathToUnmount: String
        // With nothing recorded as mounted, the method returns without unmounting or remounting.
        when (obbState) {
            ZipManager.ObbState.MAIN_MOUNTED -> pathToUnmount = mainPath
            ZipManager.ObbState.PATCH_MOUNTED -> pathToUnmount = patchPath
            else -> return
        }

        // Unmount the currently mounted file, then mount the main file again
        storageManager!!.unmountObb(pathToUnmount, false, object : OnObbStateChangeListener() {
            // Runs whatever the unmount outcome, so the main file is always requested again.
            override fun onObbStateChange(path: String, state: Int) {
                obbState = ObbState.UNMOUNTED
                mountObb(mainPath)
            }
        })
    }

    private fun buildUri(innerPath: String, path: String): Uri {
        // Appends innerPath under the mount directory, e.g. "video/a.mp4" becomes
        // <mount>/video/a.mp4.
        return Uri.withAppendedPath(Uri.parse(storageManager!!.getMountedObbPath(path)), innerPath)
    }


    companion object {

        val MAIN_VERSION = 29
        val PATCH_VERSION = 1


        private var ourInstance: ZipManager? = null

        fun getInstance(ctx: Context): ZipManager {
            // Created on the first call only; later calls ignore ctx.
            if (ourInstance == null) {
                ourInstance = ZipManager(ctx)
            }
            return ourInstance!!
        }
    }
}
