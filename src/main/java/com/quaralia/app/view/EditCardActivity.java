/*
 * Lets the user reorder and hide the home tab's cards. onCreate builds the list from
 * CardListPresenter's visible cards arranged by the saved order and loads the hidden ids.
 * showCards draws one row per card, and each checkbox toggle or up move calls save, which rewrites
 * both caches from the current list and sets RESULT_OK for the caller.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.data.CardListPresenter;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edits the home tab's web cards: their order (a card moves up) and which are shown. Each change
 * is saved at once in the caches CardListPresenter reads, the order and the hidden cards, both as
 * comma lists of "id|title", and answers RESULT_OK so that the home tab rebuilds its cards.
 */
public class EditCardActivity extends FrmBaseActivity {
    /**
     * A request code for go; the caller gets RESULT_OK with it once any change was saved.
     */
    public static final int REQUEST_CODE = 4114;

    /**
     * The cards in the order shown and saved.
     */
    private final List<CardBean> cards = new ArrayList<>();
    /**
     * Ids of the cards the user has unchecked.
     */
    private final Set<String> hidden = new HashSet<>();
    private LinearLayout llCards;

    public static void go(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), EditCardActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_card_activity);
        setTitle(getString(R.string.wpl_edit_card_title));
        llCards = (LinearLayout) findViewById(R.id.ll_cards);
        // The cards in the home tab's order: those not in the saved order first, then the saved order.
        List<CardBean> all = new CardListPresenter(null).buildVisibleCards();
        // Example: with visible cards A, B, C and saved order C, A, the list becomes B, C, A;
        // saved ids with no visible card add nothing.
        List<String> order = ids(AppContextHolder.CARD_ORDER_KEY);
        for (CardBean card : all) {
            if (!order.contains(card.id)) {
                cards.add(card);
            }
        }
        for (String id : order) {
            for (CardBean card : all) {
                if (TextUtils.equals(id, card.id)) {
                    cards.add(card);
                }
            }
        }
        hidden.addAll(ids(AppContextHolder.HIDDEN_CARDS_KEY));
        showCards();
    }

    /**
     * Keeps the id part of each comma-separated "id|title" item and skips empty items:
     * "a|News,b|Mail" gives [a, b].
     */
    private static List<String> ids(String key) {
        List<String> ids = new ArrayList<>();
        for (String item : CacheStorage.get(key).split(",")) {
            if (!item.isEmpty()) {
                ids.add(item.split("\\|")[0]);
            }
        }
        return ids;
    }

    private void showCards() {
        // Rows are rebuilt from scratch so each row's captured position and up-button state match
        // the list after a move.
        llCards.removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            final int pos = i;
            final CardBean card = cards.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.wpl_edit_card_item, llCards, false);
            ((TextView) row.findViewById(R.id.tv_card_title)).setText(card.title);
            CheckBox shown = (CheckBox) row.findViewById(R.id.cb_card_shown);
            // The checked state is set before the listener is attached, so filling the row does
            // not trigger a save.
            shown.setChecked(!hidden.contains(card.id));
            shown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        hidden.remove(card.id);
                    } else {
                        hidden.add(card.id);
                    }
                    save();
                }
            });
            Button up = (Button) row.findViewById(R.id.btn_card_up);
            // The first row has no up move, which keeps pos - 1 from reaching -1.
            up.setEnabled(i > 0);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swap, save, then redraw: the save stores the new order and the redraw
                    // refreshes every row's position.
                    Collections.swap(cards, pos, pos - 1);
                    save();
                    showCards();
                }
            });
            llCards.addView(row);
        }
    }

    private void save() {
        List<String> order = new ArrayList<>();
        List<String> hiddenItems = new ArrayList<>();
        for (CardBean card : cards) {
            // Example: cards a (News) and b (Mail) with b hidden save the order "a|News,b|Mail"
            // and the hidden list "b|Mail".
            String item = card.id + "|" + card.title;
            order.add(item);
            if (hidden.contains(card.id)) {
                hiddenItems.add(item);
            }
        }
        CacheStorage.put(AppContextHolder.CARD_ORDER_KEY, TextUtils.join(",", order));
        CacheStorage.put(AppContextHolder.HIDDEN_CARDS_KEY, TextUtils.join(",", hiddenItems));
        // Set on every change, so any edit makes the result RESULT_OK.
        setResult(RESULT_OK);
    }
}
