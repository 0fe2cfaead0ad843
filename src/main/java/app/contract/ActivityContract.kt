/*
 * Abstract contract pairing intent creation for an input with parsing of its result; the
 * synchronous shortcut defaults to null.
 */
package app.contract

import android.content.Context
import android.content.Intent
import result.SynchronousResult

abstract class ActivityContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult? {
        return null
    }
}
