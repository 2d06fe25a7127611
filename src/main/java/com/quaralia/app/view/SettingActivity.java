/*
 * Settings screen: the presenter builds the menu groups and hands them back through onMenuLoaded.
 * The activity then gives the presenter the container to draw them in. The presenter is released
 * when the activity is destroyed.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.contract.LayoutContract;
import com.quaralia.app.presenter.SettingPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.List;
import java.util.Map;

/**
 * Settings: clear the cache (with its size), the incoming-call display, and the IM module's chat
 * settings when there is one.
 */
public class SettingActivity extends FrmBaseActivity implements LayoutContract.IView {
    private LayoutContract.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_menu_list);
        setTitle(getString(R.string.set_title));
        // Created before start, so the callback to onMenuLoaded can already reach it.
        presenter = new SettingPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onMenuLoaded(List<List<Map<String, String>>> groups) {
        // The presenter both supplies the groups and lays them out in ll_menu.
        presenter.showMenu((LinearLayout) findViewById(R.id.ll_menu), groups);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
}
