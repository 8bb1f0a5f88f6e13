/*
 * Creates a normal or advanced team through the SDK's TeamService. Both public methods feed
 * createTeam, which shows a progress dialog, sends the request with the name as its only field,
 * and handles the one asynchronous answer. Each of the three outcomes closes the dialog, logs,
 * shows a toast, then hands the outcome to the caller's callback when one was given; a normal team
 * may also open its chat on success.
 */
package com.cydalio.erp.cucc.im.team;

import android.content.Context;

import com.cydalio.erp.cucc.im.session.SessionHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 创建群组：显示进度框，提示结果，并把结果交给回调（可为 null）
 */
public class TeamCreateHelper {
    private static final String TAG = "TeamCreateHelper";

    /**
     * 创建普通群，openSession 为 true 时创建成功后打开群会话
     */
    public static void createNormalTeam(Context context, String name, List<String> memberAccounts, boolean openSession,
                                        RequestCallback<CreateTeamResult> callback) {
        createTeam(context, name, memberAccounts, TeamTypeEnum.Normal, openSession, callback);
    }

    /**
     * 创建高级群
     */
    public static void createAdvancedTeam(Context context, String name, List<String> memberAccounts,
                                          RequestCallback<CreateTeamResult> callback) {
        // Advanced teams never open a session here; a caller wanting one must start it from its
        // callback.
        createTeam(context, name, memberAccounts, TeamTypeEnum.Advanced, false, callback);
    }

    private static void createTeam(Context context, String name, List<String> memberAccounts, TeamTypeEnum type,
                                   boolean openSession, RequestCallback<CreateTeamResult> callback) {
        // Shown before the request, so every callback path below dismisses it first and it never
        // stays up after an answer.
        DialogMaker.showProgressDialog(context, null, "正在创建群组...", true, null);
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        // A null name is sent as an empty string rather than a null field value.
        fields.put(TeamFieldEnum.Name, name == null ? "" : name);
        NIMClient.getService(TeamService.class).createTeam(fields, type, "", memberAccounts)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        DialogMaker.dismissProgressDialog();
                        AbsNimLog.i(TAG, "createTeam success: " + result.getTeam());
                        ToastHelper.showToast(context, "创建群组成功");
                        // The session opens only when asked for and a team actually came back; the
                        // callback gets the result either way.
                        if (openSession && result.getTeam() != null) {
                            SessionHelper.startTeamSession(context, result.getTeam().getId());
                        }
                        // The callback is optional; with null, the toast is the only feedback.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        DialogMaker.dismissProgressDialog();
                        AbsNimLog.e(TAG, "createTeam failed: code--> " + code);
                        // The SDK's numeric failure code is shown to the user inside the toast.
                        ToastHelper.showToast(context, "创建群组失败: " + code);
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        AbsNimLog.e(TAG, "createTeam exception", exception);
                        ToastHelper.showToast(context, "创建群组失败");
                        if (callback != null) {
                            // Failures and exceptions reach the caller separately, so a refusal
                            // code can be told apart from a thrown error.
                            callback.onException(exception);
                        }
                    }
                });
    }
}
