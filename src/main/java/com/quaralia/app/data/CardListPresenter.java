/*
 * Keeps the card list read from the "card" cache entry and rebuilds the order in which cards are
 * shown from two comma-separated cache strings: one holds the saved order and one holds the hidden
 * cards. The constructor parses the cached JSON into allCards. visibleCards stays null until
 * loadCards or buildVisibleCards runs, and both rebuildCards and getCards read it, so one of those
 * two must come first. Each order or hidden item is matched to a card id by the text before its
 * first "|". rebuildCards also removes hidden cards' views from the view map it takes from the
 * presenter.
 */
package com.quaralia.app.data;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardViewContract;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.storage.CacheStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardListPresenter implements CardViewContract.DataSource {
    private List<CardBean> allCards;    //缓存中的全部卡片
    /**
     * Copies of the non-"module" cards. rebuildCards replaces it with its reordered list, and
     * getCards reads whichever list is current.
     */
    private List<CardBean> visibleCards;
    /**
     * Views keyed by card id. rebuildCards replaces the whole map with presenter.getViews() and
     * then removes the ids of hidden cards.
     */
    private Map<String, View> cardViews = new HashMap<>();
    private CardViewContract.IPresenter presenter;


    public CardListPresenter(CardViewContract.IPresenter presenter){
        this.presenter = presenter;
        String response = CacheStorage.get("card");
        if (!TextUtils.isEmpty(response)) {
            try {
                Gson gson = new Gson();
                // Any parse exception is swallowed and allCards stays null, which
                // buildVisibleCards treats as having no cards.
                allCards = gson.fromJson(response, new TypeToken<List<CardBean>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public List<CardBean> loadCards() {
        // visibleCards is refreshed as a side effect, but the unfiltered allCards is returned,
        // "module" cards included, and it is null when nothing was parsed.
        buildVisibleCards();
        return allCards;
    }

    //得到将要设置的cards
    public List<CardBean> buildVisibleCards(){
        visibleCards = new ArrayList<>();
        if(allCards!=null) {
            for (CardBean bean : allCards) {
                // Cards tagged "module" are left out. Each kept card is a new object carrying six
                // fields, so changing fields on the copies leaves allCards unchanged. nativetag is
                // not carried over.
                if (!TextUtils.equals("module", bean.nativetag)) {
                    CardBean cardBean = new CardBean();
                    cardBean.id = bean.id;
                    cardBean.iconurl = bean.iconurl;
                    cardBean.title = bean.title;
                    cardBean.order = bean.order;
                    cardBean.pageurl = bean.pageurl;
                    cardBean.heightunit = bean.heightunit;
                    visibleCards.add(cardBean);
                }
            }
        }
        return visibleCards;
    }

    /**
     * 按本地保存的顺序和隐藏项重建卡片列表
     * */
    @Override
    public void rebuildCards() {
        cardViews = presenter.getViews();
        List<CardBean> cards = new ArrayList<>();
        // An item such as "a1|x" matches the card with id "a1", because only the part before the
        // first "|" is compared.
        String[] orderItems = CacheStorage.get(AppContextHolder.CARD_ORDER_KEY).split(",");
        String[] hiddenItems = CacheStorage.get(AppContextHolder.HIDDEN_CARDS_KEY).split(",");
        if(orderItems[0]!="" ) {
            for (String indexItem : orderItems) {
                // Every visible card is scanned for each order item, so the result follows the
                // saved order. For example, order "b|1,a|2" with visible cards [a, b] gives [b,
                // a]. Titled cards missing from the order are not added here.
                for (CardBean cardBean : visibleCards) {
                    String index = indexItem.split("\\|")[0];
                    // A card with an empty title is kept once: in its saved place, or with the
                    // first order item when the order does not hold it.
                    if (TextUtils.equals(index, cardBean.id) || TextUtils.isEmpty(cardBean.title) && indexItem.equals(orderItems[0])
                            && !holds(AppContextHolder.CARD_ORDER_KEY, cardBean.id)) {
                        CardBean bean = new CardBean();
                        bean.id = cardBean.id;
                        bean.heightunit = cardBean.heightunit;
                        bean.pageurl = cardBean.pageurl;
                        bean.iconurl = cardBean.iconurl;
                        bean.title = cardBean.title;
                        bean.order = cardBean.order;
                        cards.add(bean);
                    }
                }
            }
        }else{
            // With no saved order, only untitled cards are kept at this point. A titled card can
            // still be added later, but only if it is in the hidden list.
            for (CardBean cardBean : visibleCards) {
                if (TextUtils.isEmpty(cardBean.title)) {
                    CardBean bean = new CardBean();
                    bean.id = cardBean.id;
                    bean.heightunit = cardBean.heightunit;
                    bean.pageurl = cardBean.pageurl;
                    bean.iconurl = cardBean.iconurl;
                    bean.title = cardBean.title;
                    bean.order = cardBean.order;
                    cards.add(bean);
                }
            }
        }
        if(hiddenItems[0]!=""){
            for (String indexItem : hiddenItems) {
                for (CardBean cardBean : visibleCards) {
                    String index = indexItem.split("\\|")[0];
                    if (TextUtils.equals(index, cardBean.id)) {
                        CardBean bean = new CardBean();
                        bean.id = cardBean.id;
                        bean.heightunit = cardBean.heightunit;
                        bean.pageurl = cardBean.pageurl;
                        bean.iconurl = cardBean.iconurl;
                        bean.title = cardBean.title;
                        cards.add(bean);
                        // Hidden cards are appended after the ordered ones, and their views are
                        // dropped from the view map. Their order field is not copied.
                        cardViews.remove(cardBean.id);
                    }
                }
            }
        }
        // The old list is cleared before it is replaced, so any holder of the old reference sees
        // an empty list.
        visibleCards.clear();
        visibleCards = cards;
    }
    /***
     * 根据本地保存的顺序整理card列表
     * */
    @Override
    public List<CardBean> getCards() {
        List<CardBean> cards = new ArrayList<>();
        List<CardBean> temps = new ArrayList<>();
        temps.clear();
        String[] orderArray = CacheStorage.get(AppContextHolder.CARD_ORDER_KEY).split(",");
        // When both the hidden list and the order list are empty, the visible cards are returned
        // as they are.
        String indexStr = "".equals(CacheStorage.get(AppContextHolder.HIDDEN_CARDS_KEY).split(",")[0]) && "".equals(orderArray[0]) ? "" : "true";
        if ("".equals(indexStr)) {
            // Here the returned list is visibleCards itself rather than a copy, so caller changes
            // reach it.
            cards = visibleCards;
        } else {
            //默认card储存到cards里
            for (CardBean cardBean:visibleCards){
                // temps holds the original visible card objects minus the hidden ones. Copies are
                // made only when cards are added to the result.
                if(!holds(AppContextHolder.HIDDEN_CARDS_KEY, cardBean.id)){
                    temps.add(cardBean);
                }
            }
            // Cards that are neither hidden nor ordered come first. The ordered cards follow, in
            // the cached order.
            for (CardBean cardBean : temps) {
                if (!holds(AppContextHolder.CARD_ORDER_KEY, cardBean.id)) {
                    CardBean cardBean1 = new CardBean();
                    cardBean1.id = cardBean.id;
                    cardBean1.heightunit = cardBean.heightunit;
                    cardBean1.pageurl = cardBean.pageurl;
                    cardBean1.iconurl = cardBean.iconurl;
                    cardBean1.title = cardBean.title;
                    cards.add(cardBean1);
                }
            }
            //把保存在本地的index一个个放入到cards中
            for (String indexItem : orderArray) {
                for (CardBean cardBean : temps) {
                    String index = indexItem.split("\\|")[0];
                    if (TextUtils.equals(index, cardBean.id)) {
                        CardBean cardBean1 = new CardBean();
                        cardBean1.id = cardBean.id;
                        cardBean1.heightunit = cardBean.heightunit;
                        cardBean1.pageurl = cardBean.pageurl;
                        cardBean1.iconurl = cardBean.iconurl;
                        cardBean1.title = cardBean.title;
                        cards.add(cardBean1);
                    }
                }
            }
        }
        return cards;
    }

    /**
     * Whether the cached comma list under key holds the card id as a whole item id ("id|..."),
     * not inside another id.
     */
    private static boolean holds(String key, String id) {
        // The leading "," lets the first item match as well. For example, with the stored value
        // "ab|1,b|2", id "b" finds ",b|", while id "a" fails because ",a|" does not appear.
        return ("," + CacheStorage.get(key)).contains("," + id + "|");
    }
}
