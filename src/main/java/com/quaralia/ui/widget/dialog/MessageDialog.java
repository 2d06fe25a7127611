/*
 * A Dialog built through MessageDialogBuilder. The builder collects cancelable, the image, the
 * texts and one button listener, and build() fills frm_message_dialog with them. build() does not
 * show the dialog, so callers call show() on the result. The button first dismisses the dialog and
 * then calls the listener with BUTTON_POSITIVE.
 */
package com.quaralia.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * A message dialog with an image, a title, a message and one button (frm_message_dialog).
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public static class MessageDialogBuilder {
        private final Context context;
        /**
         * Defaults to true, so the back key can close the dialog unless the caller sets this off.
         */
        private boolean cancelable = true;
        /**
         * A drawable resource id; the default 0 means no image is set.
         */
        private int image;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setImage(int image) {
            this.image = image;
            return this;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialog build() {
            final MessageDialog dialog = new MessageDialog(context);
            // This must run before setContentView, because requestWindowFeature throws once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.frm_message_dialog);
            // A transparent window background lets the layout's own background show in place of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            // Only a nonzero id is set and made visible; otherwise the image view keeps the
            // visibility the layout declares.
            if (image != 0) {
                ImageView imageView = (ImageView) dialog.findViewById(R.id.frm_msg_image);
                imageView.setImageResource(image);
                imageView.setVisibility(View.VISIBLE);
            }
            ((TextView) dialog.findViewById(R.id.frm_msg_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.frm_msg_message)).setText(message);
            Button button = (Button) dialog.findViewById(R.id.frm_msg_button);
            button.setText(positiveText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the dialog is dismissed first, a listener that opens another dialog
                    // or finishes the activity runs after this one has closed.
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            return dialog;
        }
    }
}
