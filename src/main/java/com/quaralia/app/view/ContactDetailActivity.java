/*
 * Shows one contact's card. The intent's userguid and sequenceid go to ContactDetailModel, and its
 * JSON reply is mapped by Gson to a UserDetailBean whose name, unit, title, mobile and email fill
 * the layout's text views. A loading indicator covers the wait, and a failure ends it with a toast
 * of the reason.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.data.ContactDetailModel;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * A contact's card: opens with a userguid or a sequenceid and shows the contact's details.
 */
public class ContactDetailActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_detail_activity);
        setTitle(getString(R.string.contact_detail_title));
        // Both callbacks below hide this loading again, so either outcome of the request ends it.
        showLoading();
        // Either extra may be absent and arrive as null; the model receives both exactly as read.
        new ContactDetailModel(this).loadDetail(getIntent().getStringExtra("userguid"),
                getIntent().getStringExtra("sequenceid"), new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        hideLoading();
                        // The reply can arrive after the page was closed; views of a finishing
                        // activity are then left alone.
                        if (!isFinishing()) {
                            show(new Gson().fromJson(result, UserDetailBean.class));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                        hideLoading();
                        toast(errorDesc);
                    }
                });
    }

    /**
     * Absent unit, title, mobile or email fields become empty strings, so the formatted lines show
     * blanks instead of the word null.
     */
    private void show(UserDetailBean user) {
        ((TextView) findViewById(R.id.tv_name)).setText(user.displayname);
        ((TextView) findViewById(R.id.tv_ou)).setText(getString(R.string.contact_detail_ou,
                user.ouname == null ? "" : user.ouname, user.title == null ? "" : user.title));
        ((TextView) findViewById(R.id.tv_mobile)).setText(getString(R.string.contact_detail_mobile,
                user.mobile == null ? "" : user.mobile));
        ((TextView) findViewById(R.id.tv_email)).setText(getString(R.string.contact_detail_email,
                user.email == null ? "" : user.email));
    }

    public static void go(Context context, String userguid, String sequenceid) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userguid);
        intent.putExtra("sequenceid", sequenceid);
        context.startActivity(intent);
    }
}
