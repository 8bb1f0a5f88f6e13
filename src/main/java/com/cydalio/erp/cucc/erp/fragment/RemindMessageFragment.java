/*
 * Shows a paged list of reminder notifications fetched from the server, with pull-to-refresh and
 * load-more. initView builds the refresh layout and routes refresh to requestListData(0) and
 * load-more to requestListData(1). initData then creates rowsList and calls autoRefresh, which
 * starts that first refresh. Each response replaces or extends rowsList, and refreshList builds
 * the adapter on first use and only notifies it afterwards. Item taps go to the host activity,
 * which onAttach requires to implement OnErpMessageFragmentEventListener.
 */
package com.cydalio.erp.cucc.erp.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.cydalio.cucc.httprequestlib.R;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.cucc.erp.activity.myinterface.OnErpMessageFragmentEventListener;
import com.cydalio.erp.cucc.erp.adapter.RemindMsgListAdapter;
import com.cydalio.erp.cucc.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RemindMessageFragment extends BaseFragment {

    public OnErpMessageFragmentEventListener listener;

    /**
     * pageIndexRequest is the page being asked for. lastLoadedPage is the last page that returned
     * rows, 0 before any. If pages 1 and 2 have loaded, load-more asks for 3. If page 3 comes back
     * empty, lastLoadedPage stays 2, so the next load-more asks for 3 again.
     */
    public int pageIndexRequest = 1;
    public int lastLoadedPage = 0;

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public DefaultItemDecoration itemDecoration;
    public RemindMsgListAdapter adapter;
    public RefreshLayout refreshLayout;
    public View emptyView;

    public FrameLayout backLayout;

    /**
     * Only initData assigns this list. Later loads change it in place with clear and addAll, and
     * the adapter is built from it, so item positions in the click handler index straight into it.
     */
    public List<CustomNotificationResultDataContext.RowsBean> rowsList;

    @Override
    public String getFragmentName() {
        return RemindMessageFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.erp_fragment_remind_message;
    }

    @Override
    public int getStatusBarViewId() {
        return R.id.statusBarViewRemindMsgList;
    }

    @Override
    public void initData() {
        // The list must exist before autoRefresh, because the refresh path clears and fills it.
        // refreshLayout is only assigned in initView, so that must already have run.
        rowsList = new ArrayList<>();
        refreshLayout.autoRefresh();
    }

    @Override
    public void setListeners() {
        // backLayout is bound in initView, so this relies on initView having run first.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        emptyView = findView(R.id.emptyBg);
        backLayout = findView(R.id.fl_back);

        recyclerView = findView(R.id.recycler_view);
        // The layout manager and decoration are only created here. They are attached to the
        // RecyclerView when refreshList first builds the adapter.
        layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        itemDecoration = DefaultItemDecoration.create(activity,0,15);

        refreshLayout = findView(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader( activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter( activity).setSpinnerStyle(SpinnerStyle.MatchLayout).setDrawableArrowSize(0));

        refreshLayout.setOnRefreshListener(layout -> {
            // requestListData treats only 1 as load-more. Any other value, such as this 0, resets
            // to page 1 and replaces the list.
            requestListData(0);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            requestListData(1);
        });
    }
    public final void refreshList() {
        if (adapter == null) {

            adapter = new RemindMsgListAdapter(R.layout.erp_item_remind_message, rowsList);
            adapter.setAnimationEnable(true);
            adapter.setAnimationFirstOnly(false);
            adapter.setAdapterAnimation(new SlideInBottomAnimation());
            adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                // Uses the tapped position as an index into rowsList. A null row is logged and the
                // tap is ignored.
                CustomNotificationResultDataContext.RowsBean rowsBean = rowsList.get(i);
                if (rowsBean == null) {
                    AbsNimLog.e("RemindMessageFragment", "refreshList: rowsBean == null");
                    return;
                }
                if (listener != null) {
                    // The host first handles the click and then cancels the matching notification.
                    // With no listener, nothing happens.
                    listener.onCustomNotificationClick(rowsBean);
                    listener.cancelNotification(rowsBean);
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // Adds the spacing decoration only when none is attached yet, so rebuilding the
            // adapter does not stack extra spacing.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

        // The empty background follows rowsList after every load. An empty refresh result
        // therefore shows it.
        if (!rowsList.isEmpty()){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // Fails at attach time, with a descriptive ClassCastException, when the host activity
            // does not implement the listener interface.
            listener = (OnErpMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "activity must implement OnErpMessageFragmentEventListener");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always removes itself and consumes the back press.
        activity.removeFragment(this);
        return true;
    }

    public final void requestListData(int actionType) {
        boolean loadMore = actionType == 1;

        if (loadMore) {
            pageIndexRequest = lastLoadedPage + 1;
            AbsNimLog.i("RemindMessageFragment", "changeListDisplayType: pageIndexRequest--> " + pageIndexRequest);
        } else {
            pageIndexRequest = 1;
        }
        // Every request uses the same filters: type 99, an empty keyword, date range 0 and 20 rows
        // per page. Only the page index changes between calls.
        int type = 99;
        String keyword = "";
        int pageSize = 20;
        int dateRange = 0;
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest().getPage(ErpUserInfoTemp.getInstance().getAccessToken(), type, keyword, dateRange, 0, pageIndexRequest, pageSize, true).
                compose(ResponseTransformer.handleResult()).
                compose(SchedulerProvider.getInstance().applySchedulers()).
                subscribe(customNotificationResultDataContext -> {
                    List<CustomNotificationResultDataContext.RowsBean> resultRowBeanList = customNotificationResultDataContext.getRows();

                    // A null row list from the server is treated as an empty page, so it also ends
                    // paging below.
                    if (resultRowBeanList == null) {
                        resultRowBeanList = new ArrayList<>();
                        AbsNimLog.e("RemindMessageFragment", "requestListData: RowsBeans From server is null");
                    }

                    // The page counter moves forward only on a page that has rows.
                    if (!resultRowBeanList.isEmpty()) {
                        lastLoadedPage = pageIndexRequest;
                    }

                    // A refresh drops the old rows before adding; a load-more appends to them.
                    if (!loadMore) {
                        rowsList.clear();
                    }
                    rowsList.addAll(resultRowBeanList);
                    refreshList();
                    // An empty page ends both the refresh and the load-more with the no-more-data
                    // state. This happens even on a refresh that returned nothing.
                    if (resultRowBeanList.isEmpty()) {
                        refreshLayout.finishRefreshWithNoMoreData();
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        AbsNimLog.i("RemindMessageFragment", "requestListData: RowsBeans From server is empty");
                    } else {
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                    }
                }, new HttpHelper.HttpErrorConsumer(err -> {
                    // On failure the error is shown, and both spinners stop as failed. rowsList
                    // and lastLoadedPage keep their previous values, so retrying load-more asks
                    // for the same page.
                    ToastHelper.showToastLong(activity, err);
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                }));
        // Kept in the base class's disposables so the subscription can be released along with the
        // fragment.
        disposables.add(disposable);
    }

    @Override
    public void handleClick(View v, int id) {
        switch (id) {
            case R.id.fl_back:
                onBackPressed();
                break;
            default:
                break;

        }
    }
}
