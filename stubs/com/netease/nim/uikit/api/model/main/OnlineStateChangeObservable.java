// Stand-in for the NetEase UIKit: observers of contacts' online states (the stand-in server sends none).
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.ObserverSet;

public class OnlineStateChangeObservable extends ObserverSet<OnlineStateChangeObserver> {
    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
        registerObserver(observer, register);
    }
}
