/*
 * Lists the user's organizations and switches to the one tapped. initView creates the views,
 * layout manager, item decoration and SwitchOrganizationUtil singleton that initData uses, so it
 * must run first. An empty list sets RESULT_CANCELED, shows a toast and closes the screen. A
 * successful switch sets RESULT_OK and finishes.
 */
package com.cydalio.erp.cucc.erp.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.adapter.OrganizationListAdapter;
import com.cydalio.erp.cucc.erp.util.organization.SwitchOrganizationUtil;
import com.cydalio.erp.cucc.erp.widget.itemdecoration.DefaultItemDecoration;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.util.ArrayList;

public class SwitchOrganizationActivity extends BaseActivity {
	public FrameLayout backView;
	public RecyclerView recyclerView;
	public SwitchOrganizationUtil organizationUtil;
	public RecyclerView.LayoutManager layoutManager;
	public DefaultItemDecoration itemDecoration;
	public OrganizationListAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_switch_organization;
	}

	@Override
	public void initData() {
		// The util must be initialised with a context before its organization list is read;
		// isEmpty is called on the result, so it must not be null.
		organizationUtil.init(context);
		ArrayList<Organization> organizations = organizationUtil.getOrganizations();

		if (organizations.isEmpty()) {
			showLoadFailure();
		} else {
			adapter = new OrganizationListAdapter(R.layout.item_switch_organization, organizations);
			adapter.setAnimationEnable(true);
			// Setting animate-first-only to false replays the slide-in each time a row is bound,
			// not just on its first appearance.
			adapter.setAnimationFirstOnly(false);
			adapter.setAdapterAnimation(new SlideInBottomAnimation());

			adapter.setOnItemClickListener((adapter, view, position) -> {
				// position indexes the same list passed to the adapter, so both must stay in step.
				Organization clickedOrganization = organizations.get(position);
				AbsNimLog.i("SwitchOrganizationActiv", "initData: clickedOrganization--> " + clickedOrganization);
				// On success the screen closes with RESULT_OK, so MainActivity refreshes its tabs.
				organizationUtil.switchOrganization(clickedOrganization, () -> { setResult(RESULT_OK); finish(); });
			});

			recyclerView.setLayoutManager(layoutManager);

			// If initData runs again, this guard keeps the decoration from being added twice and
			// doubling the spacing.
			if (recyclerView.getItemDecorationCount() == 0) {
				recyclerView.addItemDecoration(itemDecoration);
			}

			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void initView() {
		backView = findViewById(R.id.switch_organization_back);
		recyclerView = findViewById(R.id.switch_organization_rv);
		layoutManager = new LinearLayoutManager(getApplicationContext());
		itemDecoration = DefaultItemDecoration.create(getApplicationContext(), 0, 11);

		organizationUtil = SwitchOrganizationUtil.getInstance();
	}

	/**
	 * Only finishes; the result stays whatever was set earlier, or Android's default
	 * RESULT_CANCELED if none was.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void initListeners() {
		// The activity itself is the click listener; the back view's id is handled in
		// onViewClicked.
		backView.setOnClickListener(this);
	}

	/**
	 * 提示获取组织列表失败
	 */
	public final void showLoadFailure() {
		// The result is set before closing so the caller receives it.
		setResult(RESULT_CANCELED);
		showShortToast("无法获取到您的组织列表,请稍后再试");
		onBackPressed();
	}

	@Override
	public void onViewClicked(View v, int id) {
		if (id == R.id.switch_organization_back) {
			onBackPressed();
		}
	}
}
