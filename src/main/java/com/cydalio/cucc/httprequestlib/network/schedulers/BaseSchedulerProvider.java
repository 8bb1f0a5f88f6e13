/*
 * Lets code ask for computation, IO and UI schedulers and a threading transformer without tying it
 * to SchedulerProvider's fixed choices.
 */
package com.cydalio.cucc.httprequestlib.network.schedulers;

import androidx.annotation.NonNull;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

public interface BaseSchedulerProvider {

    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();

    @NonNull
    <T> ObservableTransformer<T, T> applySchedulers();
}
