/*
 * Drives the person picker the way a web page would: selectPerson sends a goSelectPerson call
 * through PluginClient to the openNewPage provider, takes the for-result start that the host page
 * recorded, and builds ChoosePersonActivity from that intent. The two tests click list rows and
 * then read the result intent. Its resultData extra is a JSON array of user objects, and guids
 * reduces that array to its userguid values in order.
 */
package com.quaralia.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.plugin.client.PluginClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPagePluginTest {

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    @Test
    public void selectPersonReturnsTheChosenUsersWithinTheLimit() throws Exception {
        // Multi-select (issingle "0") with a limit of two, one user already selected, and the
        // u-admin guid marked as not selectable.
        ChoosePersonActivity picker = selectPerson("0", "2", "[{\"userguid\":\"u-li\",\"displayname\":\"李娜\"}]",
                "[{\"userguid\":\"u-admin\"}]");
        ListView list = (ListView) picker.findViewById(R.id.lv_person);
        // The list: 管理员 (may not be chosen), 张伟, 李娜 (chosen before), 王芳.
        assertEquals(4, list.getCount());
        // Row 2 holds the preselected user, so it starts checked.
        assertTrue(list.isItemChecked(2));
        // Row 0 is the unselectable user, so clicking it must leave it unchecked.
        list.performItemClick(null, 0, 0);
        assertEquals(false, list.isItemChecked(0));
        // Checking row 3 makes the second choice and reaches maxchoosecount.
        list.performItemClick(null, 3, 3);
        // With two rows checked the limit is full, so this click is refused and only the limit
        // toast appears.
        list.performItemClick(null, 1, 1);
        assertEquals("最多选择2人", ShadowToast.getTextOfLatestToast());

        // Confirming with the right navigation button returns RESULT_OK; the result holds the
        // preselected u-li and the clicked u-wang.
        picker.onNbRight(null, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("[u-li, u-wang]", guids(shadowOf(picker).getResultIntent().getStringExtra("resultData")).toString());
    }

    @Test
    public void singleSelectionReturnsAtTheFirstClick() throws Exception {
        // Single mode (issingle "1") with no limit and no preselection: the first row click both
        // selects and finishes the picker, with no confirm step.
        ChoosePersonActivity picker = selectPerson("1", null, null, null);
        ((ListView) picker.findViewById(R.id.lv_person)).performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        JsonArray users = new JsonParser().parse(shadowOf(picker).getResultIntent().getStringExtra("resultData")).getAsJsonArray();
        assertEquals(1, users.size());
        assertEquals("张伟", users.get(0).getAsJsonObject().get("displayname").getAsString());
    }

    /** Asks for the picker as a web page would and opens it with the intent it was started with. */
    private static ChoosePersonActivity selectPerson(String issingle, String max, String selected, String unable) throws Exception {
        // Any started activity can act as the calling page, because the plugin starts the picker
        // from it for a result.
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("method", "goSelectPerson");
        params.put("issingle", issingle);
        // HashMap accepts null values, so unset options reach the plugin as null entries.
        params.put("maxchoosecount", max);
        params.put("selectedusers", selected);
        params.put("unableselectusers", unable);
        // requestcode goes in as a string; the assertion below checks that it arrives as the int 7
        // on the started request.
        params.put("requestcode", "7");
        PluginClient.getInstance().invoke(page, "workplatform.provider.openNewPage", params, null);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        ChoosePersonActivity picker = Robolectric.buildActivity(ChoosePersonActivity.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_person);
        // The list fills asynchronously, so this waits until it has rows before handing the picker
        // to a test.
        Answer.until(() -> list.getCount() > 0);
        return picker;
    }

    /**
     * Keeps the array's order, so a caller comparing toString output depends on that order.
     */
    private static List<String> guids(String users) {
        List<String> guids = new ArrayList<>();
        for (JsonElement user : new JsonParser().parse(users).getAsJsonArray()) {
            guids.add(user.getAsJsonObject().get("userguid").getAsString());
        }
        return guids;
    }
}
