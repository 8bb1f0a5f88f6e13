// Stand-in for the NetEase IM SDK: observers of messages, sessions and custom notifications.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverSet;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgServiceObserve {
    final ObserverSet<Observer<List<IMMessage>>> receive = new ObserverSet<>();
    final ObserverSet<Observer<List<RecentContact>>> recent = new ObserverSet<>();
    final ObserverSet<Observer<IMMessage>> status = new ObserverSet<>();
    final ObserverSet<Observer<RecentContact>> recentDeleted = new ObserverSet<>();
    final ObserverSet<Observer<CustomNotification>> custom = new ObserverSet<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receive.registerObserver(observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recent.registerObserver(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        status.registerObserver(observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        recentDeleted.registerObserver(observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        custom.registerObserver(observer, register);
    }

    /**
     * An extra entry point with no SDK counterpart, where the server delivers custom
     * notifications. It hands the notification straight to the registered observers, as an
     * incoming one would be.
     */
    public void onCustomNotification(CustomNotification notification) {
        ObserverSet.notify(custom, notification);
    }
}
