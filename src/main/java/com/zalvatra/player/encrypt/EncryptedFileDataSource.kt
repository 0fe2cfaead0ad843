package com.zalvatra.player.encrypt

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import java.io.FileInputStream
import java.io.InputStream
import java.math.BigInteger
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reads a video file written with the given AES/CTR key and IV (see StorageUtils), decrypting as it
 * goes. Each open starts at the spec's position: the counter of the block holding that position is
 * the IV plus position / 16, and the bytes before it in that block are dropped.
 */
class EncryptedFileDataSource(
    private val cipher: Cipher,
    private val secretKeySpec: SecretKeySpec,
    private val ivParameterSpec: IvParameterSpec
) : BaseDataSource(false) {

    private var uri: Uri? = null
    private var input: InputStream? = null
    private var bytesRemaining = 0L
    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        transferInitializing(dataSpec)
        val file = FileInputStream(dataSpec.uri.path)
        val block = dataSpec.position / BLOCK_SIZE
        file.channel.position(block * BLOCK_SIZE)
        // A cipher of its own, so that sources of one factory never share counter state.
        val blockCipher = Cipher.getInstance(cipher.algorithm)
        blockCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(counter(block)))
        val stream = CipherInputStream(file, blockCipher)
        input = stream
        var skip = dataSpec.position - block * BLOCK_SIZE
        while (skip > 0 && stream.read() != -1) skip--
        bytesRemaining = if (dataSpec.length != C.LENGTH_UNSET.toLong()) dataSpec.length
        else file.channel.size() - dataSpec.position
        opened = true
        transferStarted(dataSpec)
        return bytesRemaining
    }

    /** The IV as a 128-bit big-endian number plus the block index, modulo 2^128. */
    private fun counter(block: Long): ByteArray {
        val value = BigInteger(1, ivParameterSpec.iv).add(BigInteger.valueOf(block)).toByteArray()
        val bytes = ByteArray(BLOCK_SIZE.toInt())
        val n = minOf(value.size, bytes.size)
        System.arraycopy(value, value.size - n, bytes, bytes.size - n, n)
        return bytes
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        val read = input!!.read(buffer, offset, minOf(length.toLong(), bytesRemaining).toInt())
        if (read == -1) return C.RESULT_END_OF_INPUT
        bytesRemaining -= read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
        try {
            input?.close()
        } finally {
            input = null
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }

    companion object {
        private const val BLOCK_SIZE = 16L
    }
}
