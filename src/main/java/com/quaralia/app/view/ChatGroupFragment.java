/*
 * Shows chat groups and their members in a pull-to-refresh expandable list whose data comes from a
 * ChatGroupPresenter, which calls back through the PageListContract.IView methods onDataLoaded and
 * stopRefreshing. Setup runs in onActivityCreated in a fixed order: set the layout, register for
 * EventBus, wire listeners and the status overlay, show the spinner, then create and start the
 * presenter. Pull-to-refresh, child clicks, activity results and group-change events are all
 * forwarded to the presenter, so the presenter must exist before any of them fire. The EventBus
 * subscription lasts from onActivityCreated until onDestroyView, and the presenter is torn down in
 * onDestroy.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ChatGroupAdapter;
import com.quaralia.app.contract.PageListContract;
import com.quaralia.app.presenter.ChatGroupPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.StatusControl;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, PageListContract.IView {
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;

    private ChatGroupAdapter adapter;
    private PageListContract.IPresenter presenter;

    /**
     * Creates the fragment with an arguments bundle holding pageStyle -1, for the base fragment to
     * read.
     */
    public static ChatGroupFragment newInstance() {
        ChatGroupFragment fragment = new ChatGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initView();
        swipeRefreshLayout.setRefreshing(true);
        // The presenter gets pageControl and this fragment as its view; start() begins the first
        // load that the spinner set just above is waiting on.
        presenter = new ChatGroupPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        // The page is initialised before the status overlay is built, so that the StatusControl
        // below is handed an initialised pageControl.
        pageControl.initPage();
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The StatusControl sits in flStatus on top of elv, and pageControl keeps it so the page
        // can switch between content and status views.
        StatusControl contentStatusView = new StatusControl(pageControl, flStatus, elv);
        flStatus.addView(contentStatusView.getStatusView());
        pageControl.setStatusControl(contentStatusView);
    }


    @Override
    public void onRefresh() {
        presenter.onPullRefresh();
    }

    @Override
    public void onDataLoaded(@NonNull List<Map<String, String>> groups, List<List<Map<String, String>>> members) {
        // Only the first call uses the lists passed in; later calls ignore them and just notify
        // the adapter, so the presenter must keep mutating the same list instances it first handed
        // over, or new data is never shown.
        if (adapter == null) {
            adapter = new ChatGroupAdapter(getContext(), groups, members);
            // elv is null while the fragment has no view, so the adapter is still kept and gets
            // attached on a later call.
            if (elv != null) {
                elv.setAdapter(adapter);
            }
        } else {
            // Re-attaches the existing adapter if the list view no longer holds it, for example
            // after the view was rebuilt.
            if (elv != null && elv.getExpandableListAdapter() != adapter) {
                elv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }


    // 根据消息类型分发处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        // For types 8194 and 8195 the event data must contain "id", because its toString() is
        // called without a null check; a missing "type" is passed on as an empty string.
        if (8194 == messageEvent.type || 8195 == messageEvent.type) {
            String targetId = messageEvent.data.get("id").toString();
            String action = "";
            if (messageEvent.data.containsKey("type")) {
                action = messageEvent.data.get("type").toString();
            }
            presenter.onGroupRemoved(targetId, action);
        } else if (8197 == messageEvent.type || 8198 == messageEvent.type) {
            // The instanceof check drops events whose info is missing or not a map; the map's
            // values are assumed to be strings.
            if (messageEvent.data.get("info") instanceof Map) {
                presenter.onGroupAdded((Map<String, String>) messageEvent.data.get("info"));
            }
        } else if (8196 == messageEvent.type) {
            if (messageEvent.data.get("info") instanceof Map) {
                presenter.onGroupEdited((Map<String, String>) messageEvent.data.get("info"));
            }
        } else if (8448 == messageEvent.type) {
            // A missing action becomes "", so only the exact action string below triggers
            // onGroupsSynced.
            String action = messageEvent.data.get("action") == null ? "" : messageEvent.data.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(action)) {
                presenter.onGroupsSynced();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here; only RESULT_OK results reach the
        // presenter, together with their request code.
        if (resultCode == Activity.RESULT_OK) {
            presenter.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void stopRefreshing() {
        // The binding is null while the page has no view.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here means group events stop arriving as soon as the view is gone, before
        // onDestroy runs.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageControl != null) pageControl = null;
        // Lets the presenter release its resources; pageControl has already been cleared by the
        // line above.
        presenter.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Clicks during a refresh are ignored so that positions from a list being reloaded are not
        // sent to the presenter; returning false leaves the event unconsumed.
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.onMemberClick(groupPosition, childPosition);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // 列表滚动到顶部时才允许下拉刷新
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = view.getChildAt(firstVisibleItem);
        // Example: firstVisibleItem 0 with a child top of 0 enables pull-to-refresh, while a top
        // of -12 after a partial scroll, or any firstVisibleItem above 0, disables it; a null
        // child counts as being at the top.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
