package com.quaralia.app.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.device.PermissionUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    @Before
    public void setUp() throws Exception {
        // Granted through the application shadow before any activity in a test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.STORAGE_PERMISSION);
    }

    @Test
    public void splashGoesToLoginWithoutSessionAndToMainWithOne() throws Exception {
        Intent login = nextScreen(splash());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Opened from the splash, the login screen offers the stand-in's newer version.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        // The update check is asynchronous, so this waits for the dialog before reading its title.
        Answer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.1.0"));

        // Marking the account as logged in is enough for a second splash to choose MainActivity;
        // fromLogin is then 0, where a real login gives 1.
        AccountManager.getInstance().setLoggedIn(true);
        Intent main = nextScreen(splash());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("fromLogin", -1));
    }

    @Test
    public void emptyIdOrPasswordShowsTheHintAndSendsNothing() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An id of a single space counts as empty, so the id is trimmed before the check.
        press(activity, " ", "Zhang@2024");
        assertEquals(View.VISIBLE, activity.tvNameHint.getVisibility());
        assertEquals(activity.getString(R.string.login_id_empty), activity.tvNameHint.getText().toString());

        press(activity, "zhangwei", "");
        assertEquals(View.VISIBLE, activity.tvPwdHint.getVisibility());
        assertEquals(activity.getString(R.string.login_pwd_empty), activity.tvPwdHint.getText().toString());

        // Runs the main looper for about a second in 50 ms steps, so a login that had been sent
        // would have shown its dialog or started a screen by now.
        idle(1000);
        // The loading dialog shows just before a login is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", AccountManager.getInstance().getUserId());
    }

    @Test
    public void goodLoginReachesMainWithTheUserStored() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The mixed-case id still signs in as u-zhang, the same account that the lower-case id
        // reaches in the other tests.
        press(activity, "ZhangWei", "Zhang@2024");

        Intent main = nextScreen(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("fromLogin", 0));
        AccountManager account = AccountManager.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals("u-zhang", account.getUserId());
        assertEquals("张伟", account.getUserInfo().optString("displayname"));
        // Only checks that a token is present, not its value.
        assertFalse(account.getToken().optString("access_token").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersTextUntilTheAccountIsLocked() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each of five wrong passwords shows the server's message; the toast is reset first, so
        // the wait for a non-null toast sees this round's text.
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            press(activity, "zhangwei", "wrong" + i);
            Answer.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        }

        // After five failures even the correct password is refused with the locked-account dialog,
        // and nothing is stored: the user is not logged in and key_userToken is empty.
        press(activity, "zhangwei", "Zhang@2024");
        Answer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.login_more_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", CacheStorage.get("key_userToken"));
    }

    @Test
    public void deviceCheckAnswerOpensTheDeviceCheckWithTheAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        press(activity, "lina", "Lina@2024");

        Intent check = nextScreen(activity);
        assertEquals(DeviceCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("lina", check.getStringExtra("loginid"));
        assertEquals("Lina@2024", check.getStringExtra("pwd"));
        assertTrue(activity.isFinishing());
    }

    private static InitActivity splash() {
        // ACTION_MAIN with the launcher category, as for a launch from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(InitActivity.class, launch).setup().get();
    }

    private static void press(LoginActivity activity, String loginid, String pwd) {
        activity.etLoginid.setText(loginid);
        activity.etPwd.setText(pwd);
        activity.btnLogin.performClick();
    }

    /** Runs the app (its clock and the server's answers) until the activity starts another one. */
    private static Intent nextScreen(final Activity activity) throws Exception {
        // peek leaves the recorded start in place and get then removes it, so each start is
        // returned once.
        Answer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(long millis) throws InterruptedException {
        // Moves the clock 50 ms at a time (1000 gives 20 steps); the real 5 ms sleeps give
        // background threads time to post their results between steps.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
