/*
 * Checks CardListPresenter with a cached card list plus a saved order and hidden set, both stored
 * as "id|title" pairs. The untitled card must appear once, ahead of the visible ordered card, both
 * on the first load and after a rebuild.
 */
package com.quaralia.app.data;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardViewContract;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.storage.CacheStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardListPresenterTest {

    @Test
    public void savedOrderKeepsAnUntitledCardOnceAndMatchesWholeIdsOnly() {
        // Three cards: top, whose title is empty, and news and news2, where one id is a prefix of
        // the other.
        CacheStorage.put("card", "[{\"id\":\"top\",\"title\":\"\"},{\"id\":\"news\",\"title\":\"新闻\"},"
                + "{\"id\":\"news2\",\"title\":\"新闻二\"}]");
        // Ordered news2, news; news2 is hidden.
        CacheStorage.put(AppContextHolder.CARD_ORDER_KEY, "news2|新闻二,news|新闻");
        // Only news2 is hidden. Matching by prefix or substring would also drop news, or treat
        // news2 as news.
        CacheStorage.put(AppContextHolder.HIDDEN_CARDS_KEY, "news2|新闻二");
        final Map<String, View> views = new HashMap<>();
        // Every presenter callback is an empty stub, and getViews hands back an empty map.
        CardListPresenter model = new CardListPresenter(new CardViewContract.IPresenter() {
            @Override
            public List<CardBean> getCards() {
                return null;
            }

            @Override
            public Map<String, View> getViews() {
                return views;
            }

            @Override
            public void onCardsEdited() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void start() {
            }
        });
        model.loadCards();
        // Expected: top, which has no title and is not in the saved order, is kept once before
        // news, and news2 is left out as hidden.
        assertEquals("[top, news]", ids(model.getCards()));
        // A rebuild must give the same list, neither repeating the untitled card nor bringing back
        // news2.
        model.rebuildCards();
        assertEquals("[top, news]", ids(model.getCards()));
    }

    /**
     * Turns the cards into their ids in list form, such as "[top, news]".
     */
    private static String ids(List<CardBean> cards) {
        List<String> ids = new ArrayList<>();
        for (CardBean card : cards) {
            ids.add(card.id);
        }
        return ids.toString();
    }
}
