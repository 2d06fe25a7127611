/*
 * Calls the contact module's plugin paths through Answer.invoke against the signed-in StandInRule
 * server: org and user lists, organization sync, local keyword search, personal detail, and the
 * photo upload check. SERVER paths reach the server while LOCAL paths search local data, so the
 * search assertions follow synOrganization in the same test. assertFound runs one keyword search
 * with page index 1 and page size 50 and expects exactly one user with the given guid and
 * department name.
 */
package com.quaralia.contact.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.quaralia.app.data.PhotoUploader;
import com.google.gson.JsonObject;
import com.quaralia.core.net.Answer;
import com.quaralia.core.net.StandInRule;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.DateUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContactPluginTest {

    private static final String SERVER = "contact.provider.serverOperation";
    private static final String LOCAL = "contact.provider.localOperation";

    @Rule
    public final StandInRule standIn = StandInRule.signedIn();

    @Test
    public void ouAndUserListListsTheDepartmentsUsers() {
        // The ou-dev department must list two users, in this order.
        JsonObject result = Answer.invoke(SERVER, "method", "getOUAndUserList", "ouguid", "ou-dev").result;
        JsonArray users = result.getAsJsonArray("userlist");
        assertEquals(2, users.size());
        assertEquals("张伟", users.get(0).getAsJsonObject().get("displayname").getAsString());
        assertEquals("李娜", users.get(1).getAsJsonObject().get("displayname").getAsString());
    }

    @Test
    public void syncStoresTheOrgAndItsTimeThenLocalSearchFindsByNameLoginAndMobile() {
        // issynall set to 1 asks for a full sync; four users come back and key_lastSynTime must
        // hold a time parseable in DateUtil's default pattern.
        Answer sync = Answer.invoke(SERVER, "method", "synOrganization", "issynall", "1");
        assertEquals(4, sync.result.get("usercount").getAsInt());
        assertNotNull(DateUtil.parse(CacheStorage.get("key_lastSynTime"), DateUtil.DEFAULT_PATTERN));

        // Local search must match a display name, a login id and a mobile number.
        assertFound("李娜", "u-li", "研发部");
        assertFound("wangfang", "u-wang", "市场部");
        assertFound("13800000000", "u-admin", "Quaralia");
        // A keyword that matches no one gives an empty infolist.
        JsonObject none = Answer.invoke(LOCAL, "method", "searchContactsWithKeyword", "keyword", "nobody").result;
        assertEquals(0, none.getAsJsonArray("infolist").size());
    }

    @Test
    public void failedSyncAnswersFailureAndStoresNoTime() {
        // Without a token the sync fails: the result stays null and key_lastSynTime stays the
        // empty string.
        AccountManager.getInstance().setToken(null);
        Answer sync = Answer.invoke(SERVER, "method", "synOrganization");
        assertNull(sync.result);
        assertEquals("", CacheStorage.get("key_lastSynTime"));
    }

    @Test
    public void personalDetailOfAUserWithNoPhotoAnswersTheDetail() {
        // Signs in as admin before asking for the detail of the current user.
        StandInRule.signIn("admin", "admin123");
        JsonObject detail = Answer.invoke(SERVER, "method", "getPersonalDetailInfo").result;
        assertEquals("管理员", detail.get("displayname").getAsString());
    }

    @Test
    public void photoFromAFileWithoutAnExtensionIsRefusedAsAParameterError() throws Exception {
        // The file is created empty under target with no extension; the uploader must answer
        // through onFailure with a code.
        File photo = new File("target/photo");
        assertTrue(photo.exists() || photo.createNewFile());
        Answer answer = new Answer();
        new PhotoUploader(RuntimeEnvironment.getApplication()).uploadPhoto(photo.getPath(), answer);
        assertNotNull(answer.await().code);
    }

    private void assertFound(String keyword, String userguid, String ouname) {
        JsonObject result = Answer.invoke(LOCAL, "method", "searchContactsWithKeyword", "keyword", keyword,
                "currentpageindex", "1", "pagesize", "50").result;
        // The keyword is the assertion message, so a failed count names the search term.
        assertEquals(keyword, 1, result.get("usercount").getAsInt());
        JsonObject user = result.getAsJsonArray("infolist").get(0).getAsJsonObject();
        assertEquals(userguid, user.get("userguid").getAsString());
        assertEquals(ouname, user.get("ouname").getAsString());
    }
}
