/*
 * Dialog built only through its Builder, which collects texts, two listeners and a cancelable flag
 * and passes itself to the private constructor. The constructor applies everything at once, so
 * changing the Builder after create does not affect that dialog. With confirm text set, the
 * two-button row is hidden and one button uses the right listener. Otherwise the left and right
 * buttons keep the layout's default text unless texts are given. Every button closes the dialog
 * before its listener runs.
 */
package com.cydalio.erp.cucc.erp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydalio.erp.cucc.erp.R;

/**
 * 通用对话框：标题、内容，左右两个按钮或一个确认按钮；点击按钮后对话框关闭并通知监听器
 */
public class ErpCommonDialog extends Dialog {

    /**
     * Receives the clicked dialog, which has already been dismissed.
     */
    public interface OnButtonClickListener {
        void onClick(ErpCommonDialog dialog);
    }

    private ErpCommonDialog(Builder builder) {
        super(builder.context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.erp_common_dialog);
        if (getWindow() != null) {
            // Transparent, so only what the layout itself draws is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(builder.cancelable);
        // One flag controls both back-press and outside-touch cancelling; when it is false, the
        // dialog can only close through a button.
        setCanceledOnTouchOutside(builder.cancelable);

        TextView titleView = findViewById(R.id.tv_dialog_title);
        // A null or empty title hides the title view. Content has no such check, and a null
        // content shows as empty text.
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
        }
        TextView messageView = findViewById(R.id.tv_dialog_message);
        messageView.setText(builder.content);

        TextView leftButton = findViewById(R.id.btn_dialog_left);
        TextView rightButton = findViewById(R.id.btn_dialog_right);
        TextView confirmButton = findViewById(R.id.btn_dialog_confirm);
        // Any non-null confirm text, even an empty one, selects the single-button layout; the left
        // listener is never called in that mode.
        if (builder.confirmText != null) {
            findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(builder.confirmText);
            bindButton(confirmButton, builder.rightListener);
        } else {
            if (builder.leftText != null) {
                leftButton.setText(builder.leftText);
            }
            if (builder.rightText != null) {
                rightButton.setText(builder.rightText);
            }
            bindButton(leftButton, builder.leftListener);
            bindButton(rightButton, builder.rightListener);
        }
    }

    private void bindButton(View button, OnButtonClickListener listener) {
        button.setOnClickListener(v -> {
            // Dismissed first, so the listener always sees a closed dialog, whatever it then does.
            dismiss();
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    /**
     * Fluent builder in which every setter returns the builder. Unset texts and listeners stay
     * null, which the constructor reads as keep the layout default, hide, or do nothing.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence leftText;
        private CharSequence rightText;
        private CharSequence confirmText;
        private OnButtonClickListener leftListener;
        private OnButtonClickListener rightListener;
        /**
         * Defaults to true, so a dialog can be cancelled unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setLeftButtonText(CharSequence text) {
            this.leftText = text;
            return this;
        }

        public Builder setRightButtonText(CharSequence text) {
            this.rightText = text;
            return this;
        }

        /**
         * 只显示一个确认按钮（点击后关闭，右按钮监听器若有也会收到）
         */
        public Builder setConfirmText(CharSequence text) {
            this.confirmText = text;
            return this;
        }

        public Builder setOnLeftBtnClickListener(OnButtonClickListener listener) {
            this.leftListener = listener;
            return this;
        }

        public Builder setOnRightBtnClickListener(OnButtonClickListener listener) {
            this.rightListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog from the current values, so one builder can create several
         * dialogs.
         */
        public ErpCommonDialog create() {
            return new ErpCommonDialog(this);
        }
    }
}
