// Stand-in for RxLife (com.rxjava.rxlife), which no registry here serves: results handed to the
// main thread, and the subscription disposed when the owner's lifecycle is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

public final class RxLife {

    private RxLife() {
    }

    public static <T> RxConverter<T> toMain(LifecycleOwner owner) {
        return new RxConverter<>(owner);
    }
}
