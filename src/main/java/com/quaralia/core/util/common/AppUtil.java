package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Facts about this and other installed apps.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * The intent that starts another app: its launcher activity, or the named class.
     */
    public static Intent getLaunchIntent(Activity activity, String packageName, String className) {
        if (TextUtils.isEmpty(className)) {
            // Returns null when the package is not installed or has no launcher activity.
            return activity.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        // The class is not checked. Starting an activity that does not exist throws
        // ActivityNotFoundException.
        return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, className));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This is "" when the package lookup fails.
            return "";
        }
    }
}
