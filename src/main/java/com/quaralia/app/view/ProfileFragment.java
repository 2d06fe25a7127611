/*
 * Profile tab: the presenter loads the signed-in user's name and department and the menu groups.
 * It pushes them back through showUser and onMenuLoaded, and the fragment puts them in its layout.
 * It then hands the menu container back to the presenter to build the rows.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ChartContract;
import com.quaralia.app.project.profile.ProfilePresenter;
import com.quaralia.ui.baseactivity.FrmBaseFragment;

import java.util.List;
import java.util.Map;

/**
 * The profile tab: the signed-in user's name and department over the profile menu.
 */
public class ProfileFragment extends FrmBaseFragment implements ChartContract.IView {
    private ChartContract.IPresenter presenter;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_profile_fragment);
        // The presenter exists only from onActivityCreated on, which is why onDestroy checks for
        // null.
        presenter = new ProfilePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void showUser(String name, String ouname, String userId) {
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_ouname)).setText(ouname);
    }

    @Override
    public void onMenuLoaded(List<List<Map<String, String>>> groups) {
        // The fragment only finds the container; the presenter builds the menu views inside it.
        presenter.showMenu((LinearLayout) findViewById(R.id.ll_menu), groups);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
