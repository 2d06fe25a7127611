package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.data.ContactGroupPresenter;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.stubs.server.QimStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    @Test
    public void addEntryAddsTheChosenPeopleAnAddedGroupShowsAfterRefreshAndAMemberOpensTheCard() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatGroupFragment page = ChatGroupFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Loading starts when the fragment attaches and ends when the refresh indicator stops.
        Answer.until(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("[项目组]", texts(page, -1).toString());
        // Each group lists its members followed by an add entry.
        assertEquals("[张伟, 李娜, 添加人员]", texts(page, 0).toString());

        // Child 2 of group 0 is the add entry, so this click opens the person picker for a result.
        page.onChildClick(page.elv, null, 0, 2, 0);
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        // Feeding the picker's answer back makes the page add u-wang and reload; shows treats the
        // moments when the reload leaves too few groups as not yet shown.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("resultData", "[{\"userguid\":\"u-wang\",\"displayname\":\"王芳\"}]"));
        Answer.until(() -> shows(page, 0, "[张伟, 李娜, 王芳, 添加人员]"));

        // Another page adds a group through the same model.
        Answer added = new Answer();
        // A second presenter adds a group on the server, and the page learns of it only through a
        // refresh.
        new ContactGroupPresenter(RuntimeEnvironment.getApplication()).addGroup("周报组", added);
        added.await();
        // Set by hand because onRefresh is called directly rather than through a swipe; without it
        // the wait below would pass at once.
        page.swipeRefreshLayout.setRefreshing(true);
        page.onRefresh();
        Answer.until(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("[项目组, 周报组]", texts(page, -1).toString());

        // After the add, child 2 is u-wang rather than the add entry, so the same click now opens
        // the contact card.
        page.onChildClick(page.elv, null, 0, 2, 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-wang", card.getStringExtra("userguid"));
    }

    @Test
    public void memberAddedThroughTheModelIsFollowedByTheGroupsAddEntry() {
        ContactGroupPresenter model = new ContactGroupPresenter(RuntimeEnvironment.getApplication());
        Answer loaded = new Answer();
        model.loadMyGroups(loaded);
        loaded.await();
        // The presenter needs a current group, chosen by groupguid, before addMember.
        model.setCurrentGroup(model.getMyGroups().get(0).get("groupguid"));
        Answer added = new Answer();
        model.addMember("u-wang", added);
        added.await();
        // In the first group the new member sits second to last and the add entry, objectguid
        // "add", stays last.
        List<Map<String, String>> members = model.getMyGroupMembers().get(0);
        assertEquals("u-wang", members.get(members.size() - 2).get("objectguid"));
        assertEquals("add", members.get(members.size() - 1).get("objectguid"));
    }

    @Test
    public void groupsThatArriveWhileThePageHasNoViewShowInItsNextView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatGroupFragment page = ChatGroupFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Answer.until(() -> !page.swipeRefreshLayout.isRefreshing());
        // The reload starts and the view is then removed before its answer lands, so the answer
        // arrives while the fragment has no view.
        page.onRefresh();
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // The local server answers well within this time.
        Answer.runFor(500);
        // Reattaching builds a new view, which must show the groups kept from that answer.
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Answer.until(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("[项目组]", texts(page, -1).toString());
    }

    @Test
    public void computerEntryOpensTheChatWithTheUsersOwnComputerInTheIm() {
        QimStandIn.register();
        try {
            // Logs a user into the IM, so the computer entry has an account whose own computer it
            // can chat with.
            Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
            ChatDeviceFragment page = ChatDeviceFragment.newInstance();
            Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, page).commitNow();
            page.getView().findViewById(R.id.ll_computer).performClick();
            // The click debouncer lets the next click through once the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();

            // The newest chat in the IM's list is the one the click opened: chat 1001 of type 7,
            // titled with the user's display name.
            JsonObject chat = Answer.invoke("qim.provider.localOperation", "method", "getLastMsg").result
                    .getAsJsonArray("infolist").get(0).getAsJsonObject();
            assertEquals("1001", chat.get("chatid").getAsString());
            assertEquals("7", chat.get("chattype").getAsString());
            assertEquals("张伟", chat.get("title").getAsString());
        } finally {
            PluginClient.getInstance().getProviders().remove("qim.provider");
        }
    }

    /** Whether a group shows these members; false while the groups reload. */
    private static boolean shows(ChatGroupFragment page, int group, String members) {
        try {
            return texts(page, group).toString().equals(members);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /** The shown group names (group -1) or the shown members of a group. */
    private static List<String> texts(ChatGroupFragment page, int group) {
        ExpandableListAdapter adapter = page.elv.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        // Any negative group selects the group rows; otherwise the children of that group.
        int count = group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group);
        for (int i = 0; i < count; i++) {
            // Views are built through the adapter rather than read from the screen, so rows off
            // screen are included; each row is cast to TextView.
            texts.add(((TextView) (group < 0 ? adapter.getGroupView(i, false, null, page.elv)
                    : adapter.getChildView(group, i, false, null, page.elv))).getText().toString());
        }
        return texts;
    }
}
