// Stand-in for the NetEase UIKit: keeps the drag listeners of unread bubbles. The stand-in bubble
// (DropFake) is not draggable, so no drag is ever in progress and lists stay touchable.
package com.netease.nim.uikit.common.ui.drop;

import java.util.ArrayList;
import java.util.List;

public class DropManager {
    public interface IDropListener {
        void onDropBegin();

        void onDropEnd();
    }

    private static final DropManager instance = new DropManager();
    private IDropListener dropListener;
    private final List<DropCover.IDropCompletedListener> completedListeners = new ArrayList<>();

    public static DropManager getInstance() {
        return instance;
    }

    public void setDropListener(IDropListener listener) {
        dropListener = listener;
    }

    public boolean isTouchable() {
        return true;
    }

    public void addDropCompletedListener(DropCover.IDropCompletedListener listener) {
        if (listener != null && !completedListeners.contains(listener)) completedListeners.add(listener);
    }

    public void removeDropCompletedListener(DropCover.IDropCompletedListener listener) {
        completedListeners.remove(listener);
    }
}
