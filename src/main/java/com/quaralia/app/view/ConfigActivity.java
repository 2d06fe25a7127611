/*
 * Developer configuration screen that lists platform settings and component versions in two lists
 * and controls a test tool through the plugin client. Each list line can be copied through a
 * long-press dialog, and the nav bar's right button copies all lines at once. The test-tool switch
 * is kept in step by three calls to testtool.provider.operation (a state query, a close callback
 * and open/close requests), which all reuse the shared params map, clearing and refilling it
 * before each call. When the testtool plugin is not enabled, only the debug row is hidden; the
 * state query still runs.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigActivity extends FrmBaseActivity implements AdapterView.OnItemLongClickListener {

    @BindView(R.id.lv_platform)
    ListView lvPlatform;
    @BindView(R.id.lv_plugin)
    ListView lvPlugin;
    @BindView(R.id.tb_debug)
    SwitchButton sbDebug;
    @BindView(R.id.ll_debug)
    LinearLayout llDebug;

    private List<String> platformInfos;
    private List<String> pluginInfos;
    /**
     * Shared request map for every plugin call on this screen; each caller clears it and sets a
     * single "method" entry just before invoking.
     */
    Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_config_activity);
        setTitle("配置参数");
        initView();
        initInfoLists();
    }

    public void initView() {
        // 设置其他
        getNbViewHolder().nbRightTvs[0].setText(getString(R.string.copy));
        getNbViewHolder().nbRightTvs[0].setVisibility(View.VISIBLE);

        // 事件 与 变量
        lvPlatform.setOnItemLongClickListener(this);
        lvPlugin.setOnItemLongClickListener(this);
        // Must be created before the two test-tool calls below, since both write into it.
        params = new HashMap<>();

        // 数据初始化
        queryTestToolState();
        boolean testToolEnabled = AccountManager.getInstance().isPluginEnabled("testtool");
        if (!testToolEnabled) {
            llDebug.setVisibility(View.GONE);
        } else {
            // The close callback is registered only when the test tool is enabled, so the switch
            // is unchecked when the tool closes itself.
            registerTestToolCloseCallback();
        }
    }

    private void initInfoLists() {
        // 平台类
        platformInfos = new ArrayList<>();
        // Each entry holds a label and a value on two lines, and the same string is used for
        // display, for the long-press dialog and for copying.
        platformInfos.add(String.format("%1s\n%2s", "中间平台接口地址：", AccountManager.getInstance().getPlatformUrl()));
        platformInfos.add(String.format("%1s\n%2s", "中间平台appkey：", getString(R.string.app_key)));
        platformInfos.add(String.format("%1s\n%2s", "平台类型(1-手机,2-平板,5-通用)：", getString(R.string.platform)));
        platformInfos.add(String.format("%1s\n%2s", "业务接口地址(中间平台配置)：", AccountManager.getInstance().getBusinessRestUrl()));

        // 组件类
        pluginInfos = new ArrayList<>();
        // The client entry appends a fixed build tag to the version resource; the next three
        // entries are fixed strings.
        pluginInfos.add(String.format("%1s\n版本号：%2s", "工作平台客户端", getString(R.string.wpl_version) + "(20190222)"));
        pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", "core", "7.3.9.q"));
        pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", "plugin", "1.0.0a"));
        pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", "ui", "1.0.10.a"));


        Set<String> plugins = PluginClient.getInstance().getProviders().keySet();
        Iterator<String> iterator = plugins.iterator();

        String plugin;
        while (iterator.hasNext()) {
            // Provider keys look like "name.provider", so only the part before the first dot is kept
            // as the component name.
            plugin = iterator.next().split("\\.")[0];
            // Skips the workplatform provider, because the client itself is already listed above.
            if ("workplatform".equals(plugin)) continue;

            pluginInfos.add(String.format("组件名：%1s\n版本号：%2s",
                    plugin,
                    ReflectUtil.getField("com.quaralia." + plugin + ".BuildConfig", "VERSION_NAME")));
        }


        lvPlatform.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, platformInfos));
        lvPlugin.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, pluginInfos));
    }

    @OnClick(R.id.btn_debug)
    public void setDebug() {
        // Asks to open the tool when the switch is off, and to close it otherwise.
        if (!sbDebug.isChecked()) {
            params.clear();
            params.put("method", "openTestTool");
        } else {
            params.clear();
            params.put("method", "closeTestTool");
        }
        PluginClient.getInstance().invoke(pageControl.getActivity().getApplicationContext(), "testtool.provider.operation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject res) {
                // The reply must contain an integer isOpen field, because get() is dereferenced
                // without a check.
                int isOpen = res.get("isOpen").getAsInt();
                // The reply only ever checks the switch; after a close request the switch is
                // unchecked by the callback registered in registerTestToolCloseCallback.
                if (isOpen == 1) {
                    sbDebug.setChecked(true);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable String error, @Nullable JsonObject element) {

            }
        });
    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        // Joins every platform line and then every component line, each followed by a newline,
        // into one clipboard text.
        String res = "";
        for (String str : platformInfos) {
            res += str + "\n";
        }
        for (String str : pluginInfos) {
            res += str + "\n";
        }
        ClipboardUtil.copy(getContext(), res);
        toast(getString(R.string.copy_success));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Both lists share this listener, so the adapter view is compared by identity to pick the
        // list that the position refers to.
        if (adapterView == lvPlatform) {
            DialogHelper.showDialog(getContext(),
                    platformInfos.get(position),
                    "",
                    true,
                    getString(R.string.copy),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is final so the dialog callback copies the same entry that
                            // was long-pressed.
                            ClipboardUtil.copy(getContext(), platformInfos.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        } else if (adapterView == lvPlugin) {
            DialogHelper.showDialog(getContext(),
                    pluginInfos.get(position),
                    "",
                    true,
                    getString(R.string.copy),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardUtil.copy(getContext(), pluginInfos.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void registerTestToolCloseCallback() {
        params.clear();
        params.put("method", "setCloseCallBack");
        PluginClient.getInstance().invoke(pageControl.getActivity().getApplicationContext(), "testtool.provider.operation", params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject element) {
                // Any reply on this callback means the tool was closed, so the switch is unchecked
                // without looking at the payload.
                sbDebug.setChecked(false);
            }

            @Override
            public void onFailure(int statusCode, @Nullable String error, @Nullable JsonObject element) {

            }
        });
    }

    private void queryTestToolState() {

        params.clear();
        params.put("method", "getIsOpenTestTool");
        PluginClient.getInstance().invoke(pageControl.getActivity().getApplicationContext(), "testtool.provider.operation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject res) {
                // Only a value of exactly 1 shows the switch as on; the reply must contain the
                // isOpenTestTool field.
                int isOn = res.get("isOpenTestTool").getAsInt();
                sbDebug.setChecked(isOn == 1);
            }

            @Override
            public void onFailure(int statusCode, @Nullable String error, @Nullable JsonObject element) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pageControl after the base class has finished its own teardown.
        if (pageControl != null) pageControl = null;
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, ConfigActivity.class);
        context.startActivity(intent);
    }
}
