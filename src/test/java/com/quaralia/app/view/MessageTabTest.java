/*
 * Exercises MainMessageFragment, MessageHistoryActivity and SearchActivity against the StandInRule
 * server signed in as zhangwei, plus MessageMqttService push through an MqttBroker. openTab()
 * hosts the tab in a bare AppCompatActivity and waits until the three type rows show their
 * expected tips; most tests start from there. Plugin paths are called with Answer.invoke and each
 * asynchronous effect is awaited with Answer.until, which runs the main looper until a condition
 * holds. tearDown destroys every activity controller in activities, the service and broker when a
 * test created them, closes MessageDatabase and removes the qim.provider registration, so each
 * test starts from the rule's fresh state.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.data.MessageListPresenter;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.NetUtil;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.message.db.MessageDao;
import com.quaralia.message.db.MessageDatabase;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.stubs.server.MqttBroker;
import com.quaralia.stubs.server.QimStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The message tab against the stand-in server as zhangwei, whose types are todo (pinned), mail
 * and notice; the history page and the search page it opens; the push across a logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * Plugin path of the message module's server operations, used to read back flags such as
     * istop, isenable and a message's status.
     */
    private static final String SERVER = "message.provider.serverOperation";

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();
    /**
     * Created only by the push tests; tearDown skips it when null, as it does the service.
     */
    private MqttBroker broker;
    private ServiceController<MessageMqttService> service;
    /**
     * Every activity controller a test builds is added here so tearDown can pause, stop and
     * destroy it.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> activity : activities) {
            // pause, stop and destroy are run in lifecycle order for each controller.
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (broker != null) {
            broker.stop();
        }
        MessageDatabase.close();
        // Removing qim.provider undoes the registration made by tests that call
        // QimStandIn.register().
        PluginClient.getInstance().getProviders().remove("qim.provider");
    }

    private MainMessageFragment openTab() {
        // A bare AppCompatActivity hosts the tab, so MainActivity plays no part in these tests.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activities.add(host);
        MainMessageFragment tab = MainMessageFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Rows compare as title plus tip, in display order; the wait holds until all three types
        // show with their unread counts and times out after 10 s otherwise.
        Answer.until(() -> rows(tab.rvModule).equals(Arrays.asList("待办事项 1", "邮件提醒 1", "通知公告 2")));
        return tab;
    }

    @Test
    public void tabListsTheTypesWithTheirUnreadTipsAndTheImChats() {
        QimStandIn qim = QimStandIn.register();
        // One unread chat is put on the qim side before login, so the IM list must show that
        // contact with a tip of 1.
        qim.receive("1002", "1", "李娜", "下午三点开会", "2024-05-10 09:00:00");
        Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
        MainMessageFragment tab = openTab();

        Answer.until(() -> rows(tab.rvIM).equals(Arrays.asList("李娜 1")));
        // The third type row shows its latest message as content, and the divider line must be
        // visible.
        assertEquals("消防演练通知", text(tab.rvModule.getChildAt(2), R.id.tv_content));
        assertEquals(View.VISIBLE, tab.line.getVisibility());
    }

    @Test
    public void navBarButtonStartsAGroupChatWithTheChosenPeople() {
        QimStandIn.register();
        Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
        MainMessageFragment tab = openTab();

        // Calls the nav bar's right button handler directly; choosing the first item of the dialog
        // it shows must start ChoosePersonActivity for a result.
        tab.onNbRight(null, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppCompatActivity host = (AppCompatActivity) tab.getActivity();
        Intent choose = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        // Returns one chosen person as JSON under resultData; the newest chat must then be a room
        // with chattype 2 titled with that person's name.
        shadowOf(host).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("resultData", "[{\"userguid\":\"u-li\",\"displayname\":\"李娜\"}]"));
        JsonObject room = Answer.invoke("qim.provider.localOperation", "method", "getLastMsg").result
                .getAsJsonArray("infolist").get(0).getAsJsonObject();
        assertEquals("2", room.get("chattype").getAsString());
        assertEquals("李娜", room.get("title").getAsString());
    }

    @Test
    public void menuPinsATypeFirstAndSetsNoDisturbOnTheServer() {
        MainMessageFragment tab = openTab();

        // Long-pressing the second row opens its menu; item 0 pins it, which must move mail to the
        // top and set istop to 1 on the server.
        tab.rvModule.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Answer.until(() -> rows(tab.rvModule).get(0).equals("邮件提醒 1"));
        assertEquals(1, Answer.invoke(SERVER, "method", "getEnableAndTop", "typeid", "mail").result.get("istop").getAsInt());

        tab.rvModule.getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Once mail is pinned its menu offers unpinning at index 0 and turning no-disturb on at
        // index 1.
        assertEquals("取消置顶", shadowOf(menu).getItems()[0].toString());
        assertEquals("开启免打扰", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(1);
        // Choosing no-disturb dims the row's tip to an alpha below 1 and must set isenable to 0 on
        // the server.
        Answer.until(() -> tab.rvModule.getChildAt(0).findViewById(R.id.tv_tips).getAlpha() < 1);
        assertEquals(0, Answer.invoke(SERVER, "method", "getEnableAndTop", "typeid", "mail").result.get("isenable").getAsInt());
    }

    @Test
    public void imChatsLoadedAgainUnchangedAreStillAnswered() {
        QimStandIn.register();
        Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
        // The presenter is loaded twice with no change on the server between; each Answer must
        // still be called back with no error code, or await times out.
        MessageListPresenter model = new MessageListPresenter(RuntimeEnvironment.getApplication());
        Answer first = new Answer();
        model.loadChats(first);
        assertNull(first.await().code);
        Answer again = new Answer();
        model.loadChats(again);
        assertNull(again.await().code);
    }

    @Test
    public void messagePushedToTheUsersTopicReloadsTheTab() throws Exception {
        // Push tests run their own broker, stopped in tearDown.
        broker = new MqttBroker();
        broker.start();
        standIn.server.useBroker(broker);
        // The init reply now names the broker.
        standIn.server.pointApp();
        MainMessageFragment tab = openTab();

        // Opening the tab starts MessageMqttService; Robolectric only records the start, so the
        // test builds the service from that intent and runs onStartCommand itself.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageMqttService.class.getName(), push.getComponent().getClassName());
        service = Robolectric.buildService(MessageMqttService.class, push).create().startCommand(0, 1);
        // The message is sent only once the service has subscribed to the user's topic, so it
        // cannot be missed.
        Answer.until(() -> broker.hasSubscriber("topic-common-message-u-zhang"));
        standIn.server.sendMessage("u-zhang", "mail", "新邮件：报销单", "王芳提交了报销单。");

        // The mail row's tip goes from 1 to 2 and its content becomes the pushed title.
        Answer.until(() -> rows(tab.rvModule).get(1).equals("邮件提醒 2"));
        assertEquals("新邮件：报销单", text(tab.rvModule.getChildAt(1), R.id.tv_content));
    }

    @Test
    public void logoutEndsTheSessionAndThePushSoTheNextUserGetsOnlyTheirs() throws Exception {
        broker = new MqttBroker();
        broker.start();
        standIn.server.useBroker(broker);
        standIn.server.pointApp();
        Application app = RuntimeEnvironment.getApplication();
        // zhangwei's access token is kept to show the server refuses it after logout.
        String oldToken = AccountManager.getInstance().getToken().optString("access_token");
        service = registerPush(app, "topic-common-message-u-zhang");

        AppContext.getInstance().logout(app);
        // The system ends the service the app stopped.
        assertEquals(MessageMqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The controller runs the service's destroy, which the recorded stop alone does not.
        service.destroy();
        // Logout reaches the server asynchronously; the old token is tried only after the server
        // has its logout form.
        Answer.until(() -> standIn.server.lastForm("/sso/rest/logout") != null);
        Request userInfo = new Request.Builder().url(standIn.server.baseUrl() + "sso/rest/userInfo")
                .header("Authorization", "Bearer " + oldToken).post(NetUtil.createTextBody("")).build();
        // A fresh OkHttpClient posts with the old bearer token, which must now get HTTP 401.
        assertEquals(401, new OkHttpClient().newCall(userInfo).execute().code());

        // Signs in as the next user and waits until that user's push is listening on its own
        // topic.
        StandInRule.signIn("wangfang", "Wang@2024");
        service = registerPush(app, "topic-common-message-u-wang");
        // Registers this test on the EventBus so onPush counts each MessageEvent in pushes.
        EventBus.getDefault().register(this);
        // One message per user; only the second should reach the new session.
        standIn.server.sendMessage("u-zhang", "mail", "给张伟", "");
        standIn.server.sendMessage("u-wang", "mail", "给王芳", "");
        Answer.until(() -> pushes == 1);
        // After the first push arrives, a second of looper time and a real sleep give a late push
        // for the old user time to show before the count is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertEquals(1, pushes);
        // The stored mail content must be the new user's message.
        assertEquals("给王芳", MessageDao.queryByTypeId("mail").content);
    }

    /**
     * Incremented only while this test is registered on the EventBus.
     */
    private int pushes;

    @Subscribe
    public void onPush(MessageEvent event) {
        pushes++;
    }

    /** Asks the message module for push and runs the service it starts until it listens on the topic. */
    private ServiceController<MessageMqttService> registerPush(Application app, String topic) {
        // The message module starts the service; the controller then runs its create and
        // onStartCommand, and the wait ends once it listens on the topic.
        Answer.invoke(SERVER, "method", "registerMqttPush");
        ServiceController<MessageMqttService> started = Robolectric.buildService(MessageMqttService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Answer.until(() -> broker.hasSubscriber(topic));
        return started;
    }

    @Test
    public void typeRowOpensItsHistoryWhoseUnreadPageMarksAMessageRead() {
        MainMessageFragment tab = openTab();
        // Clicking the third type row starts MessageHistoryActivity with typeid notice.
        tab.rvModule.getChildAt(2).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("notice", next.getStringExtra("typeid"));
        ActivityController<MessageHistoryActivity> history = Robolectric.buildActivity(MessageHistoryActivity.class, next).setup();
        activities.add(history);
        // The first page in the pager container is the unread list.
        RecyclerView unread = (RecyclerView) history.get().pagerContainer.getChildAt(0);
        Answer.until(() -> titles(unread).equals(Arrays.asList("消防演练通知", "体检安排")));

        // Opening the first unread message marks it read: it drops from the unread list and the
        // server reports status 1 for m-2.
        unread.getChildAt(0).performClick();
        Answer.until(() -> titles(unread).equals(Arrays.asList("体检安排")));
        assertEquals(1, Answer.invoke(SERVER, "method", "getStatus", "messageguid", "m-2").result.get("status").getAsInt());
    }

    @Test
    public void unreadPagesAfterAMarkReadStillHoldEveryUnreadMessage() {
        // Adds 24 unread mails to the one the tab already shows as unread; the first load shows
        // 20.
        for (int i = 1; i <= 24; i++) {
            standIn.server.sendMessage("u-zhang", "mail", "邮件" + i, "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageHistoryActivity.class).putExtra("typeid", "mail");
        ActivityController<MessageHistoryActivity> history = Robolectric.buildActivity(MessageHistoryActivity.class, intent).setup();
        activities.add(history);
        RecyclerView unread = (RecyclerView) history.get().pagerContainer.getChildAt(0);
        Answer.until(() -> unread.getAdapter() != null && unread.getAdapter().getItemCount() == 20);

        // Reading one leaves 19 shown; 25 unread less the one read makes 24, so the list must end
        // with exactly 24 distinct titles.
        unread.getChildAt(0).performClick();
        Answer.until(() -> unread.getAdapter().getItemCount() == 19);
        // To the end of the list, until as many rows as unread messages are shown.
        while (unread.getAdapter().getItemCount() < 24) {
            int count = unread.getAdapter().getItemCount();
            // Scrolling far past the end asks for the next page; waiting for a larger count keeps
            // the loop from spinning on the same page.
            unread.scrollBy(0, 100000);
            Answer.until(() -> unread.getAdapter().getItemCount() > count);
        }
        RecyclerView.Adapter adapter = unread.getAdapter();
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a fresh holder because the RecyclerView lays out only
            // visible rows; the set then shows no title repeats.
            RecyclerView.ViewHolder row = adapter.createViewHolder(unread, 0);
            adapter.bindViewHolder(row, i);
            titles.add(text(row.itemView, R.id.tv_title));
        }
        assertEquals(24, adapter.getItemCount());
        assertEquals(24, titles.size());
    }

    @Test
    public void searchFindsAContactByNameAndAModule() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        activities.add(search);
        EditText input = (EditText) search.get().findViewById(R.id.et_search);
        ListView list = (ListView) search.get().findViewById(R.id.lv_search);

        // A one-character name finds one contact, a map row carrying name and info; the second
        // query must find the module by its name.
        input.setText("李");
        Answer.until(() -> list.getAdapter().getCount() == 1);
        Map<?, ?> contact = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("李娜", contact.get("name"));
        assertEquals("研发部", contact.get("info"));
        input.setText("待办");
        Answer.until(() -> list.getAdapter().getCount() == 1 && "待办事项".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("name")));
    }

    /** Each shown row as "title tips". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // trim() drops the trailing space when a row has no tip.
            rows.add((text(list.getChildAt(i), R.id.tv_title) + " " + text(list.getChildAt(i), R.id.tv_tips)).trim());
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.tv_title));
        }
        return titles;
    }

    private static String text(View row, int id) {
        // Throws if the row lacks that id or the view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
