/*
 * Login form that checks the user's input, passes the id and password to the presenter, and acts
 * on the presenter's answers. A success opens SendToActivity when a send-to is pending, or
 * MainActivity otherwise. The other answers give a locked-account dialog, a device check screen,
 * or an error toast. Screenshots of the window are blocked. onDestroy releases the presenter, and
 * it also drops a pending send-to if the user never logged in.
 */
package com.quaralia.app.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ShareContract;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToManager;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;

/**
 * Login screen; LoginPresenter does the account work and reports back through IView.
 */
public class LoginActivity extends FrmBaseActivity implements View.OnClickListener, ShareContract.IView
{
    private ShareContract.IPresenter presenter;

    @Override
    protected boolean enableSlidClose()
    {
        return false;
    }

    /**
     * Fields are package-private so LoginActivity_ViewBinding can assign them.
     */
    @BindView(R.id.ll_head)
    RelativeLayout rlHead;
    @BindView(R.id.tv_appname)
    TextView tvAppName;
    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_namehint)
    TextView tvNameHint;
    @BindView(R.id.tv_pwdhint)
    TextView tvPwdHint;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pageControl.setStatusPadding(false);
        pageControl.setNavBarPadding(false);
        pageControl.getNbBar().hide();
        setLayout(R.layout.wpl_login_activity);
        bindListeners();

        // Started after the views are bound, because showLoginId may fill etLoginid.
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }

    public void bindListeners()
    {
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        adjustHeadLayout();
        // Starts masked; togglePasswordVisibility compares against the visible-password type to
        // switch between the two states.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        etLoginid.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing hides the id error hint; the clear icon shows only while the id field has
                // text.
                tvNameHint.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });


        etPwd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tvPwdHint.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Either the IME Go action or a hardware Enter key-down starts a login. Returning
                // true consumes every editor action, even ones that do not log in.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    login();
                }
                return true;
            }
        });
    }

    @Override
    public void setScreenShotEnable()
    {
        // FLAG_SECURE keeps the login screen out of screenshots and recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onClick(View v)
    {
        // Matched by view identity against the bound fields.
        if (v == btnLogin)
        {
            login();
        }
        else if (v == ivClear)
        {
            clearInput();
        }
        else if (v == ivShowPwd)
        {
            togglePasswordVisibility();
        }
    }

    @Override
    public void showLoginId(String userName)
    {
        // An empty or null name leaves the form untouched; otherwise the id is filled in and the
        // cursor moves to the password.
        if (!TextUtils.isEmpty(userName))
        {
            etLoginid.setText(userName);
            etPwd.requestFocus();
        }
    }

    @Override
    public void onLoginSuccess()
    {
        hideLoading();

        EditText editText;
        // The keyboard is hidden from whichever field holds focus.
        if (etLoginid.hasFocus())
        {
            editText = etLoginid;
        }
        else
        {
            editText = etPwd;
        }

        DeviceUtil.hideSoftInput(editText);
        // Marked as logged in before leaving, because onDestroy reads this flag to decide whether
        // to keep the pending send-to.
        AccountManager.getInstance().setLoggedIn(true);
        if (SendToManager.getInstance().hasPendingSendTo())
        {
            SendToActivity.go(getActivity());
            return;
        }

        MainActivity.go(getContext(), true);
    }


    @Override
    public void onAccountLocked()
    {
        hideLoading();
        // A dialog titled with the failure text, with only a confirm button and no listeners.
        DialogHelper.showDialog(pageControl.getContext(), getString(R.string.login_more_fail), null, false, getString(R.string.confirm), "", null, null);
    }

    @Override
    public void onError(String errorMsg)
    {
        hideLoading();
        // The button is made clickable again so the user can retry.
        btnLogin.setClickable(true);
        // The toast is skipped while the activity is finishing; an empty message falls back to the
        // generic login failure text.
        if (!isFinishing())
            toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.login_fail) : errorMsg);
    }

    public void login()
    {
        // The id is trimmed and lower-cased, so " Alice " becomes "alice". The password is only
        // trimmed, so spaces at its ends are dropped.
        String userName = etLoginid.getText().toString().trim().toLowerCase();
        String pwd = etPwd.getText().toString().trim();

        // The id is checked first; if both fields are empty, only the id hint shows.
        if (TextUtils.isEmpty(userName))
        {
            tvNameHint.setVisibility(View.VISIBLE);
            tvNameHint.setText(getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd))
        {
            tvPwdHint.setVisibility(View.VISIBLE);
            tvPwdHint.setText(getString(R.string.login_pwd_empty));
            return;
        }

        // The loading indicator is shown before the isLoggingIn check.
        this.showLoading(getString(R.string.login_ing));
        // The presenter call runs only when isLoggingIn() is false.
        if (!presenter.isLoggingIn())
        {
            presenter.login(userName, pwd, null);
        }
    }

    /**
     * 是否显示密码
     */
    public void togglePasswordVisibility()
    {

        // The whole input type is compared with the visible-password variation. The initial masked
        // type differs from it, so the first tap makes the password visible, and the next tap
        // masks it again.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
        }
        else
        {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }

        // Puts the caret back at the end of the password after the input type changes.
        Editable spanText = etPwd.getText();
        Selection.setSelection(spanText, spanText.length());

    }

    /**
     * 清空输入的用户名密码
     */
    private void clearInput()
    {
        // Emptying the fields also hides the name and password hints through the text watchers.
        ivClear.setVisibility(View.GONE);
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        // The presenter is told, so it can react to the cleared form.
        presenter.onInputCleared();
    }

    @Override
    public void onDeviceCheck()
    {
        hideLoading();
        // Passes the same normalized id and trimmed password as login, then closes this screen.
        DeviceCheckActivity.go(this, etLoginid.getText().toString().trim().toLowerCase(), etPwd.getText().toString().trim());
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A pending send-to is dropped only when this screen was opened with send-to data and the
        // user leaves without logging in.
        if (!AccountManager.getInstance().isLoggedIn() && getIntent().hasExtra("sendto_sendfileurl"))
        {
            SendToManager.getInstance().clearPendingSendTo();
        }
        if(presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * 按屏幕高宽比调整头部布局
     */
    private void adjustHeadLayout()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Uses the same 1.9 height-to-width threshold as the splash. Taller screens get a 250dp
        // head with the app name 60dp down; others get 220dp and 50dp.
        if (((double) screenHeight / screenWidth) > 1.9)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlHead.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(getContext(), 250);
            rlHead.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams appName = (RelativeLayout.LayoutParams) tvAppName.getLayoutParams();
            appName.topMargin = DensityUtil.dp2px(getContext(), 60);
            tvAppName.setLayoutParams(appName);

        }
        else
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlHead.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(getContext(), 220);
            rlHead.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams appName = (RelativeLayout.LayoutParams) tvAppName.getLayoutParams();
            appName.topMargin = DensityUtil.dp2px(getContext(), 50);
            tvAppName.setLayoutParams(appName);
        }
    }


    /**
     * Opens the login screen without asking it to check for updates.
     */
    public static void go(Context context)
    {
        go(context, false);
    }

    public static void go(Context context, boolean needCheckUpdate)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }
}
