package com.quaralia.ui.component.search;

import android.os.Bundle;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The search page that util.goSearch opens by class name: a search field under the nav bar.
 */
public class CommonSearchActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_common_search);
        // The search hint text also serves as the page title.
        setTitle(getString(R.string.frm_search_hint));
    }
}
