package app.rendering

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

@Suppress("unused")
object MainThreadDispatcher : RenderingThreadDispatcher() {

    /**
     * Must be set before isDispatchNeeded runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainThread: Thread

    // No dispatch is needed when the scope already runs on this dispatcher and we are on the main thread.
    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return !(renderingScope.coroutineContext[ContinuationInterceptor] is RenderingThreadDispatcher
                && Thread.currentThread() == mainThread)
    }
}
