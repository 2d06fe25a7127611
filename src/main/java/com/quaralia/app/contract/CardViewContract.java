package com.quaralia.app.contract;

import android.content.Context;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups card loading and mapping of cards to their views.
 */
public interface CardViewContract {

    interface DataSource {
        List<CardBean> loadCards();

        void rebuildCards();

        List<CardBean> getCards();
    }

    interface IPresenter extends BaseControl {
        List<CardBean> getCards();

        /**
         * Views are keyed by card id.
         */
        Map<String, View> getViews();

        void onCardsEdited();

        void hideLoading();
    }

    interface IView {
        void initShortcutCard();

        void onCardsLoaded(List<CardBean> cards);

        /**
         * Adds a web card view for each card, reusing the ones already made.
         */
        void addCardViews(Context context);

        Map<String, View> getViews();
    }
}
