// Stand-in for the NetEase UIKit internals: the online state observable.
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;

public class NimUIKitImpl {
    private static final OnlineStateChangeObservable onlineStateObservable = new OnlineStateChangeObservable();

    public static boolean enableOnlineState() {
        return true;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateObservable;
    }
}
