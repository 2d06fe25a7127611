/*
 * Supplies the profile menu as three single-item groups, account, about and settings, in that
 * order, built once in the constructor from localized titles. Each item carries its title under
 * ITEM_TEXT and its icon resource id, written as a decimal string, under ITEM_ICON, which
 * ProfilePresenter parses back with Integer.parseInt. No item has ITEM_TAG, so ProfilePresenter
 * tags each row with its title and matches clicks by it.
 */
package com.quaralia.app.project.settings;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.app.contract.ChartContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsMenuModel implements ChartContract.DataSource {
    private Context context;
    // 账号与密码
    private String accountTitle;
    // 我的文件
    private String fileTitle;
    // 我的名片
    private String cardTitle;
    // 关于
    private String aboutTitle;
    // 意见反馈
    private String feedbackTitle;
    // 设置
    private String settingTitle;

    private List<List<Map<String, String>>> groups;

    public SettingsMenuModel(Context context) {

        accountTitle = context.getString(R.string.set_account_save);
        fileTitle = context.getString(R.string.set_myfile);
        cardTitle = context.getString(R.string.set_myCard);
        aboutTitle = context.getString(R.string.about_title);
        feedbackTitle = context.getString(R.string.feedback_title);
        settingTitle = context.getString(R.string.set_title);
        this.context = context;
        // Must come after the titles are read, since buildGroups uses them.
        groups = buildGroups();
    }

    @Override
    public List<List<Map<String, String>>> getMenuGroups() {
        return groups;
    }

    private List<List<Map<String, String>>> buildGroups() {
        List<List<Map<String, String>>> groups = new ArrayList<>();

        List<Map<String, String>> accountGroup = new ArrayList<>();
        accountGroup.add(buildItem(accountTitle, R.mipmap.img_mine_accont_icon));
        groups.add(accountGroup);

        List<Map<String, String>> aboutGroup = new ArrayList<>();
        aboutGroup.add(buildItem(aboutTitle, R.mipmap.img_mine_about_icon));
        groups.add(aboutGroup);
        List<Map<String, String>> settingGroup = new ArrayList<>();
        settingGroup.add(buildItem(settingTitle, R.mipmap.img_mine_setting_icon));
        groups.add(settingGroup);


        return groups;
    }

    private Map<String, String> buildItem(String text, int imgResId) {
        Map<String, String> map = new HashMap<>();
        map.put("ITEM_TEXT", text);
        // Converted to text because the map holds only strings; the reader must turn it back into
        // an int.
        map.put("ITEM_ICON", imgResId + "");
        return map;
    }
}
