/*
 * Runs coroutines on the main dispatcher in a scope that is cancelled by close() or, with the
 * secondary constructor, automatically when a chosen lifecycle event arrives. launch wraps each
 * block with optional start, error and finally callbacks, and the SupervisorJob keeps one failing
 * launch from cancelling the others.
 */
package com.telvirel.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RxLifeScope() : Closeable {


    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)


    override fun close() {
        scope.cancel()
    }

    constructor(
        lifecycle: Lifecycle, lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
    ) : this() {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (lifeEvent == event) {
                    // Cancelling here stops every coroutine still running; the observer then
                    // removes itself so later events cannot close again.
                    close()
                    lifecycle.removeObserver(this)
                }
            }
        })
    }

    fun launch(
        onStart: (() -> Unit)?,
        block: suspend CoroutineScope.() -> Unit,
        onFinally: (() -> Unit)?,
        onError: ((Throwable) -> Unit)?,
    ) {
        scope.launch {
            try {
                coroutineScope {
                    onStart?.invoke()
                    block()
                }
            } catch (throwable: Throwable) {
                // Once the coroutine is no longer active, for example after close() cancelled it,
                // onError is skipped and the exception is only printed.
                if (null != onError && isActive) {
                    try {
                        onError(throwable)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    throwable.printStackTrace()
                }
            } finally {
                // Runs whether block succeeded, failed or was cancelled.
                onFinally?.invoke()
            }
        }
    }
}
