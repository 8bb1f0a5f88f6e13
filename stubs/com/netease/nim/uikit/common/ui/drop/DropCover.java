// Stand-in for the NetEase UIKit: the drag-to-clear cover of unread bubbles (only its listener type is used).
package com.netease.nim.uikit.common.ui.drop;

public class DropCover {
    public interface IDropCompletedListener {
        void onCompleted(Object id, boolean explosive);
    }
}
