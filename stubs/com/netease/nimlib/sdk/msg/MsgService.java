// Stand-in for the NetEase IM SDK: the local message store. Messages are kept in arrival order;
// each session has one RecentContact (last message, time, unread count).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.ObserverSet;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    private final Map<String, RecentContact> recents = new LinkedHashMap<>();
    private final List<IMMessage> messages = new ArrayList<>();

    private static String key(String id, SessionTypeEnum type) {
        return type + "/" + id;
    }

    private static boolean inSession(IMMessage m, String id, SessionTypeEnum type) {
        return m.getSessionType() == type && m.getSessionId().equals(id);
    }

    /** A message came in: store it, update its session's RecentContact and tell the observers. */
    public void onReceive(IMMessage message) {
        // An extra entry point with no SDK counterpart, since the SDK delivers incoming messages
        // itself; here it simulates one arriving. Each call adds one unread, whatever the
        // message's status or sender.
        messages.add(message);
        String key = key(message.getSessionId(), message.getSessionType());
        RecentContact recent = recents.get(key);
        if (recent == null) {
            recent = new RecentContact(message.getSessionId(), message.getSessionType());
            recents.put(key, recent);
        }
        recent.update(message);
        recent.setUnreadCount(recent.getUnreadCount() + 1);
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        ObserverSet.notify(observe.receive, new ArrayList<>(Collections.singletonList(message)));
        ObserverSet.notify(observe.recent, new ArrayList<>(Collections.singletonList(recent)));
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return NimFuture.success(list);
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage m : messages) {
            if (uuids.contains(m.getUuid())) result.add(m);
        }
        return result;
    }

    /** Up to limit messages of the anchor's session before (QUERY_OLD) or after it, nearest first unless asc. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        // The anchor is found by uuid alone. An anchor from createEmptyMessage has a new uuid, so
        // it is never found, and the walk starts at the newest end for QUERY_OLD or the oldest end
        // otherwise, with the anchor's time ignored; the SDK places such an anchor by its time.
        int at = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUuid().equals(anchor.getUuid())) at = i;
        }
        List<IMMessage> result = new ArrayList<>();
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        int i = at < 0 ? (old ? messages.size() : -1) : at;
        for (i += old ? -1 : 1; i >= 0 && i < messages.size() && result.size() < limit; i += old ? -1 : 1) {
            IMMessage m = messages.get(i);
            if (inSession(m, anchor.getSessionId(), anchor.getSessionType())) result.add(m);
        }
        if (asc == old) Collections.reverse(result);
        return NimFuture.success(result);
    }

    public RecentContact queryRecentContact(String contactId, SessionTypeEnum type) {
        return recents.get(key(contactId, type));
    }

    public void deleteRecentContact(RecentContact recent) {
        recents.remove(key(recent.getContactId(), recent.getSessionType()));
    }

    public void clearChattingHistory(String account, SessionTypeEnum type) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (inSession(messages.get(i), account, type)) messages.remove(i);
        }
    }

    public void updateRecent(RecentContact recent) {
        recents.put(key(recent.getContactId(), recent.getSessionType()), recent);
    }

    /** The stand-in server keeps no roaming copy besides the local store, so there is nothing to delete there. */
    public InvocationFuture<Void> deleteRoamingRecentContact(String contactId, SessionTypeEnum type) {
        return NimFuture.success(null);
    }

    /** The session was opened: its unread messages become read and its unread count 0. */
    public void clearUnreadCount(String account, SessionTypeEnum type) {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        for (IMMessage m : messages) {
            if (inSession(m, account, type) && m.getStatus() == MsgStatusEnum.unread) {
                m.setStatus(MsgStatusEnum.read);
                ObserverSet.notify(observe.status, m);
            }
        }
        RecentContact recent = recents.get(key(account, type));
        if (recent != null && recent.getUnreadCount() > 0) {
            recent.setUnreadCount(0);
            if (recent.getMsgStatus() == MsgStatusEnum.unread) recent.setMsgStatus(MsgStatusEnum.read);
            ObserverSet.notify(observe.recent, new ArrayList<>(Collections.singletonList(recent)));
        }
    }
}
