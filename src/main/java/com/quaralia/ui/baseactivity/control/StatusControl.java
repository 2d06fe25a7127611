package com.quaralia.ui.baseactivity.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * A status page (frm_status_page) laid over a page's content: no network, re-login failed,
 * timeout or load failed, with a reload button.
 */
public class StatusControl {
    private final View statusView;
    private final View content;
    private final TextView statusText;

    /**
     * @param parent  the FrameLayout the caller adds {@link #getStatusView()} to
     * @param content the view the status page stands in for while it shows
     */
    public StatusControl(PageControl pageControl, FrameLayout parent, View content) {
        this.content = content;
        // parent gives only the layout params; the caller adds the view.
        statusView = LayoutInflater.from(pageControl.getContext()).inflate(R.layout.frm_status_page, parent, false);
        statusText = (TextView) statusView.findViewById(R.id.frm_status_text);
    }

    public View getStatusView() {
        return statusView;
    }

    /**
     * @param status 0 no network, 1 re-login failed, 2 timeout, 3 load failed
     */
    public void showStatus(int status) {
        // status indexes frm_status_texts: showStatus(2) shows texts[2]; an index outside the
        // array throws ArrayIndexOutOfBoundsException.
        String[] texts = statusView.getResources().getStringArray(R.array.frm_status_texts);
        statusText.setText(texts[status]);
        statusView.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, keeps the content's size and place while the status page covers it.
        content.setVisibility(View.INVISIBLE);
    }

    public void hideStatus() {
        statusView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    public void setOnReloadClickListener(View.OnClickListener listener) {
        statusView.findViewById(R.id.frm_status_reload).setOnClickListener(listener);
    }
}
