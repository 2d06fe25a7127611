/*
 * A fragment without a title bar whose computer entry opens a chat through an IM plugin. A tap
 * picks the qim plugin if the account has it enabled, otherwise ccim. It then asks that plugin's
 * provider to open the goChatting page for the signed-in user's own sequence id and display name.
 * Only failures are handled, with a toast.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChatDeviceFragment extends FrmBaseFragment {

    public static ChatDeviceFragment newInstance() {

        ChatDeviceFragment fragment = new ChatDeviceFragment();
        Bundle args = new Bundle();
        // Every instance made through this factory carries pageStyle -1 in its arguments.
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is set here, before initPageControl hides the bar.
        setLayout(R.layout.wpl_chatdevice_fragment);
        initPageControl();
    }

    public void initPageControl() {
        //去除标题栏
        pageControl.hideNbBar();
    }

    @OnClick(R.id.ll_computer)
    public void clickComputer() {
        String extName = "";
        // qim takes priority; ccim is chosen whenever qim is not enabled, without checking whether
        // ccim is.
        if(AccountManager.getInstance().isPluginEnabled("qim")) {
            extName = "qim";
        } else {
            extName = "ccim";
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        // The chat target is the current user, identified by the account's own sequenceid and
        // displayname.
        params.put("sequenceid", AccountManager.getInstance().getUserInfo().optString("sequenceid"));
        params.put("name", AccountManager.getInstance().getUserInfo().optString("displayname"));
        params.put("usertype", "7");
        PluginClient.getInstance().invoke(getContext(), extName,"provider", "openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                toast(errorMsg);
            }
        });
    }


    /**
     * 描述：销毁时回收PageControl.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
    }
}
