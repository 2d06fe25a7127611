/*
 * Gives fragment pages the same chrome as the activity base. onCreateView inflates frm_base_page
 * and builds a PageControl over it, with nav bar taps coming back to this fragment unless the
 * "pageStyle" argument is -1. setLayout only works once the view exists (from onViewCreated on),
 * because findViewById goes through getView. The view binding is released in onDestroyView, and
 * the PageControl's requests and dialog are released in onDestroy.
 */
package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.baseactivity.control.PageControl;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments, a page like {@link FrmBaseActivity}. The int argument "pageStyle"
 * -1 gives a page without a nav bar of its own.
 */
public class FrmBaseFragment extends Fragment implements NavBarControl.NbCallback {
    public PageControl pageControl;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frm_base_page, container, false);
        // getInt returns 0 for a missing key, so no arguments or any value other than -1 keeps the
        // nav bar; passing a null callback is what makes PageControl skip building one.
        boolean noNavBar = getArguments() != null && getArguments().getInt("pageStyle") == -1;
        pageControl = new PageControl(getActivity(), this, root, noNavBar ? null : this);
        return root;
    }

    /**
     * Inflates the layout into the page's content and binds the page's views to it.
     */
    public void setLayout(int layoutResId) {
        ViewGroup content = (ViewGroup) findViewById(R.id.baseContent);
        View view = LayoutInflater.from(getActivity()).inflate(layoutResId, content, false);
        content.addView(view);
        unbinder = ButterKnife.bind(this, view);
    }

    public View findViewById(int id) {
        // getView is null until onCreateView has returned and after the view is destroyed, so
        // lookups made outside that span get null.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public void toast(String message) {
        if (pageControl != null) {
            pageControl.toast(message);
        }
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /**
     * Closes the page.
     */
    @Override
    public void onNbBack() {
        // Back finishes the whole host activity, not just this fragment; once the fragment is
        // detached getActivity is null and the tap does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onNbLeft(View view) {
    }

    @Override
    public void onNbRight(View view, int index) {
    }

    @Override
    public void onNbTitle(View view) {
    }

    public void onNbSearch(String keyword) {
    }

    public void onNbSearchClear() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding belongs to the inflated view, so it is released with the view rather than in
        // onDestroy.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests registered with addCall and dismisses the loading dialog.
        if (pageControl != null) {
            pageControl.onDestroy();
        }
    }
}
