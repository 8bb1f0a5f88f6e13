/*
 * Serves the permission library's rationale step with an ErpCommonDialog whose message lists the
 * requested permissions as readable names, one per line. The dialog's two buttons hand the
 * decision back through the RequestExecutor.
 */
package com.cydalio.erp.cucc.erp.permission;

import android.content.Context;
import android.text.TextUtils;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.widget.dialog.ErpCommonDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * 再次申请权限前的说明框：列出所需权限，继续则重新申请，取消则结束本次申请
 */
public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        // All names are joined with newlines into the single format argument, so two permissions
        // give two lines.
        String message = context.getString(R.string.permission_rationale_message,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        ErpCommonDialog.Builder builder = new ErpCommonDialog.Builder(context);
        // Back press and outside taps are disabled, so the request ends only through
        // executor.cancel or executor.execute.
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setContent(message);
        builder.setLeftButtonText("取消");
        builder.setOnLeftBtnClickListener(dialog -> executor.cancel());
        builder.setRightButtonText("继续");
        builder.setOnRightBtnClickListener(dialog -> executor.execute());
        builder.create().show();
    }
}
