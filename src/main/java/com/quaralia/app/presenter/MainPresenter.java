/*
 * Builds the main screen's five tabs and hands them to the model and the view, then, unless the
 * activity was opened from the login screen, checks the session in the background. That check is a
 * chain of three asynchronous steps: refreshing the token, then checking the user, then logging in
 * to IM. Each step starts only when the one before it answers successfully. The page control and
 * view are cleared by onDestroy, so each callback checks for null before touching the page.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.data.HomePresenter;
import com.quaralia.app.view.ChatDeviceFragment;
import com.quaralia.app.view.ChatGroupFragment;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.view.ProfileFragment;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: builds the tabs and, when the app did not come from the login screen, checks the
 * session: token refresh, the platform's user check, then the IM login.
 */
public class MainPresenter implements MainPageContract.IPresenter {
    /**
     * Cleared by onDestroy, so callbacks that arrive later must check it for null first.
     */
    private PageControl pageControl;
    private MainPageContract.IView view;
    private final HomePresenter model;

    public MainPresenter(PageControl pageControl, MainPageContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        // The model reads the start page index and whether the activity came from login out of the
        // launching intent.
        model = new HomePresenter(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        // The tabs in their order, one line each: pages.add(new MainPageBean(title, icon, fragment)).
        List<MainPageBean> pages = new ArrayList<>();
        pages.add(new MainPageBean(R.string.tab_home, R.mipmap.img_tab_home, new MainModuleFragment()));
        pages.add(new MainPageBean(R.string.tab_message, R.mipmap.img_tab_message, MainMessageFragment.newInstance()));
        pages.add(new MainPageBean(R.string.tab_group, R.mipmap.img_tab_group, ChatGroupFragment.newInstance()));
        pages.add(new MainPageBean(R.string.tab_device, R.mipmap.img_tab_device, ChatDeviceFragment.newInstance()));
        pages.add(new MainPageBean(R.string.tab_mine, R.mipmap.img_tab_mine, ProfileFragment.newInstance()));
        // Hands the tabs to the model and view before the session check starts, so the tabs appear
        // without waiting for the network.
        showPages(pages, model.getPageIndex());
        // After a fresh login the session has just been created, so the check is skipped.
        if (!model.isFromLogin()) {
            checkSession();
        }
    }

    private void checkSession() {
        final Context context = pageControl.getContext();
        model.refreshToken(context, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // The presenter may have been destroyed while the refresh was running; in that
                // case the user check is not started.
                if (pageControl == null) {
                    return;
                }
                // Runs only after a successful refresh; if the refresh fails, neither the user
                // check nor the IM login happens.
                model.checkUser(context, new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        // The IM login result is not observed here.
                        model.loginIm(context, null);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                        // The platform no longer knows this user: log in again.
                        if (pageControl != null) {
                            // The activity is taken before the relogin is started, because it is
                            // the one finished right afterwards.
                            Activity activity = pageControl.getActivity();
                            pageControl.toast(errorDesc);
                            AppContext.getInstance().reLogin(activity);
                            // Finishing the main activity keeps it from staying behind the relogin
                            // flow.
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                // An expired login is met by the pages' own requests, which prompt for it.
            }
        });
    }

    @Override
    public MainPageBean getPage(int index) {
        // Reads the list that showPages saved in the model, so it answers only after start has
        // run.
        return model.getPages().get(index);
    }

    @Override
    public void showPages(List<MainPageBean> pages, int index) {
        // The model stores the list first, so getPage can serve the same list the view is given.
        model.savePages(pages, index);
        if (view != null) {
            view.onPagesReady(pages, index);
        }
    }

    @Override
    public void showLoading() {
        pageControl.showLoading(null);
    }

    @Override
    public void hideLoading() {
        pageControl.hideLoading();
    }

    @Override
    public void onDestroy() {
        // Lets pending network callbacks see that the page is gone and do nothing.
        view = null;
        pageControl = null;
    }
}
