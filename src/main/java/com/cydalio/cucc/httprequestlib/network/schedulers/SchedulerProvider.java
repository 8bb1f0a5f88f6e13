/*
 * Supplies RxJava's standard computation and IO pools and Android's main thread, plus a
 * transformer that runs upstream work on IO and delivers results on the main thread.
 */
package com.cydalio.cucc.httprequestlib.network.schedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider implements BaseSchedulerProvider{

    @Nullable
    public static SchedulerProvider INSTANCE;

    /**
     * Synchronized, so two first calls made at the same time still create only one instance.
     */
    public static synchronized SchedulerProvider getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @NonNull
    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @NonNull
    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @NonNull
    @Override
    public <T> ObservableTransformer<T, T> applySchedulers() {

        // subscribeOn picks the thread where the upstream subscription starts, and observeOn picks
        // the thread for everything downstream of this point.
        return (upstream) -> upstream.subscribeOn(io())
                .observeOn(ui());
    }
}
