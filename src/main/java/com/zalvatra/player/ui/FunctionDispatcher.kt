/*
 * Wraps several unrelated one-argument operations in one function object, picking one by the
 * integer selector fixed at construction. Both target and argument are cast to the types the
 * chosen branch expects, so a target must always be paired with the selector meant for its type.
 */
package com.zalvatra.player.ui

import com.zalvatra.player.api.VideoServiceManager
import handlers.CallbackHandler
import handlers.ErrorCallback
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import service.ServiceCallback
import tracks.TrackLabelProvider

class FunctionDispatcher(
    val target: Any,
    val selector: Int
) : (Any?) -> Any? {
    /**
     * Always uses selector 4, so invoking completes the error callback with null.
     */
    constructor(target: ErrorCallback, handler: CallbackHandler) : this(target, 4)

    override fun invoke(p1: Any?): Any? = when (selector) {
        0 -> VideoPlayerViewModel.withPlaybackState(
            target as PlaybackState, p1 as VideoPlayerUiState
        )

        1 -> VideoPlayerViewModel.withRefPosition(target as Ref.IntRef, p1 as VideoPlayerUiState)
        2 -> TypeReference.a(target as TypeReference, p1 as KTypeProjection)
        3 -> VideoServiceManager.onTokenProviderReady(target as VideoServiceManager, p1 as ServiceCallback)
        4 -> {
            (target as ErrorCallback).complete(null)
            // Returns Unit so this branch still yields a non-null result.
            Unit
        }
        else -> {
            val trackLabelProvider = target as TrackLabelProvider
            val position = p1 as Int
            trackLabelProvider.names[position] + ": " + trackLabelProvider.elementAt(position).label()
        }
    }
}
