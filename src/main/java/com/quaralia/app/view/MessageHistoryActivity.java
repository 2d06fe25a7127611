/*
 * Shows one message type's history as two swipeable pages of the same type: unread first, all
 * second. Each Page owns a RecyclerView and a presenter, and the presenter calls back into the
 * Page to fill the list. The activity starts both presenters at once and tells them which one is
 * on screen as pages change. It releases them on destroy. The tab titles and the sliding indicator
 * follow the pager's position.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MainMessageAdapter;
import com.quaralia.app.contract.TabContract;
import com.quaralia.app.presenter.MessageHistoryPagePresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;
import java.util.Map;

/**
 * The history of one message type (extras "typeid" and "title"): an unread page and an all page.
 * A tap marks an unread message read, a long press deletes a message.
 */
public class MessageHistoryActivity extends FrmBaseActivity {
    /**
     * The indicator under the tabs; onPageScrolled slides it by its own width per page.
     */
    View viewSlide;
    LinearLayout llSlide;
    TextView tvUnreadMsg;
    TextView tvAllMessage;
    ViewPager pagerContainer;

    /**
     * Index 0 is the unread page and index 1 the all page; the tabs, select and the 1 - position
     * in onPageSelected rely on exactly these two, in this order.
     */
    private Page[] pages;

    public static void go(Context context, String typeId, String title) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("typeid", typeId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_message_history_activity);
        setTitle(getIntent().getStringExtra("title"));
        String typeId = getIntent().getStringExtra("typeid");
        // The second argument tells each presenter which set to load: 1 for the page behind the
        // unread tab, -1 for the page behind the all tab.
        pages = new Page[]{new Page(typeId, 1), new Page(typeId, -1)};
        pagerContainer.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page's list is built once and reused, so the list itself is the key object
                // and isViewFromObject can compare by identity.
                container.addView(pages[position].list);
                return pages[position].list;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pagerContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator in step with the swipe: at position 0, offset 0.5 and a
                // width of 200px, it sits at 100px.
                viewSlide.setTranslationX((position + positionOffset) * viewSlide.getWidth());
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                // With two pages, 1 - position is always the page just left, so it is told it is
                // hidden.
                pages[position].presenter.onShow();
                pages[1 - position].presenter.onHide();
            }
        });
        tvUnreadMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerContainer.setCurrentItem(0);
            }
        });
        tvAllMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerContainer.setCurrentItem(1);
            }
        });
        // The pager does not report its first page to the listener, so the tabs are set for page 0
        // here.
        select(0);
        // Both pages start loading now, not when first shown.
        for (Page page : pages) {
            page.presenter.start();
        }
    }

    private void select(int position) {
        tvUnreadMsg.setSelected(position == 0);
        tvAllMessage.setSelected(position == 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Page page : pages) {
            page.presenter.onDestroy();
        }
    }

    /**
     * One page: its list, and its presenter, which loads more at the list's end.
     */
    private class Page implements TabContract.IView, BaseRecyclerAdapter.OnItemClickListener,
            BaseRecyclerAdapter.OnItemLongClickListener {
        /**
         * The list exists from construction; the adapter is made on the first load.
         */
        final RecyclerView list;
        final TabContract.IPresenter presenter;
        MainMessageAdapter adapter;

        Page(String typeId, int type) {
            list = new RecyclerView(MessageHistoryActivity.this);
            list.setLayoutManager(new LinearLayoutManager(MessageHistoryActivity.this));
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Fires while scrolling down with no room left below, and can fire on several
                    // scroll events at the end, so loadMore may be called more than once.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        presenter.loadMore();
                    }
                }
            });
            // The presenter is built after the list; the scroll listener reads this field only
            // when it fires.
            presenter = new MessageHistoryPagePresenter(pageControl, this, typeId, type);
        }

        @Override
        public void onMessagesLoaded(boolean init, boolean success, List<Map<String, Object>> items, int index) {
            // The adapter keeps the first items list it is given, so later loads only notify and
            // rely on the presenter changing that same list; init, success and index are not read
            // here.
            if (adapter == null) {
                adapter = new MainMessageAdapter(MessageHistoryActivity.this, items);
                adapter.setOnItemClickListener(this);
                adapter.setOnItemLongClickListener(this);
                list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
            presenter.openMessage(position);
        }

        @Override
        public void onItemLongClick(RecyclerView.Adapter adapter, View view, final int position) {
            DialogHelper.showDialog(MessageHistoryActivity.this, getString(R.string.prompt), getString(R.string.msg_delete_confirm),
                    true, getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position captured at the long press is what the presenter
                            // deletes once the user confirms.
                            presenter.deleteMessage(position);
                        }
                    }, null);
        }
    }
}
