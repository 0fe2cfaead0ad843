/*
 * Decides where video and image files live: either the app's internal files dir or an app folder
 * on the second external files volume, where videos are stored AES/CTR-encrypted. A temp file from
 * getTmpMP4File is passed to moveFileToOrigin, which encrypts it to the SD folder or moves it into
 * internal storage, and getPathToVideoItem later looks in both places. canStoreSDCard must be
 * called before getPathToVideoItem or shouldStoreExternal can use the SD card, since both read the
 * flag it caches. moveAllExternal and moveAllExternalSync move existing internal files to the SD
 * folder.
 */
package com.zalvatra.common.utils

import android.app.ProgressDialog
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log

import com.zalvatra.common.R
import com.zalvatra.common.UserPreferences

import java.io.File
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object StorageUtils {
    /**
     * Cached result of the last canStoreSDCard call; it stays false until that call has run.
     */
    private var canStoreSD: Boolean = false
    private val TAG = "StorageUtils"
    /**
     * Free-space threshold in bytes, about 350 MB, used by isMemorySizeAvailableAndroid.
     */
    private const val MIN_REQUIRED_SPACE: Long = 350000000
    const val EXTENSION_MP4: String = ".mp4"
    const val EXTENSION_JPG: String = ".jpg"
    const val EXTENSION_PNG: String = ".png"
    /**
     * Suffix for temporary files, so "42" becomes "42.mp4_".
     */
    private const val _TMP = "_"
    private const val BUFFER_SIZE = 16384
    const val AES_TRANSFORMATION: String = "AES/CTR/NoPadding"
    const val AES_ALGORITHM: String = "AES"

    /**
     * The source file is deleted only after encryption succeeded; on failure the partial output is removed.
     */
    private fun encryptToNewFile(from: File, context: Context, to: File) {
        // Only IOException is caught here; the source is left in place whenever the copy loop or
        // close throws one.
        try {
            from.inputStream().use { inputStream ->
                val outputStream = to.outputStream()
                // close(), which use calls, runs the cipher's final step, so the output is incomplete until it returns.
                CipherOutputStream(outputStream, getLocalCipher(context)).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var read: Int
                    while (inputStream.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                }
            }
            Log.d(TAG, "encrypting file: ${from.absolutePath} to ${to.absolutePath}")
            // A failed delete is only logged, so the plain source can remain beside the encrypted
            // copy.
            from.delete().let { Log.d(TAG, "file: ${from.absolutePath} deleted $it") }
        } catch (e: IOException) {
            Log.e(TAG, e.message ?: "IOException during encryption")
            to.delete()
        }
    }

    private fun getExternalStorageDir(context: Context): File {
        val dirName = context.getString(R.string.external_dir)
        // Index 1 of the external files dirs is the second storage volume; mkdirs returns false
        // when the folder already exists, and its result is not checked.
        val file = File(context.getExternalFilesDirs(null)[1], dirName)
        file.mkdirs()
        return file
    }

    private fun getInternalStorageDir(context: Context): File = context.filesDir

    private fun getLocalCipher(context: Context): Cipher? {
        val keys = UserPreferences.getVideoKeys(context)
        // The first element of the pair is the AES key bytes and the second is the IV. CTR mode
        // needs no padding, so the encrypted file is the same length as the input.
        val secretKey: Key = SecretKeySpec(keys.first, AES_ALGORITHM)
        val ivParameterSpec = IvParameterSpec(keys.second)
        var outputCipher: Cipher? = null
        try {
            outputCipher = Cipher.getInstance(AES_TRANSFORMATION)
            outputCipher?.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, e.message ?: "NoSuchAlgorithmException")
        } catch (e: NoSuchPaddingException) {
            Log.e(TAG, e.message ?: "NoSuchPaddingException")
        } catch (e: InvalidAlgorithmParameterException) {
            Log.e(TAG, e.message ?: "InvalidAlgorithmParameterException")
        } catch (e: InvalidKeyException) {
            Log.e(TAG, e.message ?: "InvalidKeyException")
        }
        // Null when any of the four caught exceptions occurs.
        return outputCipher
    }

    private fun isExternalStorageMounted(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * copyTo does not overwrite by default and throws if the target exists, so callers check or
     * delete the target first. The source is deleted only after the copy has returned.
     */
    private fun moveToNewFile(from: File, to: File) {
        from.copyTo(to)
        val success = from.delete()
        Log.d(TAG, "file: ${from.absolutePath} deleted $success")
    }

    fun canStoreSDCard(context: Context): Boolean {
        // Needs a second external files dir that is not null, and stores the result in canStoreSD
        // for later calls.
        return (context.getExternalFilesDirs(null).size > 1 && context.getExternalFilesDirs(null)[1] != null)
                .also { canStoreSD = it }
    }

    fun deleteMP4File(context: Context, fileId: String) {
        val path = getPathToVideoItem(context, fileId)
        if (!path.isNullOrEmpty()) {
            File(path).delete()
        }
    }

    fun deleteTmpMP4File(context: Context, fileId: String) {
        getTmpMP4File(context, fileId).delete()
    }

    fun getFileImageItem(context: Context, name: String): File {
        return File(getInternalStorageDir(context), "$name${EXTENSION_JPG}")
    }

    fun getFileImageItemPng(context: Context, name: String): File {
        return File(getInternalStorageDir(context), "$name${EXTENSION_PNG}")
    }

    fun getPathToEpisodeImageItem(context: Context, name: String): String? {
        val file = getFileImageItem(context, name)
        return if (file.exists()) file.absolutePath else null
    }

    fun getPathToEpisodeImageItemPng(context: Context, name: String): String? {
        val file = getFileImageItemPng(context, name)
        return if (file.exists()) file.absolutePath else null
    }

    /**
     * Returns an empty string rather than null when there is no SD card or the file is missing. It
     * calls canStoreSDCard, so it also refreshes the cached flag.
     */
    fun getPathToObbItem(context: Context, name: String): String {
        if (!canStoreSDCard(context)) {
            return ""
        }
        val file = File(getExternalStorageDir(context), name)
        return if (file.exists()) {
            file.absolutePath
        } else {
            ""
        }
    }

    /**
     * Lookup order for name "abc": the SD folder's "abc" (only if canStoreSD is set), then
     * internal "abc", then internal "abc.mp4". This matches moveFileToOrigin, which stores
     * encrypted files with no extension and internal files with .mp4. Returns null if none of them
     * exist.
     */
    fun getPathToVideoItem(context: Context, name: String): String? {
        if (canStoreSD) {
            val file = File(getExternalStorageDir(context), name)
            if (file.exists()) {
                return file.absolutePath
            }
        }
        var file = File(getInternalStorageDir(context), name)
        if (file.exists()) {
            return file.absolutePath
        }
        file = File(getInternalStorageDir(context), "$name$EXTENSION_MP4")
        return if (file.exists()) file.absolutePath else null
    }

    fun getResId(resName: String, c: Class<*>): Int {
        return try {
            val idField = c.getDeclaredField(resName)
            // For a static field, such as a generated resource id, getInt ignores its object
            // argument. Returns -1 on any failure.
            idField.getInt(idField)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get resource ID for $resName", e)
            -1
        }
    }

    fun getTmpMP4File(context: Context, fileName: String): File {
        // The cache dir follows the same external/internal choice as moveFileToOrigin.
        return if (shouldStoreExternal(context)) {
            File(context.getExternalCacheDir(), "$fileName${EXTENSION_MP4}$_TMP")
        } else {
            File(context.getCacheDir(), "$fileName${EXTENSION_MP4}$_TMP")
        }
    }

    fun isEpisodeImageFileExist(context: Context, name: String): Boolean {
        return !TextUtils.isEmpty(getPathToEpisodeImageItem(context, name))
    }

    fun isEpisodeImageFileExistPng(context: Context, name: String): Boolean {
        return !TextUtils.isEmpty(getPathToEpisodeImageItemPng(context, name))
    }

    fun isMP4FileExist(context: Context, name: String): Boolean {
        return !TextUtils.isEmpty(getPathToVideoItem(context, name))
    }

    fun isMemorySizeAvailableAndroid(ctx: Context, isExternalMemory: Boolean): Boolean {
        if (isExternalMemory) {
            try {
                val stat = StatFs(getExternalStorageDir(ctx).absolutePath)
                val availBlocks = stat.availableBlocks.toLong()
                val blockSize = stat.blockSize
                // availBlocks is widened to Long before multiplying, so a large volume does not
                // overflow Int. For example, 100,000 blocks of 4096 bytes is 409,600,000 bytes,
                // which is above the threshold.
                val availSpace = availBlocks * blockSize
                // The space must be strictly greater than MIN_REQUIRED_SPACE; any exception while
                // reading the volume yields false.
                return availSpace > MIN_REQUIRED_SPACE
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check external storage", e)
                return false
            }
        } else {
            try {
                val stat = StatFs(Environment.getDataDirectory().path)
                val availBlocks = stat.availableBlocks.toLong()
                val blockSize = stat.blockSize
                val availSpace = availBlocks * blockSize
                return availSpace > MIN_REQUIRED_SPACE
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check internal storage", e)
                return false
            }
        }
    }

    /**
     * Runs on a new thread. Subdirectories and .jpg/.png files stay internal, .mp4 files are
     * encrypted to the SD folder, and other files are moved there, or deleted when a file of the
     * same name already exists there. The progress dialog is updated on the UI thread after each
     * entry.
     */
    fun moveAllExternal(context: Context, progress: ProgressDialog) {
        Thread {
            val start = System.currentTimeMillis()
            val storageDir = getInternalStorageDir(context)
            if (storageDir.exists()) {
                val files = storageDir.listFiles() ?: return@Thread
                for (i in files.indices) {
                    val file = files[i]
                    if (!file.isDirectory) {
                        if (file.absolutePath.endsWith(EXTENSION_MP4)) {
                            val externalStorageDir = getExternalStorageDir(context)
                            // replace removes every ".mp4" in the name, not only the suffix, so
                            // "ep1.mp4" becomes "ep1", the bare name that getPathToVideoItem looks
                            // for on the SD card.
                            val to = File(externalStorageDir, file.name.replace(EXTENSION_MP4, ""))
                            encryptToNewFile(file, context, to)
                            Log.d(TAG, "${file.name} encrypted")
                        } else if (!file.name.endsWith(EXTENSION_JPG) && !file.name.endsWith(EXTENSION_PNG)) {
                            val externalStorageDir = getExternalStorageDir(context)
                            val to = File(externalStorageDir, file.name)
                            if (!to.exists()) {
                                moveToNewFile(file, to)
                                Log.d(TAG, "${file.name} moved")
                            } else {
                                file.delete()
                                Log.d(TAG, "${file.name} deleted")
                            }
                        }
                    }
                    ThreadUtils.runOnUiThread {
                        val sString = context.getString(R.string.moving_sd_text)
                        // Passes the zero-based index i and the total entry count as format
                        // arguments to the resource string.
                        val formatedStr = String.format(sString, i, files.size)
                        progress.setMessage(formatedStr)
                    }
                }
            }
            Log.d(TAG, "Moving time: " + (System.currentTimeMillis() - start))
            progress.dismiss()
        }.start()
    }

    /**
     * Same migration as moveAllExternal, but it runs on the calling thread and shows no progress.
     */
    fun moveAllExternalSync(context: Context) {
        val start = System.currentTimeMillis()
        val storageDir = getInternalStorageDir(context)
        if (storageDir.exists()) {
            storageDir.listFiles()?.forEach { file ->
                if (!file.isDirectory) {
                    if (file.absolutePath.endsWith(EXTENSION_MP4)) {
                        val to = File(getExternalStorageDir(context), file.name.replace(EXTENSION_MP4, ""))
                        encryptToNewFile(file, context, to)
                        Log.d(TAG, "${file.name} encrypted")
                    } else if (!file.name.endsWith(EXTENSION_JPG) && !file.name.endsWith(EXTENSION_PNG)) {
                        val to = File(getExternalStorageDir(context), file.name)
                        if (!to.exists()) {
                            moveToNewFile(file, to)
                            Log.d(TAG, "${file.name} moved")
                        } else {
                            file.delete()
                            Log.d(TAG, "${file.name} deleted")
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Moving time: " + (System.currentTimeMillis() - start))
    }

    fun moveFileToOrigin(context: Context, tmp: File, fileId: String) {
        if (shouldStoreExternal(context)) {
            val dest = File("${getExternalStorageDir(context).absolutePath}/$fileId")
            // An existing destination is deleted first; if that delete fails, nothing happens and
            // tmp stays where it is.
            if (!dest.exists() || dest.exists() && dest.delete()) {
                // Encrypted under the bare fileId with no extension, which is the name
                // getPathToVideoItem checks on the SD card.
                encryptToNewFile(tmp, context, dest)
            }
        } else {
            // Internal copies stay unencrypted and get the .mp4 extension, for example fileId "42"
            // becomes "42.mp4".
            val dest = File("${getInternalStorageDir(context).absolutePath}/$fileId${EXTENSION_MP4}")
            if (!dest.exists() || dest.exists() && dest.delete()) {
                moveToNewFile(tmp, dest)
            }
        }
    }

    fun shouldStoreExternal(context: Context): Boolean {
        // Requires the cached SD flag, a mounted primary external storage state and the user's
        // external-storage preference all to be true.
        return canStoreSD && isExternalStorageMounted() && UserPreferences.storeExternal(context)
    }
}
