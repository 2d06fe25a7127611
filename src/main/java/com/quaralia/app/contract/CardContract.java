/*
 * Declares the card roles: a data source that loads all cards or only the selected ones and can
 * clear them, and a presenter that reads both lists and refreshes them.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;

public interface CardContract {

    interface DataSource {
        List<CardBean> loadSelectedCards();

        List<CardBean> loadCards();

        void clearCards();
    }

    interface IPresenter extends BaseControl {
        List<CardBean> getCards();

        List<CardBean> getSelectedCards();

        void refreshCards();
    }
}
