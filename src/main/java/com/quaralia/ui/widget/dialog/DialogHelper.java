package com.quaralia.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.app.R;

/**
 * Alert dialogs. The button arguments always come positive first.
 */
public class DialogHelper {

    /**
     * A dialog with one "confirm" button.
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener listener) {
        // The negative text is null, so only the confirm button is shown.
        return showDialog(context, title, message, cancelable, context.getString(R.string.confirm), null, listener, null);
    }

    /**
     * A dialog with a positive and a negative button. An empty text leaves its button out; a
     * button without a listener only closes the dialog.
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         String positiveText, String negativeText,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        // When cancelable is false, Back does not close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the button out.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // show() both creates and shows the dialog, so the dialog returned is already on screen.
        return builder.show();
    }
}
