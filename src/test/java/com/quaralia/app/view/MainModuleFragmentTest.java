/*
 * Drives MainModuleFragment inside a MainActivity started with fromLogin set to 1, under a
 * StandInRule whose server base URL is the prefix of every expected page URL. Setup builds the
 * activity, drains the main looper, and keeps the MainModuleFragment found among the support
 * fragments in home. The helpers walk home.llContainer: cards() keeps only the EJSCardView
 * children, cardTitles() reads each card's frm_card_title, and page() finds the EJSPageFragment
 * hosted inside a given card. Card edits go through a separately built EditCardActivity, so
 * editCards() must run before returnFrom(), which needs the request intent editCards() saved.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSPageFragment;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The home tab in the main screen, with the card list and the modules the stand-in's init data
 * puts in the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MainModuleFragmentTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private MainActivity activity;
    private MainModuleFragment home;
    /**
     * Set by editCards() from the startActivityForResult call and read by returnFrom(), so the
     * result reaches MainActivity against the same request.
     */
    private Intent editRequest;

    @Before
    public void openHomeTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromLogin", 1);
        // setup() runs the activity through create, start and resume, so the fragments are
        // attached before the search below.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during setup before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If several MainModuleFragment instances were attached the last one would be kept; if
        // none is, home stays null and every test fails on its first use.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainModuleFragment) {
                home = (MainModuleFragment) fragment;
            }
        }
    }

    @Test
    public void homeTabShowsTheDateModulesAndOneWebCardPerCard() {
        // The date label must equal today's date in the yyyy-MM-dd pattern, built with the same
        // DateUtil call.
        assertEquals(DateUtil.format(new Date(), "yyyy-MM-dd"), home.tvDate.getText().toString());
        // The module card comes first in the container and the web cards follow it, which is why
        // cards() filters by type.
        assertTrue(home.llContainer.getChildAt(0) instanceof ModuleCard);
        assertEquals(Arrays.asList("新闻动态", "今日日程"), cardTitles());
        // Page paths in the same order as the card titles just checked, each appended to the
        // server's base URL.
        String[] pages = {"EMP7/cards/news.html", "EMP7/cards/schedule.html"};
        for (int i = 0; i < pages.length; i++) {
            EJSWebView webView = page(cards().get(i)).getWebView();
            // getView() is cast to the platform WebView so the Robolectric shadow can report the
            // last URL the card loaded.
            assertEquals(standIn.server.baseUrl() + pages[i], shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        }

        // findText returns the module's label; the click goes to the label's parent view.
        View module = findText(home.llContainer.getChildAt(0), "待办事项");
        ((View) module.getParent()).performClick();
        // The click must start EJSWebLoader carrying an EJSBean under the key bean, whose pageUrl
        // is the module's page on the server.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), opened.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl() + "EMP7/pages/todo.html", ((EJSBean) opened.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void reorderingAndHidingCardsInEditCardActivityRebuildTheTab() {
        EditCardActivity edit = editCards();
        // Moving row 1 up swaps the two cards, so after the result returns the tab lists them in
        // reverse order.
        row(edit, 1).findViewById(R.id.btn_card_up).performClick();
        returnFrom(edit);
        assertEquals(Arrays.asList("今日日程", "新闻动态"), cardTitles());

        edit = editCards();
        // A fresh edit session reads the saved order back, with the card that moved down now in
        // row 1.
        assertEquals("新闻动态", ((TextView) row(edit, 1).findViewById(R.id.tv_card_title)).getText().toString());
        // Unchecking that row's shown box hides the card, leaving a single card on the tab.
        row(edit, 1).findViewById(R.id.cb_card_shown).performClick();
        returnFrom(edit);
        assertEquals(Arrays.asList("今日日程"), cardTitles());
    }

    @Test
    public void cardPageSetTitleCallSetsTheCardTitle() throws Exception {
        EJSCardView card = cards().get(1);
        EJSWebView webView = page(card).getWebView();
        String url = standIn.server.baseUrl() + "EMP7/cards/schedule.html";
        // Feeds the card's web view the prompt a page sends to the bridge: a JSBridge URL naming
        // card:41 as written, the method setTitle and URI-encoded JSON parameters; the
        // JsPromptResult methods do nothing because only the side effect is checked.
        webView.getWebChromeClient().onJsPrompt(webView, url,
                "JSBridge://card:41/setTitle?" + Uri.encode("{\"text\":\"本周日程\"}"), "", new JsPromptResult() {
                    @Override
                    public void confirm(String result) {
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void confirm() {
                    }
                });
        // The title change is checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("本周日程", ((TextView) card.findViewById(R.id.frm_card_title)).getText().toString());
        // Only the calling card changes; the first card keeps its title.
        assertEquals("新闻动态", ((TextView) cards().get(0).findViewById(R.id.frm_card_title)).getText().toString());
    }

    @Test
    public void cardPageExpandedFromItsBarTakesTheHeightOfItsContent() {
        EJSPageFragment page = page(cards().get(0));
        // Calls the bar's right button handler with no view and index 1; the web view's height
        // must become WRAP_CONTENT.
        page.onNbRight(null, 1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, page.getWebView().getLayoutParams().height);
    }

    @Test
    public void tabClosedJustAfterScrollingUnderTheBarClosesQuietly() {
        // Reports an overscroll at a large y and removes the fragment at once; idling 300 ms then
        // runs any work delayed by the scroll after removal, and the test passes if nothing
        // throws.
        home.onOverScrolled(null, 0, 10000, false, false);
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private List<EJSCardView> cards() {
        // Container order is kept, so index 0 is the first web card, not the module card.
        List<EJSCardView> cards = new ArrayList<>();
        for (int i = 0; i < home.llContainer.getChildCount(); i++) {
            if (home.llContainer.getChildAt(i) instanceof EJSCardView) {
                cards.add((EJSCardView) home.llContainer.getChildAt(i));
            }
        }
        return cards;
    }

    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        for (EJSCardView card : cards()) {
            titles.add(((TextView) card.findViewById(R.id.frm_card_title)).getText().toString());
        }
        return titles;
    }

    /** The card's page: the fragment in the card's own container. */
    private EJSPageFragment page(EJSCardView card) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment belongs to the card when its container id resolves inside the card's view
            // tree; the first such fragment is returned.
            if (fragment instanceof EJSPageFragment && card.findViewById(fragment.getId()) != null) {
                return (EJSPageFragment) fragment;
            }
        }
        throw new AssertionError("no page in the card's container");
    }

    private View findText(View view, String text) {
        // Depth-first search: a matching TextView returns itself, otherwise children are searched
        // in order and the first hit wins; null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the condition guards the cast, so leaf views end the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private EditCardActivity editCards() {
        // The edit bar must be visible before its button is clicked.
        assertEquals(View.VISIBLE, home.llEditCard.getVisibility());
        home.findViewById(R.id.iv_edit_card).performClick();
        editRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditCardActivity.class, editRequest).setup().get();
    }

    private View row(EditCardActivity edit, int index) {
        return ((LinearLayout) edit.findViewById(R.id.ll_cards)).getChildAt(index);
    }

    private void returnFrom(EditCardActivity edit) {
        // The two activities were built separately, so the result code and data EditCardActivity
        // set are handed to MainActivity with receiveResult, then the looper is drained so the tab
        // rebuilds.
        edit.finish();
        shadowOf(activity).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
