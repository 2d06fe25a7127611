/*
 * Splash screen that plays a logo frame animation while InitPresenter checks the session, then
 * sends the user to login, the main screen, the send-to screen or a lock screen. Two events happen
 * independently: the animation ends, and the presenter reports login needed or logged in. The int
 * field state joins them: 1 and 2 remember a presenter result that came early, and 3 marks the
 * animation as done. Whichever event comes second does the navigation. The presenter starts only
 * once storage permission is held, either in initLogoView or after the permission dialog, and it
 * is stopped in onDestroy.
 */
package com.quaralia.app.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.SessionContract;
import com.quaralia.app.presenter.InitPresenter;
import com.quaralia.app.project.utils.LogoFrameView;
import com.quaralia.app.project.utils.PicIdProvider;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToManager;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.util.FingerLockHelper;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GestureLockHelper;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends FrmBaseActivity implements SessionContract.IView
{

    /**
     * Stays null until storage permission is granted, so every use checks for null.
     */
    private SessionContract.IPresenter presenter;

    @Override
    protected boolean enableSlidClose()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set to 1 when this launch lands on a task that already exists, for example tapping the
        // launcher icon while the app runs in the background. The splash then closes, so the
        // existing screens show instead of a second splash.
        int finishAtOnce = 0;
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finishAtOnce = 1;
        }
        else
        {
            if (!isTaskRoot() &&
                    getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(getIntent().getAction()))
            {
                finishAtOnce = 1;
            }
        }
        // On the first launch the splash always runs, even for a launch that looks repeated.
        if (finishAtOnce != 0 && AppContext.getInstance().isFirstLaunch())
        {
            finishAtOnce = 0;
        }

        // finish is only called after super.onCreate has run the base setup.
        super.onCreate(savedInstanceState);
        if (finishAtOnce != 0)
        {
            finish();
        }
        else
        {
            // initLayout and initLogoView use ivTop and lyRoot, so they run only after setLayout.
            setLayout(R.layout.wpl_init_activity);
            initLayout();
            initLogoView();
        }
    }

    public void initLogoView()
    {
        DeviceUtil.setStatusBarTransparent(this, false);
        pageControl.setStatusPadding(false);
        pageControl.setNavBarPadding(false);
        pageControl.getNbBar().hide();
        // Without the permission no presenter starts here; onFinished requests the permission once
        // the animation ends.
        if (PermissionUtil.hasPermission(getContext(), PermissionUtil.STORAGE_PERMISSION))
        {
            presenter = new InitPresenter(pageControl, this);
            presenter.start();
        }
        ivTop.setFrames(PicIdProvider.getPicIds());
        ivTop.setOnFrameFinishedListener(new LogoFrameView.OnFrameFinishedListener()
        {

            @Override
            public void onStarted()
            {
            }

            @Override
            public void onFinished()
            {
                // Asks for storage only after the animation; the answer arrives in
                // onRequestPermissionsResult.
                if (!PermissionUtil.hasPermission(getContext(), PermissionUtil.STORAGE_PERMISSION))
                {
                    PermissionUtil.requestPermission(getContext(), PermissionUtil.STORAGE_PERMISSION, PermissionUtil.REQUEST_CODE_STORAGE);
                }
                else
                {
                    // state 1 or 2 means the presenter answered during the animation. state is set
                    // to 3 first, so the called method takes its navigating branch instead of
                    // storing the result again.
                    if (state == 1) {
                        state = 3;
                        onLoginNeeded();
                    } else if (state == 2) {
                        state = 3;
                        onLoggedIn();
                    }
                }
                // Marks the animation as finished in every branch, so a later onLoginNeeded or onLoggedIn
                // navigates at once.
                state = 3;
            }
        });
        ivTop.setGapTime(35);
        ivTop.start();
    }

    @BindView(R.id.iv_top)
    LogoFrameView ivTop;
    @BindView(R.id.root)
    LinearLayout lyRoot;
    /**
     * 0 means nothing yet or an error, 1 means login needed arrived early, 2 means logged in
     * arrived early, and 3 means the animation has ended.
     */
    int state = 0;

    @Override
    public void onLoggedIn()
    {
        // Before the animation ends, the result is only recorded as 2 for onFinished to act on.
        if (state == 3)
        {
            // Fingerprint lock wins over gesture lock. A pending send-to makes SendToActivity, not
            // MainActivity, the screen opened after unlocking.
            if (FingerLockHelper.isFingerLockEnabled())
            {
                if (SendToManager.getInstance().hasPendingSendTo())
                {
                    FingerLoginActivity.go(this, SendToActivity.class);
                }
                else
                {
                    FingerLoginActivity.go(this, MainActivity.class);
                }
            }
            else if (GestureLockHelper.isGestureLockEnabled())
            {
                if (SendToManager.getInstance().hasPendingSendTo())
                {
                    GestureLoginActivity.go(this, SendToActivity.class);
                }
                else
                {
                    GestureLoginActivity.go(this, MainActivity.class);
                }
            }
            else
            {
                if (SendToManager.getInstance().hasPendingSendTo())
                {
                    SendToActivity.go(getActivity());
                    return;
                }
                MainActivity.go(getContext(), false);
            }
            finish();
        }
        else
        {
            state = 2;
        }
    }

    @Override
    public void onLoginNeeded()
    {
        // The splash's extras, such as send-to data, are copied to LoginActivity, which is also
        // told to check for updates.
        if (state == 3){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("needCheckUpdate", true);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        } else {
            state = 1;
        }
    }

    @Override
    public void onJumpUrl(String url)
    {
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        // The URL goes through the plugin client under the "pageurl" key with no callback. The
        // splash closes right after, without waiting for any result.
        PluginClient.getInstance().invoke(this, "ejs.provider.openNewPage", params, null);
        finish();
    }

    @Override
    public void onError(String errorMsg)
    {
        // Resetting to 0 keeps a later onFinished from navigating; the only way on is the dialog,
        // which closes the screen.
        state = 0;
        DialogHelper.showDialog(InitActivity.this, getString(R.string.warn), errorMsg, false, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled; other request codes are left to the base class.
        if (requestCode == PermissionUtil.REQUEST_CODE_STORAGE)
        {
            try
            {
                if (PermissionUtil.hasPermission(getContext(), PermissionUtil.STORAGE_PERMISSION))
                {

                    // Kept in the field, so onDestroy stops it as it stops the one from initLogoView.
                    presenter = new InitPresenter(pageControl, this);
                    presenter.start();

                }
                else
                {
                    // Denied: confirm opens the app settings and cancel does not, but both close
                    // the splash.
                    DialogHelper.showDialog(getContext(), null, getString(R.string.permission_storage), false, getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            PermissionUtil.openAppSettings(getActivity());
                            finish();
                        }
                    }, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                }
            }
            catch (IllegalArgumentException ex)
            {
                // An IllegalArgumentException from this block is only logged, and the splash stays
                // open as it is.
                ex.printStackTrace();
            }

        }
    }

    /**
     * 设置图片的布局.
     */
    public void initLayout()
    {
        // The logo is a square that fills the screen width less 40dp, with 20dp margins on each
        // side. A tall screen, 1080x2340 for example (ratio 2.17 > 1.9), gets img_bg and a 160dp
        // top margin. A 1080x1920 screen (ratio 1.78) gets img_bg1 and a 65dp top margin.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The cast requires ivTop's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivTop.getLayoutParams();
        layoutParams.height = screenWidth - DensityUtil.dp2px(getActivity(), 40);
        layoutParams.width = screenWidth - DensityUtil.dp2px(getActivity(), 40);
        layoutParams.leftMargin = DensityUtil.dp2px(getActivity(), 20);
        layoutParams.rightMargin = DensityUtil.dp2px(getActivity(), 20);
        if (((double) screenHeight / screenWidth) > 1.9)
        {
            lyRoot.setBackgroundResource(R.mipmap.img_bg);
            layoutParams.topMargin = (DensityUtil.dp2px(getActivity(), 160));
        }
        else
        {
            lyRoot.setBackgroundResource(R.mipmap.img_bg1);
            layoutParams.topMargin = (DensityUtil.dp2px(getActivity(), 65));
        }
        ivTop.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy()
    {
        // The presenter is stopped only if one was created, which needs storage permission.
        super.onDestroy();
        if (presenter != null)
        {
            presenter.onDestroy();
        }
    }
}
