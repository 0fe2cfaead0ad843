/*
 * Builds many kinds of objects from one class, choosing what to build from the integer type passed
 * to the constructor. createForType maps that type to a new store, index, single-thread executor
 * or named component. Type 21 yields another instance of this class with type 20. Most other
 * interface methods do nothing or return fixed values, while onFailure logs sync errors. The
 * companion holds a shared instance slot and helpers that filter protocol lists and encode them
 * with length prefixes.
 */
package app.service

import android.support.v4.media.session.a_2
import app.oblanex.AssetPackIndex
import app.oblanex.AssetPackStore
import app.oblanex.AssetPackSync
import app.oblanex.AssetPackThreadFactory
import cache.DigestUpdater
import com.google.android.gms.internal.play_billing.zzjg
import com.google.android.gms.tasks.OnFailureListener
import function.Transform
import inject.Dependency
import integrity.AssetPackTransfer
import integrity.NamedComponent
import io.WriteBuffer
import net.jalvovia.Protocol
import pool.PoolFactory
import provider.InstanceProvider
import state.StateCallback
import state.StateSource
import transfer.Transfer
import java.security.MessageDigest
import java.util.ArrayList
import java.util.concurrent.Executors

class ServiceFactory
    (@JvmField val type: Int) : InstanceProvider, OnFailureListener, Transform, PoolFactory, Dependency, AssetPackTransfer,
    DigestUpdater,
    StateCallback {
    // The transfer argument is not stored; this constructor only fixes the type at 21.
    constructor(transfer: Transfer) : this(21) {

    }

    override fun onFailure(e: Exception) {
        AssetPackSync.logger.error(String.format("Could not sync active asset packs. %s", e))
    }

    // Creates the instance selected by the type.
    override fun createForType(): Any? {
        when (type) {
            21 -> return ServiceFactory(20)
            6 -> return AssetPackStore()
            7 -> return AssetPackIndex()
            // Types 10 and 9 both build a single-thread executor and differ only in the argument
            // given to the thread factory.
            10 -> {
                val customService = Executors.newSingleThreadExecutor(
                    AssetPackThreadFactory(
                        0
                    )
                )
                a_2.a(customService)
                return customService
            }

            9 -> {
                val customService = Executors.newSingleThreadExecutor(
                    AssetPackThreadFactory(
                        1
                    )
                )
                a_2.a(customService)
                return customService
            }
        }
        // Any type without a case ends here, including 20, so ServiceFactory(21) yields
        // ServiceFactory(20), and that object's own call gives this component.
        return NamedComponent("StandardIntegrity")
    }

    override fun isAvailable(transfer: StateSource): Boolean {
        return false
    }

    override fun updateDigest(
        bytes: ByteArray?,
        value: Any?,
        digest: MessageDigest?
    ) {
    }

    override fun create(): Any? {
        return ArrayList<Any>()
    }

    // Any value that is not a zzjg, null included, makes the cast throw.
    override fun apply(value: Any?): Any? {
        return (value as zzjg).zzQ()
    }

    override fun onStateChanged(transfer: StateSource, enabled: Boolean) {
    }

    private fun handle(value: Any?) {
    }


    companion object {
        /**
         * Volatile so that a value set on one thread is seen by reads on other threads.
         */
        @JvmField
        @Volatile
        var instance: ServiceFactory? = null

        @JvmStatic
        fun isDalvik(): Boolean {
            // Putting the constant first gives false, not an exception, when the property is
            // unset.
            return "Dalvik" == System.getProperty("java.vm.name")
        }

        // Names of the given protocols, without HTTP/1.0.
        @JvmStatic
        fun filterProtocols(protocols: List<Protocol>): ArrayList<String> {
            // Collects the kept protocols first, then maps them to their value strings in the same
            // order; an empty input yields an empty list.
            val result = ArrayList<Protocol>()
            for (protocol in protocols) {
                if (protocol != Protocol.HTTP_1_0) {
                    result.add(protocol)
                }
            }
            val strings = ArrayList<String>(result.size)
            for (protocol in result) {
                strings.add(protocol.value)
            }
            return strings
        }

        // Writes each protocol name preceded by its length.
        @JvmStatic
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            val buffer = WriteBuffer()
            for (protocol in filterProtocols(protocols)) {
                // The prefix is the name's character count, so a two-character name is written as
                // the byte 2 followed by its text.
                buffer.writeByte(protocol.length)
                buffer.writeText(protocol)
            }
            // Reading buffer.size bytes returns everything written, so an empty protocol list
            // gives an empty array.
            return buffer.readBytes(buffer.size)
        }
    }
}
