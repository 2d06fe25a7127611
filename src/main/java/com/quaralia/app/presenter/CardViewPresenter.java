package com.quaralia.app.presenter;

import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardViewContract;
import com.quaralia.app.data.CardListPresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * Home cards: the cached card list (CardListPresenter) shown by the home tab.
 */
public class CardViewPresenter implements CardViewContract.IPresenter {
    private PageControl pageControl;
    private CardViewContract.IView view;
    private CardViewContract.DataSource model;

    public CardViewPresenter(PageControl pageControl, CardViewContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        // The model is handed this presenter.
        this.model = new CardListPresenter(this);
    }

    /**
     * Shortcuts, then the native cards of the whole list, then one web card per visible card.
     */
    @Override
    public void start() {
        view.initShortcutCard();
        // The cards are loaded before addCardViews, which builds a web card for each visible one.
        view.onCardsLoaded(model.loadCards());
        view.addCardViews(pageControl.getContext());
    }

    @Override
    public List<CardBean> getCards() {
        return model.getCards();
    }

    @Override
    public Map<String, View> getViews() {
        return view.getViews();
    }

    /**
     * After the cards were edited: rebuilds the ordered list and drops the hidden cards' views.
     */
    @Override
    public void onCardsEdited() {
        // Only the model is rebuilt here.
        model.rebuildCards();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onDestroy() {
        // After this, start and the other calls must not be made.
        view = null;
        model = null;
        pageControl = null;
    }
}
