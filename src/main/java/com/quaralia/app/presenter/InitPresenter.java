package com.quaralia.app.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.contract.SessionContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * Splash: runs the init request, then tells the view where to go: the jump url, the main screen
 * for a stored session, else the login screen.
 */
public class InitPresenter implements SessionContract.IPresenter {
    private PageControl pageControl;
    private SessionContract.IView view;
    private final com.quaralia.app.data.InitPresenter model;

    public InitPresenter(PageControl pageControl, SessionContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        // Named in full, since it shares this class's simple name.
        model = new com.quaralia.app.data.InitPresenter(pageControl);
    }

    @Override
    public void start() {
        Context context = pageControl.getContext();
        // init runs before the request.
        model.init(context);
        model.requestInit(context, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // Answers after onDestroy are dropped.
                if (view == null) {
                    return;
                }
                String url = model.getJumpUrl();
                // A jump url wins over a stored session.
                if (!TextUtils.isEmpty(url)) {
                    view.onJumpUrl(url);
                } else if (model.isLoggedIn()) {
                    view.onLoggedIn();
                } else {
                    view.onLoginNeeded();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                if (view != null) {
                    view.onError(errorDesc);
                }
            }
        });
    }

    /**
     * Called as the splash goes away: no answer reaches it after this.
     */
    @Override
    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
