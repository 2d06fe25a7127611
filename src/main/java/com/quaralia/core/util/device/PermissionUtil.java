/*
 * Maps the numeric permission types that pages pass to Android runtime permission names, then
 * checks, requests or explains them through the support library. Every type-based method goes
 * through getPermissions, so an unknown type throws before any check or request. A request runs on
 * the activity's UI thread, and its outcome arrives in that activity's permission-result callback
 * under the request code given. openAppSettings sends the user to the app's system settings page,
 * where permissions can be granted by hand.
 */
package com.quaralia.core.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 * <p>
 * Permission types the pages pass (permissionsType): 1 camera, 2 location, 3 storage,
 * 4 microphone, 5 contacts, 6 phone, 7 SMS, 8 calendar. Other types throw
 * IllegalArgumentException.
 */
public final class PermissionUtil {

    /**
     * Shared array that getPermissions also returns for type 3; callers must not change its
     * elements, or every later check and request sees the change.
     */
    public static final String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Differs from type 6, which pairs READ_PHONE_STATE with CALL_PHONE instead of READ_CALL_LOG.
     */
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG};

    /**
     * These codes come back in the activity's permission-result callback so the caller can tell
     * which request answered; nothing in this class reads them.
     */
    public static final int REQUEST_CODE_STORAGE = 301;
    public static final int REQUEST_CODE_RECORD_AUDIO = 302;
    public static final int LOCATION_REQUEST_CODE = 303;
    public static final int PHONE_REQUEST_CODE = 304;

    private PermissionUtil() {
    }

    /**
     * The permissions of a page's permission type.
     */
    static String[] getPermissions(int type) {
        // Types 1 and 5 to 8 build a new array on each call, while types 2, 3 and 4 hand back the
        // shared public constants.
        switch (type) {
            case 1:
                return new String[]{Manifest.permission.CAMERA};
            case 2:
                return LOCATION_PERMISSIONS;
            case 3:
                return STORAGE_PERMISSION;
            case 4:
                return RECORD_AUDIO_PERMISSIONS;
            case 5:
                return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            case 6:
                return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
            case 7:
                return new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};
            case 8:
                return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            default:
                throw new IllegalArgumentException("unknown permission type " + type);
        }
    }

    /**
     * Whether every one of the permissions is granted.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, int type) {
        return hasPermission(context, getPermissions(type));
    }

    /**
     * Asks for the permissions on the UI thread; the context must be an activity.
     */
    public static void requestPermission(Context context, final String[] permissions, final int requestCode) {
        // Any other context, null included, makes the call do nothing, with no error and no result
        // callback.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
        }
    }

    public static void requestPermissionsByType(Activity activity, int type, int requestCode) {
        requestPermission(activity, getPermissions(type), requestCode);
    }

    /**
     * Whether the user turned a permission of the type down but may still be asked again.
     */
    public static boolean shouldShowRationale(Activity activity, int type) {
        // True when any one permission of the type wants a rationale; false both for a permission
        // never requested and for one denied with "don't ask again", so false alone does not mean
        // the dialog will show.
        for (String permission : getPermissions(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void openAppSettings(Activity activity) {
        // The "package:" Uri points the settings screen at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
