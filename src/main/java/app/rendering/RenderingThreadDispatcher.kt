/*
 * Runs coroutines on the libGDX application thread by posting each block through
 * Gdx.app.postRunnable, and resumes delayed coroutines through a libGDX Timer task.
 */
package app.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Timer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlin.coroutines.CoroutineContext

abstract class RenderingThreadDispatcher : CoroutineDispatcher(), Delay {

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // Timer takes seconds, so the delay is divided by 1000; 1500 ms becomes 1.5 s.
        Timer.schedule(ResumeRunnable(continuation), timeMillis.toFloat() / 1000f)
    }

    override fun toString(): String = "KtxRenderingThreadDispatcher"

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        Gdx.app.postRunnable(block)
    }
}
