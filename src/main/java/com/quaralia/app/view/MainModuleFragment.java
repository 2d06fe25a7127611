/*
 * Builds the home tab as a scroll view with a header image, a date and slogan, shortcut icons, a
 * native module card and web cards listed by a CardViewPresenter. onActivityCreated registers for
 * bus events, sets the layout, wires views and the title bar, then starts the presenter. The
 * presenter calls back initShortcutCard, onCardsLoaded and addCardViews. The web cards are kept in
 * cardViews by card id, and the presenter reads them back through getViews. Scrolling drives the
 * nav bar colours, the header image scale and the slogan alpha. onActivityResult rebuilds cards
 * after editing.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardViewContract;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.presenter.CardViewPresenter;
import com.quaralia.app.util.QrCodeHandler;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.app.widget.modulecard.ModuleCardNoSilde;
import com.quaralia.app.widget.modulecard.ShortcutCard;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.ObservableScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own scroll view for scroll and overscroll, and to the module card for tip count
 * changes.
 */
public class MainModuleFragment extends FrmBaseFragment implements CardViewContract.IView, ModuleCard.OnTipsChangeListener, ObservableScrollView.OverScrolledListener, ObservableScrollView.ScrollViewListener {

    //上下滑动的root view
    @BindView(R.id.sv)
    ObservableScrollView sv;
    //用来监测sv的高度
    @BindView(R.id.view_flag)
    View flag;
    //顶部的背景图片
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    //greeting标语
    @BindView(R.id.ll_slogan)
    LinearLayout llSloganParent;
    /**
     * Receives the nav bar view, which setupTitleBar moves here from the activity's root layout.
     */
    @BindView(R.id.ll_nbbar)
    LinearLayout llNbbarParent;
    //日期
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    //卡片
    @BindView(R.id.ll_edit_card)
    LinearLayout llEditCard;
    /**
     * Holds the module card first and the web cards after it. The edit-result handling relies on
     * the web cards being the last children.
     */
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    /**
     * Filled from the children of ll_shortcut and handed to ShortcutCard.
     */
    private ImageView[] shortcutIcons;

    //保存已经添加到llContainer中的view
    private Map<String, View> cardViews;
    /**
     * True while the scroll position is past the sticky threshold. Delayed runnables and type 4097
     * events read it to pick the status bar font colour.
     */
    private boolean navBarTinted;
    private QrCodeHandler scanHandler;
    private CardViewContract.IPresenter presenter;
    /**
     * Each addCard call replaces this reference, so it points to the last module card added.
     */
    private ModuleCard moduleCard;
    private ShortcutCard shortcutCard;

