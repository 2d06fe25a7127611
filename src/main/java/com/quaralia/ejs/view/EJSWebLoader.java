/*
 * An activity that shows one EJS page full screen. It hides its own nav bar and restores or reads
 * the EJSBean, taking saved state first and then the "bean" intent extra. It adds an
 * EJSPageFragment for the bean into baseContent, or keeps the fragment the system restored, and
 * listens for connectivity broadcasts. Hardware back, permission and activity results and network
 * changes go to the fragment's PageHandler. openStyle 1 uses the bottom slide animations on open
 * and close and turns off swipe-back.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 内嵌webview的activity
 */

public class EJSWebLoader extends FrmBaseActivity implements FrmBroadcastReceiver.OnReceiveListener {
    /**
     * Set in addWebFragment; the back, permission, result and network handlers all read it.
     */
    public EJSPageFragment webFragment;

    public EJSBean bean;

    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    public FrmBroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNbBar().hide();
        initBean(savedInstanceState);

        if (bean != null && bean.openStyle == 1) {
            // The same bottom slide pair is used again in finish, so the page enters and leaves
            // vertically.
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
            pageControl.setSwipeBackEnable(false);
        }

        addWebFragment(R.id.baseContent);
        registerNetworkReceiver();

    }

    /**
     * 初始化 EJSBean对象
     */
    public void initBean(Bundle savedInstanceState) {
        // Saved state wins, so a recreated activity keeps the bean it had rather than rereading
        // the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        } else if (getIntent().hasExtra("bean")) {
            bean = (EJSBean) getIntent().getSerializableExtra("bean");
        }
        //获取对象为空时简单处理
        if (bean == null) {
            toast(getString(R.string.status_data_error));
            finish();
        }

    }

    /**
     * 添加baseContent布局
     */
    public void addWebFragment(int baseContentId) {
        // After recreation the fragment the system restored is kept; only a first start adds one.
        Fragment restored = getSupportFragmentManager().findFragmentById(baseContentId);
        if (restored instanceof EJSPageFragment) {
            webFragment = (EJSPageFragment) restored;
            return;
        }
        webFragment = EJSPageFragment.newInstance(bean);
        getSupportFragmentManager().beginTransaction().add(baseContentId, webFragment).commit();
    }

    /**
     * 注册网络变化监听
     */
    public void registerNetworkReceiver() {

        // The null check keeps the receiver from being registered twice.
        if (networkReceiver == null) {
            networkReceiver = new FrmBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(networkReceiver, filter);
        }
    }


    /**
     * 下拉页面效果处理
     */
    @Override
    public void finish() {
        super.finish();
        if (bean != null && bean.openStyle == 1) {
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
        }
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * @param outState 保存bean
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "bean" key that initBean and onRestoreInstanceState read.
        if (bean != null) {
            outState.putSerializable("bean", bean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        }
    }

    /**
     * 实体按钮的响应事件
     */
    @Override
    public void onBackPressed() {
        // A page listening for "OnClickBack" handles the hardware back key. Otherwise the
        // controller goes back; with no controller, the base class's nav-bar back runs.
        PageHandler controller = webFragment.getController();
        if (controller != null) {
            if (controller.eventDispatcher.hasListener("OnClickBack")) {
                controller.eventDispatcher.onClickBack();
            } else {
                controller.goBack(false);
            }
        } else {
            super.onNbBack();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Only connectivity changes are handled, and they reach the page only if it listens for
        // "OnNetChanged". The data passes DeviceUtil's network type under "netWorkType".
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (webFragment == null) {
                return;
            }
            PageHandler controller = webFragment.getController();
            if (controller == null) {
                return;
            }
            if (controller.eventDispatcher.hasListener("OnNetChanged")) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("netWorkType", DeviceUtil.getNetworkType(context));
                controller.eventDispatcher.onNetChanged(data);
            }
        }
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is passed to the controller, unlike the fragment's own handler, which
        // filters by code.
        webFragment.getController().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 活动结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests started from a support fragment come back with a fragment index in the upper 16
        // bits; masking with 0xffff restores the code, e.g. 0x00010005 becomes 5. super is not
        // called, so the page receives the result only through this call.
        webFragment.getController().onActivityResult((requestCode & 0xffff), resultCode, data);
    }

    /**
     * 打开另外地址简化
     */
    public static void go(Context context, EJSBean bean) {
        Intent intent = new Intent(context, EJSWebLoader.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    /**
     * 打开另外地址
     */
    public static void go(Context context, String pageUrl) {
        // Wraps the URL in a new EJSBean, leaving every other bean field at its default.
        go(context, new EJSBean(pageUrl));
    }
}
