package com.quaralia.ui.baseactivity.control;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * A nav bar with a voice input button on the right.
 */
public class SpeechNbBar extends NavBarControl {
    public TextView speechButton;

    public SpeechNbBar(PageControl pageControl, NbCallback callback) {
        super(pageControl, callback);
        // Not in nbRightTvs, so its taps don't reach onNbRight and setNbTintColor and setTheme
        // leave it out.
        speechButton = new TextView(pageControl.getContext());
        speechButton.setText(R.string.frm_speech);
        ((ViewGroup) getNbView().findViewById(R.id.frm_nb_right)).addView(speechButton);
    }
}
