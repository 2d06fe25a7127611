/*
 * Hosts the main screen's tab bar and its fragments. MainPresenter, started in onCreate, calls
 * onPagesReady with the pages and a start index; every page's fragment is added hidden at once,
 * and showTab then hides the current fragment and shows the chosen one. current, pages and tabs
 * share one index, which showBadge also uses to find a fragment's tab.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.presenter.MainPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a tab bar at the bottom, each tab showing its fragment.
 */
public class MainActivity extends FrmBaseActivity implements MainPageContract.IView {
    private MainPageContract.IPresenter presenter;
    private List<MainPageBean> pages = new ArrayList<>();
    private final List<View> tabs = new ArrayList<>();
    /**
     * Index of the tab now shown; -1 until the first showTab, so nothing is hidden on that call.
     */
    private int current = -1;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base page's nav bar is hidden, leaving the tab bar as this page's navigation.
        pageControl.getNbBar().hide();
        setLayout(R.layout.wpl_main_activity);
        presenter = new MainPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onPagesReady(List<MainPageBean> pages, int pageIndex) {
        this.pages = pages;
        LinearLayout bar = (LinearLayout) findViewById(R.id.ll_tabs);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            MainPageBean page = pages.get(i);
            View tab = getLayoutInflater().inflate(R.layout.wpl_main_tab_item, bar, false);
            ((ImageView) tab.findViewById(R.id.iv_tab_icon)).setImageResource(page.icon);
            ((TextView) tab.findViewById(R.id.tv_tab_title)).setText(page.title);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            bar.addView(tab);
            tabs.add(tab);
            // Every fragment is added once and kept hidden, so switching tabs only toggles
            // visibility and keeps each fragment alive.
            transaction.add(R.id.fl_content, page.fragment).hide(page.fragment);
        }
        // commitNow attaches them before showTab's own transaction runs.
        transaction.commitNow();
        if (!pages.isEmpty()) {
            // The start index is capped at the last tab: index 5 with three pages shows tab 2.
            showTab(Math.min(pageIndex, pages.size() - 1));
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(pages.get(current).fragment);
        }
        // The new tab's fragment comes from presenter.getPage, while the one hidden comes from the
        // pages list.
        transaction.show(presenter.getPage(index).fragment).commit();
        for (int i = 0; i < tabs.size(); i++) {
            // Only the chosen tab is selected, so only its item takes the selected look.
            tabs.get(i).setSelected(i == index);
        }
        current = index;
    }

    /**
     * A tab's badge: a count (Integer) or a dot (Boolean); zero or false hides it.
     */
    @Override
    public void showBadge(Fragment fragment, Object badge) {
        for (int i = 0; i < pages.size(); i++) {
            // Matches by identity; a fragment not in pages changes nothing.
            if (pages.get(i).fragment == fragment) {
                TextView tvBadge = (TextView) tabs.get(i).findViewById(R.id.tv_tab_badge);
                // Examples: 3 shows "3"; 0 leaves "0" in a hidden view; true shows an empty dot;
                // false or null hides it.
                boolean show = Boolean.TRUE.equals(badge) || badge instanceof Integer && (Integer) badge > 0;
                tvBadge.setText(badge instanceof Integer ? String.valueOf(badge) : "");
                tvBadge.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * Opens the main screen in place of every other page.
     *
     * @param fromLogin true right after a login, which has already done the session checks
     */
    public static void go(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        // fromLogin travels as an int, 1 or 0, not as a boolean.
        intent.putExtra("fromLogin", fromLogin ? 1 : 0);
        // NEW_TASK with CLEAR_TASK removes every other activity of the task, leaving the main
        // screen as its only page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
