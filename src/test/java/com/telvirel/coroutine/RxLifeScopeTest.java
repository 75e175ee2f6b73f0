/*
 * Checks the order in which RxLifeScope.launch runs its start, block, finally and error callbacks
 * once the main looper is idled, and that a lifecycle-bound scope cancels a waiting block on its
 * event.
 */
package com.telvirel.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.DelayKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RxLifeScopeTest {

    @Test
    public void launchRunsStartBlockAndFinallyAndReportsErrors() {
        List<String> calls = new ArrayList<>();
        RxLifeScope scope = new RxLifeScope();
        // ArrayList.add gives true, so each ternary always yields the Unit that a Kotlin function
        // type must return; the block lambda takes the scope and a continuation.
        scope.launch(() -> calls.add("start") ? Unit.INSTANCE : null,
                (coroutineScope, continuation) -> calls.add("block") ? Unit.INSTANCE : null,
                () -> calls.add("finally") ? Unit.INSTANCE : null,
                error -> calls.add("error") ? Unit.INSTANCE : null);
        // Start is null here and the expected list has no start entry for this launch; the thrown
        // message reaches onError, which records "error:boom" ahead of "finally2".
        scope.launch(null, (coroutineScope, continuation) -> {
            throw new IllegalStateException("boom");
        }, () -> calls.add("finally2") ? Unit.INSTANCE : null, error -> calls.add("error:" + error.getMessage()) ? Unit.INSTANCE : null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("start", "block", "finally", "error:boom", "finally2"), calls);
    }

    @Test
    public void closesOnItsLifecycleEvent() {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        // From RESUMED, handleLifecycleEvent(ON_STOP) moves the registry down to CREATED, so
        // ON_STOP is really dispatched to the registry's observers.
        registry.setCurrentState(Lifecycle.State.RESUMED);
        List<String> calls = new ArrayList<>();
        RxLifeScope scope = new RxLifeScope(registry, Lifecycle.Event.ON_STOP);
        scope.launch(null, (coroutineScope, continuation) -> DelayKt.awaitCancellation(continuation),
                () -> calls.add("finally") ? Unit.INSTANCE : null, error -> calls.add("error") ? Unit.INSTANCE : null);
        // awaitCancellation suspends until cancelled, so idling alone leaves both finally and
        // onError unrun.
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ShadowLooper.idleMainLooper();
        // Closed: the waiting block is cancelled, its finally runs, and onError is skipped.
        assertEquals(Arrays.asList("finally"), calls);
    }
}
