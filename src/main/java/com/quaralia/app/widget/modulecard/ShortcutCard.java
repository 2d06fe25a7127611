/*
 * Binds the header's shortcut icons. Icon 0 starts code scanning through the page's fragment, and
 * each later icon i shows module i-1 of the sorted module list, or is hidden when there is no such
 * module. init runs after construction and must not run after destroy, because destroy drops the
 * page and the icon array.
 */
package com.quaralia.app.widget.modulecard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.manager.ModuleManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import java.util.Collections;
import java.util.List;

/**
 * The shortcut icons of the home header: the first scans a code (the page's fragment handles the
 * result), the others open the user's first modules; icons without a module are hidden.
 */
public class ShortcutCard {

    private PageControl pageControl;
    private ImageView[] icons;

    public ShortcutCard(PageControl pageControl, ImageView[] icons) {
        this.pageControl = pageControl;
        this.icons = icons;
    }

    public void init() {
        if (icons.length == 0) {
            return;
        }
        icons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After destroy, pageControl is null, so a scan click does nothing.
                if (pageControl != null) {
                    ScanCaptureActivity.go(pageControl.getFragment(), "0");
                }
            }
        });
        List<ModuleBean> modules = ModuleManager.getAllModules();
        // Collections.sort reorders the returned list itself by ModuleBean's natural order, and
        // that order decides which modules fill the shortcuts.
        Collections.sort(modules);
        for (int i = 1; i < icons.length; i++) {
            // Icon i maps to module i-1 because icon 0 is the scanner. With 2 modules and 4 icons,
            // icons 1 and 2 show modules 0 and 1, and icon 3 is hidden.
            if (i > modules.size()) {
                icons[i].setVisibility(View.GONE);
                continue;
            }
            final ModuleBean module = modules.get(i - 1);
            // Visibility is set back to visible because an earlier init may have hidden this icon.
            icons[i].setVisibility(View.VISIBLE);
            // The default drawable stays when the module has no icon URL or ImageLoader was never
            // initialised; otherwise it shows until the remote icon arrives.
            icons[i].setImageResource(R.drawable.wpl_module_icon);
            icons[i].setContentDescription(module.modulename);
            if (!TextUtils.isEmpty(module.iconurl) && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(module.iconurl, icons[i]);
            }
            icons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleCard.openModule(pageControl, module);
                }
            });
        }
    }

    public void destroy() {
        pageControl = null;
        icons = null;
    }
}
