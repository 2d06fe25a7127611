package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.Answer;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.message.client.MessageClientManager;
import com.quaralia.message.db.MessageDatabase;
import com.quaralia.message.plugin.MessagePluginRegistry;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.stubs.server.MqttBroker;
import com.quaralia.stubs.server.QimStandIn;
import com.quaralia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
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
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The message tab against the stand-in server as zhangwei, whose types are todo (pinned), mail
 * and notice; the history page and the search page it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private static final String SERVER = "message.provider.serverOperation";

    private StandInServer server;
    private MqttBroker broker;
    private ServiceController<MessageMqttService> service;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        MessageClientManager.getInstance().setClient(null);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> activity : activities) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (broker != null) {
            broker.stop();
        }
        server.stop();
        MessageDatabase.close();
        PluginClient.getInstance().getProviders().remove("qim.provider");
    }

    private void login() {
        server.pointApp();
        PluginClient.getInstance().register("message", new MessagePluginRegistry());
        Answer.invoke("sso.provider.serverOperation", "method", "getToken", "loginid", "zhangwei", "password", "Zhang@2024",
                "encrypttype", "0");
        AccountManager.getInstance().setUserInfo(Answer.invoke("contact.provider.serverOperation", "method", "getUserInfo").result.toString());
        AccountManager.getInstance().setLoggedIn(true);
    }

    private MainMessageFragment openTab() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activities.add(host);
        MainMessageFragment tab = MainMessageFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> rows(tab.rvModule).equals(Arrays.asList("待办事项 1", "邮件提醒 1", "通知公告 2")));
        return tab;
    }

    @Test
    public void tabListsTheTypesWithTheirUnreadTipsAndTheImChats() {
        QimStandIn qim = QimStandIn.register();
        qim.receive("1002", "1", "李娜", "下午三点开会", "2024-05-10 09:00:00");
        login();
        Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
        MainMessageFragment tab = openTab();

        waitFor(() -> rows(tab.rvIM).equals(Arrays.asList("李娜 1")));
        assertEquals("消防演练通知", text(tab.rvModule.getChildAt(2), R.id.tv_content));
        assertEquals(View.VISIBLE, tab.line.getVisibility());
    }

    @Test
    public void navBarButtonStartsAGroupChatWithTheChosenPeople() {
        QimStandIn.register();
        login();
        Answer.invoke("qim.provider.serverOperation", "method", "login", "loginid", "zhangwei");
        MainMessageFragment tab = openTab();

        tab.onNbRight(null, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppCompatActivity host = (AppCompatActivity) tab.getActivity();
        Intent choose = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(host).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("resultData", "[{\"userguid\":\"u-li\",\"displayname\":\"李娜\"}]"));
        JsonObject room = Answer.invoke("qim.provider.localOperation", "method", "getLastMsg").result
                .getAsJsonArray("infolist").get(0).getAsJsonObject();
        assertEquals("2", room.get("chattype").getAsString());
        assertEquals("李娜", room.get("title").getAsString());
    }

    @Test
    public void menuPinsATypeFirstAndSetsNoDisturbOnTheServer() {
        login();
        MainMessageFragment tab = openTab();

        tab.rvModule.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> rows(tab.rvModule).get(0).equals("邮件提醒 1"));
        assertEquals(1, Answer.invoke(SERVER, "method", "getEnableAndTop", "typeid", "mail").result.get("istop").getAsInt());

        tab.rvModule.getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消置顶", shadowOf(menu).getItems()[0].toString());
        assertEquals("开启免打扰", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(1);
        waitFor(() -> tab.rvModule.getChildAt(0).findViewById(R.id.tv_tips).getAlpha() < 1);
        assertEquals(0, Answer.invoke(SERVER, "method", "getEnableAndTop", "typeid", "mail").result.get("isenable").getAsInt());
    }

    @Test
    public void messagePushedToTheUsersTopicReloadsTheTab() throws Exception {
        broker = new MqttBroker();
        broker.start();
        server.useBroker(broker);
        login();
        MainMessageFragment tab = openTab();

        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageMqttService.class.getName(), push.getComponent().getClassName());
        service = Robolectric.buildService(MessageMqttService.class, push).create().startCommand(0, 1);
        waitFor(() -> broker.hasSubscriber("topic-common-message-u-zhang"));
        server.sendMessage("u-zhang", "mail", "新邮件：报销单", "王芳提交了报销单。");

        waitFor(() -> rows(tab.rvModule).get(1).equals("邮件提醒 2"));
        assertEquals("新邮件：报销单", text(tab.rvModule.getChildAt(1), R.id.tv_content));
    }

    @Test
    public void typeRowOpensItsHistoryWhoseUnreadPageMarksAMessageRead() {
        login();
        MainMessageFragment tab = openTab();
        tab.rvModule.getChildAt(2).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("notice", next.getStringExtra("typeid"));
        ActivityController<MessageHistoryActivity> history = Robolectric.buildActivity(MessageHistoryActivity.class, next).setup();
        activities.add(history);
        RecyclerView unread = (RecyclerView) history.get().pagerContainer.getChildAt(0);
        waitFor(() -> titles(unread).equals(Arrays.asList("消防演练通知", "体检安排")));

        unread.getChildAt(0).performClick();
        waitFor(() -> titles(unread).equals(Arrays.asList("体检安排")));
        assertEquals(1, Answer.invoke(SERVER, "method", "getStatus", "messageguid", "m-2").result.get("status").getAsInt());
    }

    @Test
    public void searchFindsAContactByNameAndAModule() {
        login();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        activities.add(search);
        EditText input = (EditText) search.get().findViewById(R.id.et_search);
        ListView list = (ListView) search.get().findViewById(R.id.lv_search);

        input.setText("李");
        waitFor(() -> list.getAdapter().getCount() == 1);
        Map<?, ?> contact = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("李娜", contact.get("name"));
        assertEquals("研发部", contact.get("info"));
        input.setText("待办");
        waitFor(() -> list.getAdapter().getCount() == 1 && "待办事项".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("name")));
    }

    /** Each shown row as "title tips". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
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
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and its clock until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
