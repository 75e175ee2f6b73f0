// Stand-in for RxLife (com.rxjava.rxlife), which no registry here serves: an Observable whose
// subscription ends with the owner's lifecycle (ON_DESTROY).
package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LambdaObserver<T> observer = new LambdaObserver<>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        subscribe(observer);
        return observer;
    }

    public void subscribe(Observer<? super T> observer) {
        upstream.subscribe(new Observer<T>() {
            private Disposable disposable;
            private final LifecycleEventObserver lifeObserver = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dispose();
                }
            };

            private void dispose() {
                owner.getLifecycle().removeObserver(lifeObserver);
                if (disposable != null) disposable.dispose();
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                // The lifecycle observer is added on whatever thread subscribes, while RxLife
                // itself moves this step onto the main thread when called elsewhere, as
                // LifecycleRegistry rejects addObserver off the main thread.
                owner.getLifecycle().addObserver(lifeObserver);
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(@NonNull T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                owner.getLifecycle().removeObserver(lifeObserver);
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                owner.getLifecycle().removeObserver(lifeObserver);
                observer.onComplete();
            }
        });
    }
}
