package com.quaralia.app.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.contract.ShareContract;
import com.quaralia.app.util.AboutUpdateChecker;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.Map;

/**
 * Login: the platform checks the account, then the SSO token, the user's info and the IM login
 * follow; the first failure ends the chain.
 */
public class LoginPresenter implements ShareContract.IPresenter {
    /** Platform check answers: 1002 the device must be checked, 1003 locked after failed checks. */
    private static final int CODE_DEVICE_CHECK = 1002;
    private static final int CODE_LOCKED = 1003;

    private PageControl pageControl;
    private ShareContract.IView view;
    private final com.quaralia.app.data.LoginPresenter model;
    /**
     * Set when a login starts; cleared only when the chain ends or a step fails.
     */
    private boolean running;
    private AboutUpdateChecker updateChecker;

    public LoginPresenter(PageControl pageControl, ShareContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        model = new com.quaralia.app.data.LoginPresenter();
    }

    /**
     * Drops the old session and fills in the remembered login id.
     */
    @Override
    public void start() {
        // The old session goes before the login id is shown.
        model.clearSession();
        view.showLoginId(model.getLoginId());
        // The splash opens the login screen with "needCheckUpdate": a newer version is offered then.
        if (pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateChecker = new AboutUpdateChecker(pageControl);
            updateChecker.check(new ResponseCallback<UpdateBean>() {
                @Override
                public void onResponse(UpdateBean result) {
                    // updateChecker is null after onDestroy, so a late answer shows no dialog.
                    if (updateChecker != null && updateChecker.hasUpdate()) {
                        updateChecker.showUpdateDialog();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message, JsonObject data) {
                }
            });
        }
    }

    /**
     * True while a login runs.
     */
    @Override
    public boolean isLoggingIn() {
        return running;
    }

    @Override
    public void login(final String loginid, final String pwd, final Map<String, String> params) {
        // Doesn't check running itself; callers use isLoggingIn to avoid starting a second chain.
        running = true;
        final Context context = pageControl.getContext();
        // The login type is the app's platform string resource.
        String type = context.getString(R.string.platform);
        // Each step starts only inside the previous step's success.
        model.checkAccount(context, loginid, pwd, type, new Step() {
            @Override
            void next(JsonObject result) {
                model.requestToken(context, loginid, pwd, params, new Step() {
                    @Override
                    void next(JsonObject token) {
                        model.loadUserInfo(context, new Step() {
                            @Override
                            void next(JsonObject user) {
                                // User info is stored only when the reply has it; the chain goes
                                // on either way.
                                if (user != null) {
                                    AccountManager.getInstance().setUserInfo(user.toString());
                                }
                                model.loginIm(context, loginid, pwd, new Step() {
                                    @Override
                                    void next(JsonObject im) {
                                        // The only place a successful chain clears the flag.
                                        running = false;
                                        if (view != null) {
                                            view.onLoginSuccess();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The inputs were cleared: forget the token, the user's data and the remembered id.
     */
    @Override
    public void onInputCleared() {
        model.clearLoginData();
    }

    /**
     * Called as the login screen goes away: no answer reaches it after this.
     */
    @Override
    public void onDestroy() {
        if (updateChecker != null) {
            // The checker is released and dropped, so its late answer shows nothing.
            updateChecker.release();
            updateChecker = null;
        }
        view = null;
        pageControl = null;
    }

    /**
     * One step of the chain: success goes on, a failure ends the login.
     */
    private abstract class Step implements ResponseCallback<JsonObject> {
        abstract void next(JsonObject result);

        @Override
        public void onResponse(JsonObject result) {
            // After onDestroy the chain stops at the next answer.
            if (view != null) {
                next(result);
            }
        }

        @Override
        public void onFailure(int errorCode, String message, JsonObject data) {
            // Cleared before the view check, so the flag drops even after onDestroy.
            running = false;
            if (view == null) {
                return;
            }
            // These two codes get their own screens; any other failure shows its message.
            if (errorCode == CODE_DEVICE_CHECK) {
                view.onDeviceCheck();
            } else if (errorCode == CODE_LOCKED) {
                view.onAccountLocked();
            } else {
                view.onError(message);
            }
        }
    }
}
