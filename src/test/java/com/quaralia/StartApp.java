/*
 * Drives the app under Robolectric, starting from its launcher activity. It starts the server and
 * an MQTT broker and points the account manager at the server. It then builds each activity that
 * the one before it started, lets the clock and services run, prints what the screen shows and
 * saves a PNG of it. The first screen that starts nothing by itself and has at least two fields
 * and a button gets the login ID and password typed in, and its first button pressed. The walk
 * ends when a screen starts no further activity or after ten screens, and then both servers stop.
 */
package com.quaralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.stubs.server.MqttBroker;
import com.quaralia.stubs.server.QimStandIn;
import com.quaralia.stubs.server.StandInServer;
import com.quaralia.stubs.server.TestToolStandIn;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"): runs the app against the stand-in server, from the
 * manifest's launcher through splash and login to the screens after it, printing each screen
 * that comes up and writing a picture of it to target/screens/. Not a test: mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String LOGIN_ID = "zhangwei";
    private static final String PASSWORD = "Zhang@2024";

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        MqttBroker broker = new MqttBroker();
        broker.start();
        server.useBroker(broker);
        QimStandIn.register().receive("1002", "1", "李娜", "下午三点开会", "2024-05-10 09:00:00");
        Application app = RuntimeEnvironment.getApplication();
        // This is set before any activity runs, so the app's requests go to server.platformUrl()
        // from the first screen on.
        AccountManager.getInstance().setPlatformUrl(server.platformUrl());
        PluginClient.getInstance().register("testtool", new TestToolStandIn());
        // The user allows storage when asked.
        shadowOf(app).grantPermissions(PermissionUtil.STORAGE_PERMISSION);
        // FileOutputStream does not create parent folders, so the folder is made here; the result
        // is ignored when the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        System.out.println("Stand-in server at " + server.baseUrl() + ", logging in as " + LOGIN_ID);

        // The manifest's MAIN/LAUNCHER entry decides the first screen; a null intent ends the walk
        // before it starts.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        boolean loggedIn = false;
        // Capped at ten screens, so two activities that keep starting each other cannot loop
        // forever.
        for (int n = 1; next != null && n <= 10; n++) {
            // The class is loaded from the intent's component and built with that same intent, so
            // extras that the previous screen set reach the next one.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            Activity activity = controller.get();
            // run goes first, so timers and server answers have filled in the screen before its
            // fields are read.
            next = run(activity);
            List<EditText> fields = new ArrayList<>();
            List<Button> buttons = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), null, fields, buttons);
            // This is the login form only if the screen started nothing by itself, no login has
            // happened yet, and it has two or more visible fields and a button. The first field
            // gets the ID and the second gets the password.
            boolean login = next == null && !loggedIn && fields.size() >= 2 && !buttons.isEmpty();
            if (login) {
                fields.get(0).setText(LOGIN_ID);
                fields.get(1).setText(PASSWORD);
            }
            // The picture is taken after typing, so it shows the filled form with the password
            // masked. For n = 2 and a class named X, the file is 2-X.png.
            show(n, activity, new File(dir, n + "-" + type.getSimpleName() + ".png"));
            if (login) {
                System.out.println("   typed " + LOGIN_ID + " and its password, pressed " + buttons.get(0).getText());
                buttons.get(0).performClick();
                loggedIn = true;
                // The press usually starts the next screen asynchronously, so run is called again
                // to pick up that start.
                next = run(activity);
            }
            // A screen that finished goes, as the system would end it.
            if (activity.isFinishing()) {
                // finish() alone only marks the activity, so the controller drives its pause, stop
                // and destroy callbacks.
                controller.pause().stop().destroy();
            }
        }
        server.stop();
        broker.stop();
    }

    /** Runs the app's clock and the server's answers until the activity starts another one, or a while. */
    private static Intent run(Activity activity) throws Exception {
        // At most 100 rounds of 50 ms of looper time, about 5 s of app time, and the loop stops as
        // soon as another activity has been started. The sleep gives the server threads real time
        // to answer between rounds.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The services the app started run as the system would run them.
        for (Intent service = shadowOf(activity).getNextStartedService(); service != null; service = shadowOf(activity).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        // getNextStartedActivity takes away the intent that peek only looked at, so the same start
        // is not returned twice; it is null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(int n, Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(decor, texts, new ArrayList<EditText>(), new ArrayList<Button>());
        String title = activity.getTitle().toString();
        // When the app's own nav bar is shown, its title text is printed in place of the activity
        // title.
        if (activity instanceof FrmBaseActivity && ((FrmBaseActivity) activity).pageControl.getNbBar().getNbView().isShown()) {
            title = ((FrmBaseActivity) activity).getNbViewHolder().tvTitle.getText().toString();
        }
        System.out.println(n + ". " + activity.getClass().getName() + "  title: " + title);
        System.out.println("   shows: " + String.join(" | ", texts).replace('\n', ' '));
        // Toasts are reset after they are printed, so each screen reports only the toasts raised
        // since the previous one.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // showing and was built on this activity.
        if (dialog != null && dialog.isShowing() && ownerOf(dialog.getContext()) == activity) {
            System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        }
        // The bitmap takes the decor view's laid-out size under the configured qualifiers; 360dp
        // at xhdpi (2x) gives 720 px across.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    /** The shown texts (as drawn, so passwords masked; an empty field by its hint), fields and buttons. */
    private static void collect(View view, List<String> texts, List<EditText> fields, List<Button> buttons) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden fields and
        // buttons are never typed into or pressed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button both extend TextView, so either one is also read for its text below.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        }
        // texts is null when collect only gathers fields and buttons, as it does in start.
        if (view instanceof TextView && texts != null) {
            TextView text = (TextView) view;
            // A password field's transformation replaces the characters, so the printout shows
            // them masked, as on screen.
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown.length() > 0) {
                texts.add(shown.toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, fields, buttons);
            }
        }
    }

    /** The activity a dialog was built on. */
    private static Activity ownerOf(Context context) {
        // A dialog's context can wrap the activity one or more times. Following base contexts
        // reaches the activity, or stops at a context that is not a wrapper and returns null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
