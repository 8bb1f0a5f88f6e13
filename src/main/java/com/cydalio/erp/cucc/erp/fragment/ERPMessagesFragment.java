package com.cydalio.erp.cucc.erp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext.RowsBean;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.ERPCommonUtil;
import com.cydalio.erp.cucc.erp.ERPMessageCallback;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.cucc.erp.adapter.ERPMessageListAdapter;
import com.cydalio.erp.cucc.erp.entity.ERPMessage;
import com.cydalio.erp.cucc.erp.entity.ErpCustomNotificationContent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.badger.Badger;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.drop.DropCover;
import com.netease.nim.uikit.common.ui.drop.DropFake;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ERPMessagesFragment extends BaseFragment {
	public boolean showTopBar = false;

	public OnErpMessageFragmentEventListener listener;
	public LinearLayout topBarLayout;
	public FrameLayout backButton;
	public LinearLayout remindBar;
	public View bottomLine;
	public TextView remindTipText;

	public int listDisplayType = 80;
	public boolean loading = false;
	public RefreshLayout refreshLayout;

	public RecyclerView recyclerView;

	// messages with the lowest tag bit set come first, then the newest first
	public static Comparator<ERPMessage> MESSAGE_COMPARATOR = (o1, o2) -> {
		long flag1 = o1.getTag() & 1L;
		long flag2 = o2.getTag() & 1L;
		if (flag1 != flag2) {
			return flag1 > flag2 ? -1 : 1;
		} else {
			long time1 = o1.getTime();
			long time2 = o2.getTime();
			return time1 == time2 ? 0 : (time1 > time2 ? -1 : 1);
		}
	};
	public Handler handler;
	public ArrayList<ERPMessage> allMessages;
	public Context context;

	public List<RecentContact> pendingRecentContacts;
	public List<ERPMessage> displayedMessages;

	public View netBrokenView;
	public View emptyView;
	public ERPMessageListAdapter messageAdapter;

	public ERPMessageCallback messageCallback;

	public DropFake unreadNumberTip;

	public SparseIntArray pageCounts = new SparseIntArray();
	public String remindMessageId= "";
	public int pageIndexRequest;
	public List<ERPMessage> todoMessages;
	public List<ERPMessage> ccMessages;
	public List<ERPMessage> remindMessages;

	public SimpleClickListener<ERPMessageListAdapter> itemClickListener = new SimpleClickListener<ERPMessageListAdapter>() {
		@Override
		public void onItemClick(ERPMessageListAdapter adapter, View view, int position) {
			if (messageCallback != null) {
				ERPMessage message = adapter.getItem(position);
				messageCallback.onItemClick(message);
			}
		}

		@Override
		public void onItemLongClick(ERPMessageListAdapter adapter, View view, int position) {
			showItemDialog(adapter.getItem(position), position);
		}

		@Override
		public void onItemChildClick(ERPMessageListAdapter adapter, View view, int position) {

		}

		@Override
		public void onItemChildLongClick(ERPMessageListAdapter adapter, View view, int position) {

		}
	};

	public OnlineStateChangeObserver onlineStateObserver =
			states -> notifyDataSetChanged();

	public ERPMessagesFragment() {
	}

	public ERPMessagesFragment(Bundle extras) {
		super(extras);
	}

	/**
	 * ***************************** 系统事件监听 ********************************
	 */

	// kick out
	private Observer<StatusCode> userStatusObserver = code -> {
		if (code.wontAutoLogin()) {
			handleKickout(code);
		} else {
			netBrokenView.setVisibility(code == StatusCode.NET_BROKEN ? View.VISIBLE : View.GONE);
			if (code == StatusCode.NET_BROKEN || code == StatusCode.UNLOGIN || code == StatusCode.CONNECTING) {

			} else if (code == StatusCode.LOGINING) {

			} else {
			}
		}
	};

	public final void handleKickout(StatusCode code) {
		if (code == StatusCode.PWD_ERROR) {
			AbsNimLog.e("Auth", "user password error");
			ToastHelper.showToast(getActivity(), "账号或密码错误");
		} else {
			AbsNimLog.i("Auth", "Kicked!");
		}
		handleLogout();
	}

	public final void handleLogout() {
		if (listener != null) {
			listener.onLogout();
		}
	}

	/**
	 * 注册/注销同步监听
	 */


	public final void registerUserInfoObserver() {
		if (userInfoObserver == null) {
			userInfoObserver = accounts -> refreshMessages(false);
		}
		NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
	}

	public final void unregisterUserInfoObserver() {
		if (userInfoObserver != null) {
			NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
		}
	}

	public final void findViews() {
		Bundle args = getArguments();
		if (args != null) {
			showTopBar = args.getBoolean("SHOW_TOP_BAR", false);
		}
		if (showTopBar) {
			topBarLayout = findView(R.id.top_bar_layout);
			topBarLayout.setVisibility(View.VISIBLE);
			backButton = findView(R.id.back_button_container);
			backButton.setOnClickListener(v -> onBackPressed());
		}
		remindBar = findView(R.id.remind_bottom_tip_bar);
		bottomLine = findView(R.id.bottom_line);
		remindTipText = findView(R.id.remind_tip_text);
		remindBar.setOnClickListener(v -> getMainActivity().showRemindMessageFragment());
		unreadNumberTip = findView(R.id.unread_number_tip);
		recyclerView = findView(R.id.recycler_view);
		emptyView = findView(R.id.emptyBg);
		netBrokenView = findView(R.id.net_broken_bar_container);

		refreshLayout = findView(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new ClassicsHeader(context));
		refreshLayout.setRefreshFooter(new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.MatchLayout).setDrawableArrowSize(0));
		refreshLayout.setOnRefreshListener(refreshLayout -> changeListDisplayType(listDisplayType, 0));
		refreshLayout.setOnLoadMoreListener(refreshLayout -> changeListDisplayType(listDisplayType, 1));
	}

	public final void initCallBack() {
		if (messageCallback != null) return;
		messageCallback = new ERPMessageCallback() {
			@Override
			public void onUnreadCountChange(int unreadCount) {
				if (listener != null) {
					listener.onUnreadCountChanged(unreadCount);
				}
			}

			@Override
			public String getDigestOfTipMsg(ERPMessage recent) {

				return null;
			}

			@Override
			public String getDigestOfAttachment(ERPMessage message, MsgAttachment attachment) {
				return null;
			}

			@Override
			public void onERPMessagesLoaded() {

			}

			@Override
			public void onItemClick(ERPMessage item) {
				if (item == null) {
					return;
				}
				// 点击事件处理
				if (item.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
					ToastHelper.showToast(getActivity(), getString(R.string.super_team_impl_by_self));
				} else if (item.getSessionType() == SessionTypeEnum.Team) {
					NimUIKit.startTeamSession(getActivity(), item.getId());
				} else if (item.getSessionType() == SessionTypeEnum.P2P) {
					NimUIKit.startP2PSession(getActivity(), item.getId());
				} else {
					if (item.getMessage() instanceof CustomNotificationResultDataContext.RowsBean) {
						CustomNotificationResultDataContext.RowsBean bean = (RowsBean) item.getMessage();
						if (bean == null) return;
						if (listener != null) {
							listener.onCustomNotificationClick(bean);
							String messageId = bean.getId();
							if (TextUtils.isEmpty(messageId)) {
								AbsNimLog.e(TAG, "onCustomNotificationClick: messageId is empty!!!" + bean);
								return;
							}
							Disposable subscribe = requestManager
									.getJsonRequest()
									.messageRead(userInfo.getAccessToken(), messageId)
									.compose(ResponseTransformer.handleResult())
									.compose(SchedulerProvider.getInstance().applySchedulers())
									.subscribe(s -> {
										AbsNimLog.i(TAG, "onCustomNotificationClick: unread msg result--> " + s);
										if ("操作成功".equals(s)) {
											bean.setIs_read(true);
											notifyDataSetChanged();
										}
									}, new HttpHelper.HttpErrorConsumer(s -> AbsNimLog.e(TAG, "onCustomNotificationClick: " + s)));
							disposables.add(subscribe);
							listener.cancelNotification(bean);
						}

					}

				}
			}
		};
	}

	public final void initMessageList() {
		allMessages = new ArrayList<>();
		remindMessages = new ArrayList<>();
		todoMessages = new ArrayList<>();
		ccMessages = new ArrayList<>();

		displayedMessages = new ArrayList<>();
		pendingMessagesMap = new HashMap<>(3);
		messageAdapter = new ERPMessageListAdapter(recyclerView, displayedMessages);

		initCallBack();
		messageAdapter.setCallback(messageCallback);
		recyclerView.setAdapter(messageAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addOnItemTouchListener(itemClickListener);

		DropManager.getInstance().setDropListener(new DropManager.IDropListener() {
			@Override
			public void onDropBegin() {
				AbsNimLog.i(TAG, "onDropBegin: ");
				itemClickListener.setShouldDetectGesture(false);
			}

			@Override
			public void onDropEnd() {
				AbsNimLog.i(TAG, "onDropEnd: ");
				itemClickListener.setShouldDetectGesture(true);
			}
		});
	}

	@Override
	public void initView() {
		handler = new Handler();
		findViews();
		initMessageList();
		requestMessages(true);
		registerObservers(true);
		registerDropCompletedListener(true);
		registerOnlineStateChangeListener(true);
	}

	@Override
	public int getStatusBarViewId() {
		return R.id.top_bar_layout;
	}

	@Override
	public int getLayoutId() {
		return R.layout.message_main_fragment;
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {

	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.context = context;
		try {
			listener = (OnErpMessageFragmentEventListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnErpMessageFragmentEventListener");
		}
	}

	@Override
	public boolean onBackPressed() {
		AbsNimLog.i(TAG, "onBackPressed: ");
		if (showTopBar) {
			activity.removeFragment(this);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		registerObservers(false);
		registerDropCompletedListener(false);
		registerOnlineStateChangeListener(false);

		DropManager.getInstance().setDropListener(null);
		if (disposables.size() > 0) {
			if (!disposables.isDisposed()) disposables.dispose();
		}
		listener = null;
		super.onDestroy();
	}


	public void refreshMessageList() {
		changeListDisplayType(listDisplayType, 0);
	}

	public final void refreshMessages(boolean unreadChanged) {
		sortMessages(displayedMessages);

		AbsNimLog.i(TAG, "refreshMessages: mCurrentMessagesDisplayed--> " + displayedMessages);
		notifyDataSetChanged();

		if (unreadChanged) {
			int totalUnreadCount = 0;
			for (ERPMessage erpMessage : displayedMessages) {
				Object msg = erpMessage.getMessage();
				if (msg instanceof RecentContact) {
					totalUnreadCount += ((RecentContact) msg).getUnreadCount();
				} else if (msg instanceof RowsBean) {
					RowsBean rowsBean = (RowsBean) msg;
					if (!rowsBean.isIs_read()) {
						if (listener != null && remindMessageId.equals(rowsBean.getId())) {
							listener.makeNotification(rowsBean);
						}
						totalUnreadCount++;
					}
				}
			}
			if (messageCallback != null) {
				messageCallback.onUnreadCountChange(totalUnreadCount);
			}
			Badger.updateBadgerCount(totalUnreadCount);
		}
	}

	public final void sortMessages(List<ERPMessage> list) {
		if (list.size() == 0) {
			return;
		}
		Collections.sort(list, MESSAGE_COMPARATOR);
	}

	public final void notifyDataSetChanged() {
		messageAdapter.setNewData(displayedMessages);
		bottomLine.setVisibility(displayedMessages.isEmpty() ? View.GONE : View.VISIBLE);
		boolean emptyBg = displayedMessages.isEmpty() && loading && remindBar.getVisibility() != View.VISIBLE;
		emptyView.setVisibility(emptyBg ? View.VISIBLE : View.GONE);
	}

	public final void loadRemindTips() {
		Disposable subscribe = requestManager.getJsonRequest()
				.getPage(ErpUserInfoTemp.getInstance().getAccessToken()
						, 99, "", 0, 0, 1, 20, false)
				.compose(ResponseTransformer.handleResult())
				.compose(SchedulerProvider.getInstance().applySchedulers())
				.subscribe(s -> {
					if (s == null) {
						AbsNimLog.e(TAG, "handleRemindMsgTipBar: data from server is null");
						return;
					}
					List<RowsBean> rowsBeans = s.getRows();
					if (rowsBeans == null) {
						rowsBeans = new ArrayList<>();
						AbsNimLog.e(TAG, "handleRemindMsgTipBar: RowsBeans From server is null");
					}
					int totalUnreadCount = 0;
					for (RowsBean rowsBean : rowsBeans) {
						if (!rowsBean.isIs_read()) {
							totalUnreadCount++;
							if (remindMessageId.equals(rowsBean.getId())) {
								if (listener != null) {
									listener.makeNotification(rowsBean);
								}
							}
						}
					}
					AbsNimLog.i(TAG, "handleRemindMsgTipBar: totalUnreadCount--> " + totalUnreadCount);
					if (totalUnreadCount > 0) {
						unreadNumberTip.setVisibility(View.VISIBLE);
						unreadNumberTip.setText(totalUnreadCount <= 99 ? "" + totalUnreadCount : "+99");
						remindTipText.setText("您有新的提醒消息，请及时查看！");
					} else if (totalUnreadCount == 0) {
						unreadNumberTip.setText("");
						unreadNumberTip.setVisibility(View.GONE);
						remindTipText.setText("暂无新的消息");
					}
				}, new HttpHelper.HttpErrorConsumer(s -> ToastHelper.showToastLong(activity, s)));
		disposables.add(subscribe);
	}

	/**
	 * ******************************** misc ********************************
	 */

	public UserInfoObserver userInfoObserver;

	public Map<String, ERPMessage> pendingMessagesMap;

	public final void setMessages(List<ERPMessage> messages) {
		mergeMessages(messages, allMessages);
		// Sessions are shown only in the all and communication lists
		if (listDisplayType == 80 || listDisplayType == 4) {
			mergeMessages(messages, displayedMessages);
		}
		aitMessagesBySession.clear();
		refreshMessages(true);
	}

	public Map<String, Set<IMMessage>> aitMessagesBySession = new HashMap<>();

	// collects the @-mention messages of each session
	public Observer<List<IMMessage>> imMessageObserver = imMessages -> {
		AbsNimLog.i(TAG, ": imMessages--> " + imMessages);
		if (imMessages == null) {
			return;
		}
		for (IMMessage msg : imMessages) {
			if (!TeamMemberAitHelper.isAitMessage(msg)) {
				continue;
			}

			Set<IMMessage> set = aitMessagesBySession.get(msg.getSessionId());
			if (set == null) {
				set = new HashSet<>();
				aitMessagesBySession.put(msg.getSessionId(), set);
			}
			set.add(msg);
		}
	};

	/**
	 * ********************** 收消息，处理状态变化 ************************
	 */

	public Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> recentContacts) {
			AbsNimLog.i(TAG, "onEvent: recentContacts--> " + recentContacts);
			if (!DropManager.getInstance().isTouchable()) {
				// 如果正在拖拽，缓存这些临时会话
				for (RecentContact r : recentContacts) {
					pendingMessagesMap.put(r.getContactId(), toErpMessage(r));
				}
				return;
			}
			List<ERPMessage> erpMessages = toErpMessages(recentContacts);
			setMessages(erpMessages);
		}
	};

	public final void updateOfflineContactAited(RecentContact recentContact) {
		if (recentContact == null || recentContact.getSessionType() != SessionTypeEnum.Team
				|| recentContact.getUnreadCount() <= 0) {
			return;
		}
		List<String> uuids = new ArrayList<>(1);
		uuids.add(recentContact.getRecentMessageId());
		List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
		if (messages == null || messages.size() < 1) {
			return;
		}
		final IMMessage anchor = messages.get(0);
		NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD,
				recentContact.getUnreadCount() - 1, false)
				.setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
					@Override
					public void onResult(int code, List<IMMessage> messages, Throwable exception) {
						if (code != ResponseCode.RES_SUCCESS || messages == null) {
							return;
						}
						messages.add(0, anchor);
						Set<IMMessage> cachedMsgs = null;
						for (IMMessage msg : messages) {
							if (TeamMemberAitHelper.isAitMessage(msg)) {
								if (cachedMsgs == null) {
									cachedMsgs = new HashSet<>();
								}
								cachedMsgs.add(msg);
							}
						}
						if (cachedMsgs != null) {
							TeamMemberAitHelper.setRecentContactAited(recentContact, cachedMsgs);

							if (allMessages != null && !allMessages.isEmpty()) {
								for (ERPMessage item : allMessages) {
									if (TextUtils.equals(item.getId(), recentContact.getContactId())
											&& item.getSessionType() == recentContact.getSessionType()) {
										item.setMessage(recentContact);
										break;
									}
								}
							}
							for (ERPMessage item : displayedMessages) {
								if (TextUtils.equals(item.getId(), recentContact.getContactId())
										&& item.getSessionType() == recentContact.getSessionType()) {
									item.setMessage(recentContact);
									break;
								}
							}
							notifyDataSetChanged();
						}

					}
				});


	}


	public DropCover.IDropCompletedListener dropCompletedListener = new DropCover.IDropCompletedListener() {
		@Override
		public void onCompleted(Object id, boolean explosive) {
			AbsNimLog.i(TAG, "onCompleted: id--> " + id);
			if (pendingMessagesMap == null || pendingMessagesMap.isEmpty()) {
				return;
			}

			if (explosive) { // 拖拽爆炸效果消除
				if (id instanceof ERPMessage) {
					ERPMessage erpMessage = (ERPMessage) id;
					pendingMessagesMap.remove(erpMessage.getId());
				} else if (id instanceof String) {
					if (((String) id).contentEquals("0")) {
						pendingMessagesMap.clear();
					}
				}
			}

			if (!pendingMessagesMap.isEmpty()) {
				List<ERPMessage> erpMessages = new ArrayList<>(pendingMessagesMap.size());
				erpMessages.addAll(pendingMessagesMap.values());
				pendingMessagesMap.clear();
				setMessages(erpMessages);
			}
		}
	};

	//消息状态变化
	public Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage message) {
			AbsNimLog.i(TAG, "onEvent: message--> " + message);
			String uuidOfMsgStatusChanged = message.getUuid();
			for (ERPMessage item : allMessages) {
				if (TextUtils.equals(uuidOfMsgStatusChanged, item.getRecentMessageId())) {
					((RecentContact) item.getMessage()).setMsgStatus(message.getStatus());
					break;
				}
			}
			for (int i = 0; i < displayedMessages.size(); i++) {
				ERPMessage erpMessage = displayedMessages.get(i);
				if (TextUtils.equals(uuidOfMsgStatusChanged, erpMessage.getRecentMessageId())) {
					((RecentContact) erpMessage.getMessage()).setMsgStatus(message.getStatus());
					messageAdapter.notifyItemChanged(i);
					break;
				}
			}
		}
	};

	public Observer<RecentContact> recentContactDeletedObserver = new Observer<RecentContact>() {
		@Override
		public void onEvent(RecentContact recentContact) {
			AbsNimLog.i(TAG, "onEvent: " + recentContact);
			if (recentContact != null) {
				for (ERPMessage item : allMessages) {
					if (TextUtils.equals(item.getId(), recentContact.getContactId())
							&& item.getSessionType() == recentContact.getSessionType()) {
						allMessages.remove(item);
						AbsNimLog.i(TAG, "onEvent: mCommunicationMessages.removed " + item);
						break;
					}
				}
				for (ERPMessage item : displayedMessages) {
					if (TextUtils.equals(item.getId(), recentContact.getContactId())
							&& item.getSessionType() == recentContact.getSessionType()) {
						displayedMessages.remove(item);
						AbsNimLog.i(TAG, "onEvent: mCurrentMessagesDisplayed.removed " + item);
						break;
					}
				}
			} else {
				Iterator<ERPMessage> allIterator = allMessages.iterator();
				while (allIterator.hasNext()) {
					if (allIterator.next().getMessage() instanceof RecentContact) {
						allIterator.remove();
					}
				}
				Iterator<ERPMessage> displayedIterator = displayedMessages.iterator();
				while (displayedIterator.hasNext()) {
					if (displayedIterator.next().getMessage() instanceof RecentContact) {
						displayedIterator.remove();
					}
				}
			}

			refreshMessages(true);
		}
	};

	/**
	 * ****************** 群信息、群成员变化 **********************
	 */

	public TeamDataChangedObserver teamDataObserver = new TeamDataChangedObserver() {
		@Override
		public void onUpdateTeams(List<Team> teams) {
			messageAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRemoveTeam(Team team) {

		}
	};

	public TeamMemberDataChangedObserver teamMemberDataObserver = new TeamMemberDataChangedObserver() {
		@Override
		public void onUpdateTeamMember(List<TeamMember> members) {
			messageAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRemoveTeamMember(List<TeamMember> member) {
		}
	};

	/**
	 * ***************************************** 好友资料变化 ********************************************
	 */

	public ContactChangedObserver contactObserver = new ContactChangedObserver() {
		@Override
		public void onAddedOrUpdatedFriends(List<String> accounts) {
			refreshMessages(false);
		}

		@Override
		public void onDeletedFriends(List<String> accounts) {
			refreshMessages(false);
		}

		@Override
		public void onAddUserToBlackList(List<String> account) {
			refreshMessages(false);
		}

		@Override
		public void onRemoveUserFromBlackList(List<String> account) {
			refreshMessages(false);
		}
	};

	public final void registerDropCompletedListener(boolean register) {
		if (register) {
			DropManager.getInstance().addDropCompletedListener(dropCompletedListener);
		} else {
			DropManager.getInstance().removeDropCompletedListener(dropCompletedListener);
		}
	}

	public final void registerObservers(boolean register) {
		MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
		service.observeReceiveMessage(imMessageObserver, register);
		service.observeRecentContact(recentContactObserver, register);
		service.observeMsgStatus(msgStatusObserver, register);
		service.observeRecentContactDeleted(recentContactDeletedObserver, register);
		registerTeamUpdateObserver(register);
		registerTeamMemberUpdateObserver(register);
		NimUIKit.getContactChangedObservable().registerObserver(contactObserver, register);
		if (register) {
			registerUserInfoObserver();
		} else {
			unregisterUserInfoObserver();
		}
		registerCustomNotificationObserver(register);
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
	}

	public final void registerOnlineStateChangeListener(boolean register) {
		if (!NimUIKitImpl.enableOnlineState()) {
			return;
		}
		NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register);
	}

	public final void registerTeamUpdateObserver(boolean register) {
		NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, register);
	}

	public final void registerTeamMemberUpdateObserver(boolean register) {
		NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataObserver, register);
	}

	public Observer<CustomNotification> customNotificationObserver = notification -> {
		AbsNimLog.i(TAG, "unread=" + notification.getConfig().enableUnreadCount + " push=" + notification.getConfig().enablePush + " nick=" + notification.getConfig().enablePushNick);
		try {
			ErpCustomNotificationContent content = JSON.parseObject(notification.getContent(), ErpCustomNotificationContent.class);
			if (content != null){
				remindMessageId = content.getMessage_id();
				if (content.getType() == listDisplayType || listDisplayType == 80 || content.getType() == 99){
					changeListDisplayType(listDisplayType, 0);
				}
			}
		} catch (JSONException e) {
			AbsNimLog.e(TAG, e.getMessage());
		}
		AbsNimLog.i(TAG, "receive custom notification: " + notification.getContent() + " from :"
				+ notification.getSessionId() + "/" + notification.getSessionType());
	};

	public final void registerCustomNotificationObserver(boolean enable) {
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, enable);
	}


	public void changeListDisplayType(int displayType,int loadMode) {
		this.listDisplayType = displayType;
		if (listDisplayType == 80 || listDisplayType == 1) {
			remindBar.setVisibility(View.VISIBLE);
			if (loadMode == 0) {
				loadRemindTips();
			}
		} else {
			remindBar.setVisibility(View.GONE);
		}

		if (listDisplayType == 4) {
			displayedMessages.clear();
			displayedMessages.addAll(allMessages);
			refreshMessages(true);

			refreshLayout.finishRefresh(true);
			refreshLayout.finishLoadMore(true);
			AbsNimLog.i(TAG, "changeListDisplayType: show communication list");
			return;
		}

		boolean loadMore = loadMode == 1;

		if (loadMore) {
			int currentTotalPages = pageCounts.get(listDisplayType);
			AbsNimLog.i(TAG, "changeListDisplayType: currentTotalPages--> " + currentTotalPages);
			this.pageIndexRequest = (currentTotalPages + 1);
			AbsNimLog.i(TAG, "changeListDisplayType: pageIndexRequest--> " + pageIndexRequest);
		} else {
			this.pageIndexRequest = 1;
			refreshLayout.setNoMoreData(false);
		}

		Disposable subscribe = requestManager.getJsonRequest()
				.getPage(ErpUserInfoTemp.getInstance().getAccessToken(), listDisplayType, "", 0, 0, pageIndexRequest, 20, false)
				.compose(ResponseTransformer.handleResult())
				.compose(SchedulerProvider.getInstance().applySchedulers())
				.subscribe(s -> {
					List<RowsBean> rowsBeans = s.getRows();
					if (rowsBeans == null) {
						rowsBeans = new ArrayList<>();
						AbsNimLog.e(TAG, "changeListDisplayType: RowsBeans From server is null");
					}
					if (!rowsBeans.isEmpty()) {
						pageCounts.put(listDisplayType, pageIndexRequest);
					}
					if (!loadMore) {
						remindMessages.clear();
						todoMessages.clear();
						ccMessages.clear();
					}
					displayedMessages.clear();
					switch (displayType) {
						case 1:
							this.remindMessages.addAll(toErpMessages(rowsBeans));
							displayedMessages.addAll(remindMessages);
							AbsNimLog.i(TAG, "changeListDisplayType: show remind list");
							break;
						case 2:
							this.ccMessages.addAll(toErpMessages(rowsBeans));
							displayedMessages.addAll(ccMessages);
							AbsNimLog.i(TAG, "changeListDisplayType: show CC list");
							break;
						case 3:
							this.todoMessages.addAll(toErpMessages(rowsBeans));
							displayedMessages.addAll(todoMessages);
							AbsNimLog.i(TAG, "changeListDisplayType: show to-do list");
							break;
						case 80:
							displayedMessages.addAll(allMessages);
							this.remindMessages.addAll(filterByType(rowsBeans, 1));
							displayedMessages.addAll(remindMessages);

							this.todoMessages.addAll(filterByType(rowsBeans, 3));
							displayedMessages.addAll(todoMessages);

							this.ccMessages.addAll(filterByType(rowsBeans, 2));
							displayedMessages.addAll(ccMessages);

							AbsNimLog.i(TAG, "changeListDisplayType: show all list");
							break;
						default:
							AbsNimLog.e(TAG, "changeListDisplayType: unknown listDisplayType--> " + displayType);
					}
					refreshMessages(true);

					if (rowsBeans.isEmpty()) {
						refreshLayout.finishRefreshWithNoMoreData();
						refreshLayout.finishLoadMoreWithNoMoreData();
						AbsNimLog.i(TAG, "changeListDisplayType: RowsBeans From server is empty");
					} else {
						refreshLayout.finishRefresh(true);
						refreshLayout.finishLoadMore(true);
					}

				}, new HttpHelper.HttpErrorConsumer(s -> {
					ToastHelper.showToast(getContext(), s);
					refreshLayout.finishLoadMore(false);
					refreshLayout.finishRefresh(false);
				}));
		disposables.add(subscribe);
	}

	public final ArrayList<ERPMessage> filterByType(List<RowsBean> rowsBeans, int type) {
		ArrayList<ERPMessage> filteredRows = new ArrayList<>();
		if (rowsBeans != null && !rowsBeans.isEmpty()) {
			for (RowsBean rowsBean : rowsBeans) {
				if (rowsBean == null) continue;
				if (rowsBean.getType() == type) {
					filteredRows.add(toErpMessage(rowsBean));
				}
			}
		}
		return filteredRows;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private static final String TAG = ERPMessagesFragment.class.getSimpleName();

	public final void rebuildDisplayedList() {
		this.displayedMessages.clear();
		if (this.pendingRecentContacts != null) {
			allMessages = toErpMessages(pendingRecentContacts);
			displayedMessages.addAll(allMessages);
			pendingRecentContacts = null;
		}
		refreshLayout.autoRefresh();
		if (messageCallback != null) {
			messageCallback.onERPMessagesLoaded();
		}
	}

	public final void showItemDialog(final ERPMessage message, int position) {
		Object o = message.getMessage();
		if (!(o instanceof RecentContact)) {
			return;
		}
		final RecentContact recent = (RecentContact) o;
		CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
		alertDialog.setTitle(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
		alertDialog.addItem(getString(R.string.main_msg_list_delete_chatting), () -> {
			// 删除最近会话(不会删除云端)
			NIMClient.getService(MsgService.class).deleteRecentContact(recent);
			// 删除聊天记录
			NIMClient.getService(MsgService.class).clearChattingHistory(recent.getContactId(),
					recent.getSessionType());
			for (ERPMessage erpMessage : allMessages) {
				if (TextUtils.equals(recent.getContactId(), erpMessage.getId())
						&& recent.getSessionType() == erpMessage.getSessionType()) {
					allMessages.remove(erpMessage);

					break;
				}
			}
			messageAdapter.remove(position);

			handler.post(() -> refreshMessages(true));
		});

		alertDialog.addItem(ERPCommonUtil.hasFlag(message) ?
						getString(R.string.main_msg_list_clear_sticky_on_top) : getString(R.string.main_msg_list_sticky_on_top),
				() -> {
					// 置顶或者取消置顶
					if (ERPCommonUtil.hasFlag(message)) {
						ERPCommonUtil.removeFlag(message);
					} else {
						ERPCommonUtil.addFlag(message);
					}

					recent.setTag(message.getTag());
					NIMClient.getService(MsgService.class).updateRecent(recent);

					refreshMessages(false);
				});

		alertDialog.addItem(getString(R.string.delete_chat_only_server), () ->
				NIMClient.getService(MsgService.class).deleteRoamingRecentContact(recent.getContactId(), recent.getSessionType()).setCallback(
						new RequestCallback<Void>() {
							@Override
							public void onSuccess(Void param) {
								AbsNimLog.i(TAG, "onSuccess: RoamingRecentContact");
							}

							@Override
							public void onFailed(int code) {
								AbsNimLog.e(TAG, "delete roaming message failed, code:" + code);
							}

							@Override
							public void onException(Throwable exception) {
							}
						}));
		alertDialog.show();
	}

	public final <T> ERPMessage toErpMessage(T o) {
		ERPMessage erpMessage = new ERPMessage<T>();
		erpMessage.setMessage(o);
		if (o instanceof RecentContact) {
			RecentContact r = (RecentContact) o;
			erpMessage.setId(r.getContactId());
			erpMessage.setTime(r.getTime());
			erpMessage.setSessionType(r.getSessionType());
			erpMessage.setRecentMessageId(r.getRecentMessageId());
			erpMessage.setTag(r.getTag());
		} else if (o instanceof RowsBean) {
			RowsBean rowsBean = (RowsBean) o;
			erpMessage.setId(rowsBean.getId());
			erpMessage.setTime(ERPCommonUtil.parseDate(rowsBean.getCreatetime()).getTime());
		}
		return erpMessage;
	}

	public final <T> ArrayList<ERPMessage> toErpMessages(List<T> items) {
		ArrayList<ERPMessage> erpMessages = new ArrayList<>();
		if (items != null) {
			for (T item : items) {
				erpMessages.add(toErpMessage(item));
			}
		}
		return erpMessages;
	}

	public final void mergeMessages(List<ERPMessage> messagesNew, List<ERPMessage> messagesOld) {
		int index;
		for (ERPMessage messageNew : messagesNew) {
			index = -1;
			for (int i = 0; i < messagesOld.size(); i++) {
				ERPMessage messageOld = messagesOld.get(i);
				if (TextUtils.equals(messageOld.getId(), messageNew.getId())
						&& messageNew.getSessionType() == messageOld.getSessionType()) {
					index = i;
					break;
				}
			}

			if (index >= 0) {
				messagesOld.remove(index);
			}
			messagesOld.add(messageNew);

			if (messageNew.getSessionType() == SessionTypeEnum.Team && aitMessagesBySession.get(messageNew.getId())!=null){
				TeamMemberAitHelper.setRecentContactAited((RecentContact) messageNew.getMessage(), aitMessagesBySession.get(messageNew.getId()));
			}

		}
	}

	/**
	 * 请求消息
	 */
	public final void requestMessages(boolean delay) {
		if (loading) {
			return;
		}
		handler.postDelayed(() -> {
			if (loading) {
				return;
			}

			NIMClient.getService(MsgService.class).queryRecentContacts()
					.setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
						@Override
						public void onResult(int code, List<RecentContact> recents, Throwable e) {
							// recents参数即为最近联系人列表（最近会话列表）
							if (code != ResponseCode.RES_SUCCESS || recents == null) {
								return;
							}
							pendingRecentContacts = recents;
							for (RecentContact recent : pendingRecentContacts) {
								updateOfflineContactAited(recent);
							}
							loading = true;
							rebuildDisplayedList();
						}
					});
		}, delay ? 250 : 0);
	}
}
