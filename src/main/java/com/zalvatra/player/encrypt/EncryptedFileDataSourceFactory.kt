/*
 * Supplies Media3 with EncryptedFileDataSource instances for playback. Each call passes along the
 * same Cipher, key and IV objects this factory was constructed with.
 */
package com.zalvatra.player.encrypt

import androidx.media3.datasource.DataSource
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedFileDataSourceFactory constructor(private val cipher: Cipher, private val secretKeySpec: SecretKeySpec, private val ivParameterSpec: IvParameterSpec) :
    DataSource.Factory {
    override fun createDataSource(): EncryptedFileDataSource {
        return EncryptedFileDataSource(cipher, secretKeySpec, ivParameterSpec)
    }
}