    /**
     * 创建module fragment
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_module_fragment);
        initViews();
        presenter = new CardViewPresenter(pageControl, this);
        presenter.start();
    }

    public void initViews() {
        //初始化shortcutIcons
        LinearLayout llShortcut = (LinearLayout) findViewById(R.id.ll_shortcut);
        // Every child of ll_shortcut is cast to ImageView, so any other child type makes the cast
        // throw.
        shortcutIcons = new ImageView[llShortcut.getChildCount()];
        for (int i = 0; i < shortcutIcons.length; i++) {
            shortcutIcons[i] = (ImageView) llShortcut.getChildAt(i);
        }
        //添加滑动监听
        sv.setOverScrolledListener(this);
        sv.setScrollViewListener(this);

        setupTitleBar();

        adjustBackgroundHeight();

        ViewHelper.setPivotX(ivBg, 0.0F);

        //按下flag区域时关闭sv的触摸处理
        flag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    sv.setTouch(false);
                }
                return false;
            }
        });
    }

    @OnClick(R.id.iv_edit_card)
    public void goEditCardActivity() {
        // The edit screen is started from the page fragment with EditCardActivity.REQUEST_CODE,
        // and onActivityResult handles what it returns.
        EditCardActivity.go(pageControl.getFragment(), EditCardActivity.REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在resume周期更新一下日期
        refreshDate();
        // Tips are refreshed only when logged in and only once the presenter has caused a module
        // card to be added.
        if (AccountManager.getInstance().isLoggedIn() && moduleCard != null) {
            moduleCard.refreshTips();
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
        if (scanHandler != null) {
            scanHandler.release();
            scanHandler = null;
        }
        if (cardViews != null) {
            cardViews.clear();
            cardViews = null;
        }
        if (shortcutIcons != null) {
            shortcutIcons = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        // The presenter is set in onActivityCreated and is not null-checked here. Page control is
        // nulled before this point, which is what the delayed nav bar runnables check.
        presenter.onDestroy();
        if (moduleCard != null) {
            moduleCard.destroy();
            moduleCard = null;
        }
        if (shortcutCard != null) {
            shortcutCard.destroy();
            shortcutCard = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 only reloads the modules of the current module card.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            //更新模块卡片
            moduleCard.refreshModules();
        } else if ((requestCode == ScanCaptureActivity.REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            String scanResult = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            if (scanHandler == null) {
                scanHandler = new QrCodeHandler(pageControl);
            }
            scanHandler.handleScanResult(scanResult);
        } else if (requestCode == EditCardActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 刷新需要删除编辑完成后的,非原生卡片节点,再刷新数据,进行重新添加
            int childCount = llContainer.getChildCount();
            int delNum = 0;
            for (int i = 1; i < childCount; i++) {
                if (llContainer.getChildAt(i) instanceof EJSCardView) {
                    delNum++;
                }
            }
            llContainer.removeViewsInLayout(childCount - delNum, delNum);
            addCardViews(pageControl.getContext());
            presenter.onCardsEdited();
        }
    }

    @Override
    public void initShortcutCard() {
        // Built when the presenter calls back, after initViews has filled shortcutIcons.
        shortcutCard = new ShortcutCard(pageControl, shortcutIcons);
        shortcutCard.init();
    }


    @Override
    public void onCardsLoaded(List<CardBean> dataList) {
        // Each entry tagged "module" adds a sliding module card. A null list adds the non-sliding
        // card and hides the edit button instead.
        if (dataList != null) {
            //处理卡片
            for (CardBean element : dataList) {
                if (TextUtils.equals("module", element.nativetag)) {
                    addDefaultCard();
                }
            }
            //显示编辑按钮
            llEditCard.setVisibility(View.VISIBLE);
        } else {
            //默认卡片
            addCard("1");
            // 默认加载原生卡片时,隐藏编辑按钮
            llEditCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTipsChanged(Object tips) {
        // Only Integer tips are used. Any value above zero shows the badge, and zero or less
        // clears it.
        if (getActivity() instanceof MainPageContract.IView && tips instanceof Integer) {
            int num = (int) tips;
            ((MainPageContract.IView) getActivity()).showBadge(pageControl.getFragment(), num > 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Reapplies the status bar font that matches the current scroll state when the event names
        // this fragment.
        if (4097 == event.type) {
            if (event.data != null && event.data.get("fragment") == this) {
                pageControl.setStatusBarFontDark(navBarTinted);
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
        // The current scroll offsets are read from the view and fed into the overscroll logic,
        // with no clamping.
        onOverScrolled(view, view.getScrollX(), view.getScrollY(), false, false);
    }

    /**
     * 配置背景在滚动时的缩放和标语在滚动及背景缩放时的透明度
     */
    @Override
    public void onOverScrolled(ObservableScrollView scrollView, int l, int t, boolean clampedX, boolean clampedY) {
        // A negative offset, from pulling down past the top, is treated as 0.
        if (t < 0) {
            t = 0;
        }
        int bgHeight = ivBg.getHeight();
        // The threshold is 5 px short of the marker view's height. With a height of 300, any t
        // above 295 gives the sticky style.
        if (t > flag.getHeight() - 5) {
            //滑动到顶部吸顶
            pageControl.getNbBar().setNbBackground(R.color.nbbar_bg);
            pageControl.getNbBar().getViewHolder().nbLine.setVisibility(View.VISIBLE);
            pageControl.getNbBar().getViewHolder().tvTitle.setTextColor(Color.BLACK);
            pageControl.getNbBar().setNbTintColor(getResources().getColor(R.color.nbbar_bg_blue));
            // The status bar update is posted only when the state flips, 200 ms later. The
            // runnable reads navBarTinted when it runs, so the latest state is applied.
            if (!navBarTinted) {
                navBarTinted = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageControl is null once the fragment is destroyed.
                        if (pageControl != null) {
                            ((FrmBaseActivity) pageControl.getActivity()).pageControl.setStatusBarFontDark(navBarTinted);
                        }
                    }
                }, 200);
            }
        } else {
            pageControl.getNbBar().setNbBackground(0);
            pageControl.getNbBar().hideLine();
            pageControl.getNbBar().getViewHolder().tvTitle.setTextColor(Color.WHITE);
            pageControl.getNbBar().setNbTintColor(Color.WHITE);
            if (navBarTinted) {
                navBarTinted = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageControl is null once the fragment is destroyed.
                        if (pageControl != null) {
                            ((FrmBaseActivity) pageControl.getActivity()).pageControl.setStatusBarFontDark(navBarTinted);
                        }
                    }
                }, 200);
            }
        }
        // With bgHeight 400: t = 100 gives a scale of 0.75 and an alpha of 0.5. Past t = 200 the
        // alpha falls below 0 and is no longer updated.
        float scale = 1 - (float) t / bgHeight;
        scale = scale > 1 ? 1 : scale;
        //根据滑动距离修改背景图的大小,上拉时会缩小
        if (scale >= 0) {
            ViewHelper.setScaleY(ivBg, scale);
        }
        //根据滑动距离修改sloganView透明度
        float alpha = 1 - (float) 2 * t / bgHeight;
        alpha = alpha > 1 ? 1 : alpha;
        if (alpha >= 0) {
            ViewHelper.setAlpha(llSloganParent, alpha);
        }
    }

    /**
     * 添加模块桌面卡
     */
    public void addDefaultCard() {
        // "0" selects the sliding ModuleCard in addCard.
        addCard("0");
    }

    public void addCard(String type) {
        // Only "1" gives the non-sliding card. Any other value gives ModuleCard. Each call adds
        // another card to the container.
        if (TextUtils.equals(type, "1")) {
            moduleCard = new ModuleCardNoSilde(pageControl, this);
        } else {
            moduleCard = new ModuleCard(this.pageControl, this);
        }
        moduleCard.setLayoutParams(createCardParams());
        llContainer.addView(moduleCard);
    }


    /**
     * 遍历所有卡片进行添加
     */
    @Override
    public void addCardViews(Context context) {
        // The map is created on first use and lives until onDestroy.
        if (cardViews == null) {
            cardViews = new HashMap<>();
        }
        List<CardBean> cardList = presenter.getCards();
        for (CardBean element : cardList) {
            // An id already seen is not rebuilt. Its view is removed and appended again, so the
            // container order follows the presenter's list order.
            if (cardViews.containsKey(element.id)) {
                //已经添加过了的cardView不能再添加，需要先removeview再addview
                llContainer.removeView(cardViews.get(element.id));
                llContainer.addView(cardViews.get(element.id));
                continue;
            }
            EJSCardView cardView = new EJSCardView(context);
            EJSBean bean = new EJSBean(element.pageurl);
            // The header is hidden only when both title and icon URL are empty.
            if (TextUtils.isEmpty(element.title) && TextUtils.isEmpty(element.iconurl)) {
                cardView.headerView.setVisibility(View.GONE);
            } else {
                cardView.setHeader(element.title, element.iconurl);
            }
            // The page is shown with a height worked out from the card's height unit.
            cardView.showPage((AppCompatActivity) pageControl.getActivity(), bean, cardView.calcHeight(element.heightunit));
            // The scroll view is passed to the card, whose page's web view does not exist yet.
            cardView.setParentScrollView(sv);
            cardView.setLayoutParams(createCardParams());
            cardView.startLoad();
            //添加此卡片
            llContainer.addView(cardView);
            // Cards are keyed by id, so a later entry with the same id moves the earlier view
            // rather than adding a new one.
            cardViews.put(element.id, cardView);
        }
    }

    @Override
    public Map<String, View> getViews() {
        // This is null until the first addCardViews call and again after onDestroy.
        return cardViews;
    }

    /**
     * 刷新日期
     */
    private void refreshDate() {
        // The date is shown as year-month-day, and the weekday comes from DateUtil.
        String date = DateUtil.format(new Date(), "yyyy-MM-dd");
        String week = DateUtil.getWeek();
        tvDate.setText(date);
        tvWeek.setText(week);
    }

    /**
     * 设置标题栏显示的内容和颜色
     */
    private void setupTitleBar() {
        //设置标题
        setTitle(getString(R.string.app_name));
        //配置导航
        LinearLayout rootLayout = (LinearLayout) pageControl.getRootView().findViewById(R.id.root_layout);
        View nbView = pageControl.getNbBar().getNbView();
        if (rootLayout.getChildAt(0) == nbView) {
            rootLayout.removeViewAt(0);
        }
        llNbbarParent.addView(pageControl.getNbBar().getNbView());
        pageControl.getNbBar().hideBack();
        pageControl.getNbBar().hideLine();
        pageControl.getNbBar().setNbBackground(0);
        pageControl.getNbBar().setNbTintColor(Color.WHITE);
        //修改baseactivity中title的颜色
        pageControl.getNbBar().getViewHolder().tvTitle.setTextColor(Color.WHITE);
    }

    /**
     * 适配透明状体栏的背景调整
     */
    private void adjustBackgroundHeight() {
        // With a transparent status bar, the image height is the status bar height plus the header
        // dimension, so the image also fills the area behind the status bar.
        if (pageControl.isStatusBarTransparent()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
            params.height = pageControl.getStatusBarHeight() + pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_topiv_height);
            ivBg.setLayoutParams(params);
        }
    }

    /**
     * Each card gets its own full-width, wrap-content params with the card spacing as its bottom
     * margin.
     */
    private LinearLayout.LayoutParams createCardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing));
        return params;
    }

}
