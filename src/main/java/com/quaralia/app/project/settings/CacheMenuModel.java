/*
 * Holds the settings menu data and the instant-messaging module chosen for the account, both fixed
 * when the object is built. The constructor picks the module from the enabled plugins, loads the
 * localized titles, then builds the groups. buildGroups must run after the titles are loaded,
 * since it reads them. The cache entry's size text is measured once here, so getMenuGroups returns
 * that snapshot rather than a fresh size.
 */
package com.quaralia.app.project.settings;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.LayoutContract;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.file.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheMenuModel implements LayoutContract.DataSource {
    // 即时通讯类型
    private String imModule;
    // 清除缓存
    private String clearCacheTitle;
    // 消息通知
    private String notificationTitle;
    // 来电提醒
    private String callTitle;
    // 退出登录
    private String logoutTitle;
    // 在线聊天
    private String imChatTitle;

    /**
     * Kept so the app cache directory can be measured while the groups are built.
     */
    private Context context;

    /**
     * Built once in the constructor, and getMenuGroups returns this same list each time, so a
     * change made by one caller is seen by later callers.
     */
    private List<List<Map<String, String>>> groups;

    public CacheMenuModel(Context context) {
        this.context = context;
        // The first enabled plugin in this order wins. If none is enabled, imModule stays null and
        // getImModule returns null.
        if (AccountManager.getInstance().isPluginEnabled("fastmsg")) {
            imModule = "fastmsg";
        } else if (AccountManager.getInstance().isPluginEnabled("qim")) {
            imModule = "qim";
        } else if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            imModule = "ccim";
        }

        clearCacheTitle = context.getString(R.string.set_clear_cache);
        notificationTitle = context.getString(R.string.set_notification);
        callTitle = context.getString(R.string.coming_call_title);
        imChatTitle = context.getString(R.string.set_im_chat);
        logoutTitle = context.getString(R.string.user_btn_logout);

        groups = buildGroups();
    }

    @Override
    public List<List<Map<String, String>>> getMenuGroups() {
        return groups;
    }

    @Override
    public String getImModule() {
        return imModule;
    }

    private List<List<Map<String, String>>> buildGroups() {
        List<List<Map<String, String>>> groups = new ArrayList<>();

        // The last group stays empty. SettingPresenter.showMenu skips empty groups, so it draws
        // nothing for it.
        List<Map<String, String>> callGroup = new ArrayList<>();
        callGroup.add(buildItem(callTitle));
        groups.add(callGroup);

        List<Map<String, String>> cacheGroup = new ArrayList<>();
        // Sums three sources: the image loader's disk cache folder, the size reported by AppPaths,
        // and the app's own cache directory. Only the formatted total is kept, as the item's tip.
        long imgCacheSize = ImageUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        long totalSize = AppPaths.getCacheSize() + imgCacheSize;
        String cache = ImageUtil.formatFileSize(ImageUtil.getFolderSize(new File(context.getCacheDir().getAbsolutePath())) + totalSize);
        cacheGroup.add(buildItem(clearCacheTitle, cache));
        groups.add(cacheGroup);

        // isPluginEnabled reads "qim|fastmsg|ccim" as any of the three.
        if (AccountManager.getInstance().isPluginEnabled("qim|fastmsg|ccim")) {
            List<Map<String, String>> imGroup = new ArrayList<>();
            imGroup.add(buildItem(imChatTitle));
            groups.add(imGroup);
        }

        List<Map<String, String>> emptyGroup = new ArrayList<>();
        groups.add(emptyGroup);

        return groups;
    }

    /**
     * The tip key is added only for a non-empty tip, so the one-argument overload, which passes
     * null, gives a map holding ITEM_TEXT alone, with no icon or tag key.
     */
    private Map<String, String> buildItem(String text, String tips) {
        Map<String, String> map = new HashMap<>();
        map.put("ITEM_TEXT", text);
        if (!TextUtils.isEmpty(tips)) {
            map.put("ITEM_TIP", tips);
        }
        return map;
    }

    private Map<String, String> buildItem(String text) {
        return buildItem(text, null);
    }
}
