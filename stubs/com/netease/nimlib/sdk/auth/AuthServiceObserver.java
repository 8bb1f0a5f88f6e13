// Stand-in for the NetEase IM SDK: online status observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverSet;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    final ObserverSet<Observer<StatusCode>> statusObservers = new ObserverSet<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        statusObservers.registerObserver(observer, register);
    }
}
