/*
 * Shows the message tab as two lists, module types and chats, filled by a MessagePresenter, with
 * pull-to-refresh, a search bar and a partition line. onActivityCreated sets the layout, registers
 * for EventBus events and wires the views, and only then creates and starts the presenter, whose
 * callbacks write to those views. The presenter pushes data back through onTypesLoaded,
 * onChatsLoaded, onChatPhotosLoaded, onUnreadCountChanged and showLine/hideLine. Taps, long
 * presses, pull refreshes, resumes and bus events go the other way, into presenter calls. The scan
 * handler is created lazily and shared by the search bar and scan results.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MainMessageAdapter;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.presenter.MessagePresenter;
import com.quaralia.app.util.ConfigKeys;
import com.quaralia.app.util.QrCodeHandler;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.SearchBarControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.quaralia.ui.widget.recyclerview.RecyclerScrollListener;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view, the refresh listener and the item click and long-click listener for both
 * adapters.
 */
public class MainMessageFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        MessageContract.IView, MessageContract.IView.Listener, BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener {

    /**
     * The four bound views are assigned and later cleared by MainMessageFragment_ViewBinding, so
     * they can be null after the view is gone.
     */
    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    @BindView(R.id.rv_im)
    RecyclerView rvIM;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.parting_line)
    View line;

    /**
     * Both lists use the same adapter class, so the click handlers tell them apart by comparing
     * instances, not types.
     */
    private MainMessageAdapter moduleAdapter;
    private MainMessageAdapter imAdapter;
    private MessageContract.IPresenter presenter;
    /**
     * Stays null until a search URL or a scan result needs it, and is released in onDestroy.
     */
    private QrCodeHandler scanHandler;
    private SearchBarControl searchBarControl;

    /**
     * An empty Bundle is set so the fragment always has arguments, even though none are put in it.
     */
    public static MainMessageFragment newInstance() {
        MainMessageFragment fragment = new MainMessageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_message_fragment);
        // Registration is paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        initView();
        presenter = new MessagePresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.getNbBar().hideBack();
        //设置导航
        searchBarControl = new SearchBarControl(pageControl);
        searchBarControl.init();
        searchBarControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached search URL picks the route. If it is empty or does not start with
                // "http", SearchActivity opens and is told whether the action button was the view
                // tapped. Otherwise the URL goes to the QR code handler with true.
                String messageSearchUrl = CacheStorage.get(ConfigKeys.KEY_MESSAGE_SEARCH_URL);
                if (TextUtils.isEmpty(messageSearchUrl)) {
                    SearchActivity.go(getActivity(), v == searchBarControl.actionButton);
                } else if (messageSearchUrl.startsWith("http")) {
                    if (scanHandler == null) {
                        scanHandler = new QrCodeHandler(pageControl);
                    }
                    scanHandler.handleUrl(messageSearchUrl, true);
                } else {

                    SearchActivity.go(getActivity(), v == searchBarControl.actionButton);
                }
            }
        });
        setTitle(getString(R.string.tab_message));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Both lists get the same setup: fixed size, no nested scrolling and a scroll listener
        // each.
        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);
        rvIM.setHasFixedSize(true);
        rvIM.setNestedScrollingEnabled(false);
        rvModule.addOnScrollListener(new RecyclerScrollListener());
        rvIM.addOnScrollListener(new RecyclerScrollListener());
    }

    @Override
    public void onTypesLoaded(List<Map<String, Object>> list) {
        hideLoading();
        stopRefreshing();
        // The first non-null list creates the adapter. Later calls only notify it, so the
        // presenter must keep changing that same list object for updates to show.
        if (moduleAdapter == null) {
            initModuleList(list);
        } else {
            moduleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChatsLoaded(List<Map<String, Object>> list) {
        hideLoading();
        stopRefreshing();
        // Same rule as onTypesLoaded. The IM adapter keeps the first list it received, and later
        // updates are seen only through notifyDataSetChanged.
        if (imAdapter == null) {
            initImList(list);
        } else {
            imAdapter.notifyDataSetChanged();
        }
        // Tells the presenter the chat list is bound, after the adapter exists or has been
        // notified.
        presenter.onChatsBound(false);
    }

    @Override
    public void onChatPhotosLoaded() {
        // Photos can arrive before the first chat list, when there is no adapter to notify yet.
        if (imAdapter != null) {
            imAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Taps that arrive while the activity is finishing are dropped.
        if (getActivity().isFinishing()) {
            return;
        }
        // Routing uses adapter identity. The position goes to the presenter unchanged, so it must
        // index the presenter's own list for that adapter.
        if (adapter == moduleAdapter) {
            presenter.openType(position);
        } else if (adapter == imAdapter) {
            presenter.openChat(position);
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (adapter == moduleAdapter) {
            presenter.showTypeMenu(position);
        } else if (adapter == imAdapter) {
            presenter.showChatMenu(position);
        }
    }

    @Override
    public void onNbRight(View v, int position) {
        super.onNbRight(v, position);
        // The base class handles the right nav button first, then the presenter reacts.
        presenter.onNavRightClick();
    }

    @Override
    public void onUnreadCountChanged(Object count) {
        // A badge is shown only once the presenter exists and the host activity implements
        // MainPageContract.IView. The count is passed on as the same Object, without conversion.
        if (presenter != null && getActivity() instanceof MainPageContract.IView) {
            ((MainPageContract.IView) getActivity()).showBadge(this, count);
        }
    }

    @Override
    public void onRefresh() {
        presenter.onPullRefresh();
    }

    @Override
    public void showLine() {
        // 显示分割线
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLine() {
        // 隐藏分割线
        line.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshing() {
        // A null check is needed because onTypesLoaded and onChatsLoaded also call this method, and they
        // can run after the views have been unbound.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Events of type 4097 only darken the status bar font, and only when their "fragment"
        // entry is this instance. Type 4097 events aimed at another fragment are dropped and never
        // reach the presenter. Every other type goes to the presenter.
        if (4097 == event.type) {
            if (event.data != null && event.data.get("fragment") == this) {
                pageControl.setStatusBarFontDark(true);
            }
        } else {
            presenter.onMessageEvent(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a "resultData" string. That string is sent as "usersjson" in a
        // "goCreaterRoom" call to the plugin, and a failure shows a toast. The return keeps this
        // result from also being checked as a scan.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final String users = data.getStringExtra("resultData");
            Map<String, String> params = new HashMap<>();
            params.put("method", "goCreaterRoom");
            params.put("usersjson", users);
            PluginClient.getInstance().invoke(getContext(), "qim.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {

                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    toast(getString(R.string.org_im_create_fail));
                }
            });
            return;
        }

        // A scan result goes to the shared QR code handler, which is created here if the search
        // bar has not created it yet.
        if ((requestCode == ScanCaptureActivity.REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            String scanResult = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            if (scanHandler == null) {
                scanHandler = new QrCodeHandler(pageControl);
            }
            scanHandler.handleScanResult(scanResult);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the lists, but only while an account is logged in.
        if (AccountManager.getInstance().isLoggedIn()) {
            presenter.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tear-down releases the scan handler, drops the adapters and page control, and finishes
        // the presenter last.
        searchBarControl = null;
        if (scanHandler != null) {
            scanHandler.release();
            scanHandler = null;
        }
        if (imAdapter != null) {
            imAdapter = null;
        }
        if (moduleAdapter != null) {
            moduleAdapter = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.finish();
        }
    }

    /**
     * A null list leaves moduleAdapter null, so the next onTypesLoaded tries to create the adapter
     * again.
     */
    private void initModuleList(List<Map<String, Object>> moduleList) {
        // Each list gets a vertical LinearLayoutManager and an adapter built on the application
        // context, with this fragment as both click listeners.
        if (moduleList != null) {
            rvModule.setLayoutManager(new LinearLayoutManager(getContext()));
            moduleAdapter = new MainMessageAdapter(getContext().getApplicationContext(), moduleList);
            moduleAdapter.setOnItemClickListener(this);
            moduleAdapter.setOnItemLongClickListener(this);
            rvModule.setAdapter(moduleAdapter);
        }
    }

    private void initImList(List<Map<String, Object>> imList) {
        if (imList != null) {
            // The list is made visible both before and after the adapter is attached.
            rvIM.setVisibility(View.VISIBLE);
            rvIM.setLayoutManager(new LinearLayoutManager(getContext()));
            imAdapter = new MainMessageAdapter(getContext().getApplicationContext(), imList);
            imAdapter.setOnItemClickListener(this);
            imAdapter.setOnItemLongClickListener(this);
            rvIM.setAdapter(imAdapter);
            rvIM.setVisibility(View.VISIBLE);
        }
    }
}
