/*
 * Builds one home-page card from frm_card_view and implements CardViewController, so the card's
 * page can change the header, tip, title button, action bar and content height. The constructor
 * gives the content container a freshly generated id, and fragments are added into the container
 * by that id. Loading takes two steps. showFragment only records the activity, fragment and tag,
 * and a later startLoad commits the add transaction, once.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.app.R;

/**
 * A card of the home page (frm_card_view): header with icon, title and a title button, a tip, the
 * container of the card's page, and a bar of action buttons.
 */
public class CardView extends LinearLayout implements CardViewController {

    public interface OnButtonClickListener {
        void onButtonClick(View v, int pos);
    }

    public View headerView;
    /**
     * Holds the card's fragment; each card has its own id.
     */
    protected View containerView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView titleButton;
    private final TextView tipView;
    private final LinearLayout actionBar;
    /**
     * Held from showFragment until startLoad, and cleared as soon as the fragment has been added.
     */
    private AppCompatActivity pendingActivity;
    private Fragment pendingFragment;
    private String pendingTag;

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        inflate(context, R.layout.frm_card_view, this);
        headerView = findViewById(R.id.frm_card_header);
        iconView = (ImageView) findViewById(R.id.frm_card_icon);
        titleView = (TextView) findViewById(R.id.frm_card_title);
        titleButton = (TextView) findViewById(R.id.frm_card_title_btn);
        tipView = (TextView) findViewById(R.id.frm_card_tip);
        actionBar = (LinearLayout) findViewById(R.id.frm_card_actions);
        containerView = findViewById(R.id.frm_card_container);
        // Every inflated card gets the same container id from the layout, and the fragment manager
        // finds its container by id. Without a unique id, fragments from several cards could land
        // in the first matching view.
        containerView.setId(View.generateViewId());
    }

    public void setHeader(String title, String iconUrl) {
        headerView.setVisibility(VISIBLE);
        titleView.setText(title);
        // The icon loads only after the global ImageLoader has been initialised; otherwise the
        // title is still set and the icon keeps whatever image it had.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(iconUrl, iconView);
        }
    }

    /**
     * Card height in px of the given number of height units.
     */
    public int calcHeight(float heightUnit) {
        // For example, if frm_card_unit resolves to 100px, 1.5 units gives Math.round(150.0) =
        // 150px.
        return Math.round(heightUnit * getResources().getDimension(R.dimen.frm_card_unit));
    }

    /**
     * Shows the fragment in the container once {@link #startLoad()} runs.
     */
    protected void showFragment(AppCompatActivity activity, Fragment fragment, int normalHeight, String tag) {
        // Only the minimum height is set here, so the card keeps its space before the fragment has
        // drawn anything.
        containerView.setMinimumHeight(normalHeight);
        pendingActivity = activity;
        pendingFragment = fragment;
        pendingTag = tag;
    }

    /**
     * Adds the fragment given to showFragment, which starts loading the card's page.
     */
    public void startLoad() {
        // Calling this before showFragment, or a second time, does nothing, because the pending
        // fragment is null then.
        if (pendingFragment != null) {
            // commit() schedules the add, so the fragment's views appear on a later pass of the
            // main loop.
            pendingActivity.getSupportFragmentManager().beginTransaction()
                    .add(containerView.getId(), pendingFragment, pendingTag).commit();
            pendingActivity = null;
            pendingFragment = null;
        }
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setTitle(String text, String imageUrl) {
        setHeader(text, imageUrl);
    }

    @Override
    public void hideTitleBar() {
        headerView.setVisibility(GONE);
    }

    @Override
    public void addActionButtons(String[] titles, final OnButtonClickListener listener) {
        // Old buttons are removed first, so a repeated call replaces the bar instead of adding to
        // it.
        actionBar.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // A final copy of i for the listener, so each button reports its own index; the second
            // title reports pos 1.
            final int pos = i;
            TextView button = new TextView(getContext());
            button.setText(titles[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.frm_nb_text));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(v, pos);
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so three titles get a third of the
            // width each.
            actionBar.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        actionBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideActionBar() {
        actionBar.setVisibility(GONE);
    }

    @Override
    public void showTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(VISIBLE);
    }

    @Override
    public void hideTip() {
        tipView.setVisibility(GONE);
    }

    @Override
    public void setTitleButton(String text, OnClickListener listener) {
        titleButton.setText(text);
        titleButton.setOnClickListener(listener);
        titleButton.setVisibility(VISIBLE);
    }

    @Override
    public void setContentHeightByUnit(float unit) {
        // The existing LayoutParams are reused so the type and margins from the inflated layout
        // stay; only the height changes, and setLayoutParams asks for a new layout.
        ViewGroup.LayoutParams lp = containerView.getLayoutParams();
        lp.height = calcHeight(unit);
        containerView.setLayoutParams(lp);
    }
}
