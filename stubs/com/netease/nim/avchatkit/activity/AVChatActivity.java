// Stand-in for the NetEase AV-chat kit call screen: no audio/video engine here; it shows which
// call was asked for and counts as a call in progress while open.
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.constant.AVChatExtras;

public class AVChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AVChatProfile.getInstance().setAVChatting(true);
        String account = getIntent().getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("AV chat" + (account == null ? "" : ": " + account));
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        AVChatProfile.getInstance().setAVChatting(false);
        super.onDestroy();
    }
}
