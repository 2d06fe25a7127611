package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.data.ContactGroupPresenter;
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

@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    @Test
    public void addedGroupAndMemberShowAfterRefreshAndAMemberOpensTheCard() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatGroupFragment page = ChatGroupFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Answer.until(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("[项目组]", texts(page, -1).toString());
        assertEquals("[张伟, 李娜, 添加人员]", texts(page, 0).toString());

        // Another page adds a group and a member through the same model.
        ContactGroupPresenter groups = new ContactGroupPresenter(RuntimeEnvironment.getApplication());
        Answer added = new Answer();
        groups.search("周报组", added);
        added.await();
        groups.setKeyword(groups.getItems().get(1).get("groupguid"));
        Answer member = new Answer();
        groups.selectItem("u-wang", member);
        assertTrue(member.await().code == null);

        page.swipeRefreshLayout.setRefreshing(true);
        page.onRefresh();
        Answer.until(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("[项目组, 周报组]", texts(page, -1).toString());
        assertEquals("[张伟, 王芳, 添加人员]", texts(page, 1).toString());

        page.onChildClick(page.elv, null, 1, 1, 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-wang", card.getStringExtra("userguid"));
        // The add entry opens no card.
        page.onChildClick(page.elv, null, 1, 2, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void computerEntryOpensTheChatWithTheUsersOwnComputerInTheIm() {
        QimStandIn.register();
        try {
            Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
            ChatDeviceFragment page = ChatDeviceFragment.newInstance();
            Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, page).commitNow();
            page.getView().findViewById(R.id.ll_computer).performClick();
            // The click debouncer lets the next click through once the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();

            JsonObject chat = Answer.invoke("qim.provider.localOperation", "method", "getLastMsg").result
                    .getAsJsonArray("infolist").get(0).getAsJsonObject();
            assertEquals("1001", chat.get("chatid").getAsString());
            assertEquals("7", chat.get("chattype").getAsString());
            assertEquals("张伟", chat.get("title").getAsString());
        } finally {
            PluginClient.getInstance().getProviders().remove("qim.provider");
        }
    }

    /** The shown group names (group -1) or the shown members of a group. */
    private static List<String> texts(ChatGroupFragment page, int group) {
        ExpandableListAdapter adapter = page.elv.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        int count = group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group);
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) (group < 0 ? adapter.getGroupView(i, false, null, page.elv)
                    : adapter.getChildView(group, i, false, null, page.elv))).getText().toString());
        }
        return texts;
    }
}
