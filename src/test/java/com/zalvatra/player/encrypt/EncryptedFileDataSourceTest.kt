/*
 * Checks that EncryptedFileDataSourceFactory reads back the AES copy that StorageUtils writes for
 * the SD card. A 100-byte random file is encrypted through the private encryptToNewFile by
 * reflection. For each DataSpec, a fresh source opens the file with the stored video key and IV.
 * It reads in 7-byte chunks until end of input and must return exactly the matching plain slice.
 */
package com.zalvatra.player.encrypt

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import com.zalvatra.AppTest
import com.zalvatra.common.UserPreferences
import com.zalvatra.common.utils.StorageUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class EncryptedFileDataSourceTest : AppTest() {

    @Test
    fun readsStorageUtilsCopiesFromAnyPosition() {
        val context = RuntimeEnvironment.getApplication()
        // A fixed seed gives the same bytes on every run.
        val plain = Random(7).nextBytes(100)
        val from = File(context.filesDir, "7.mp4").apply { writeBytes(plain) }
        val encrypted = File(context.filesDir, "7")
        // The copy the app writes for the SD card (StorageUtils.encryptToNewFile).
        StorageUtils::class.java.getDeclaredMethod("encryptToNewFile", File::class.java, Context::class.java, File::class.java)
            .apply { isAccessible = true }.invoke(StorageUtils, from, context, encrypted)

        val (key, iv) = UserPreferences.getVideoKeys(context)
        val factory = EncryptedFileDataSourceFactory(Cipher.getInstance(StorageUtils.AES_TRANSFORMATION), SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // The cases are the whole file, an unset length from 37 (bytes 37 to 99), 20 bytes from
        // the AES block boundary at 16, and the last byte alone.
        for ((position, length) in listOf(0L to C.LENGTH_UNSET.toLong(), 37L to C.LENGTH_UNSET.toLong(), 16L to 20L, 99L to 1L)) {
            val source = factory.createDataSource()
            val spec = DataSpec.Builder().setUri(Uri.fromFile(encrypted)).setPosition(position).setLength(length).build()
            val expected = plain.copyOfRange(position.toInt(), if (length == C.LENGTH_UNSET.toLong()) plain.size else (position + length).toInt())
            // open must return the slice's length even when the spec leaves it unset, for example
            // 63 for position 37.
            assertEquals(expected.size.toLong(), source.open(spec))
            val out = ByteArrayOutputStream()
            // 7 does not divide the 16-byte block, so the reads cross block boundaries.
            val buffer = ByteArray(7)
            while (true) {
                val n = source.read(buffer, 0, buffer.size)
                if (n == C.RESULT_END_OF_INPUT) break
                out.write(buffer, 0, n)
            }
            source.close()
            assertArrayEquals("from $position", expected, out.toByteArray())
        }
    }
}
