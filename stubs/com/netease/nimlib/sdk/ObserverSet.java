// Stand-in for the NetEase IM SDK: a set of registered observers (also used by the UIKit observables).
package com.netease.nimlib.sdk;

import java.util.ArrayList;
import java.util.List;

public class ObserverSet<O> {
    private final List<O> observers = new ArrayList<>();

    public void registerObserver(O observer, boolean register) {
        if (observer == null) return;
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    /** A copy, so observers may unregister while being called. */
    public List<O> all() {
        return new ArrayList<>(observers);
    }

    public static <T> void notify(ObserverSet<Observer<T>> set, T event) {
        for (Observer<T> o : set.all()) o.onEvent(event);
    }
}
