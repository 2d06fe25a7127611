/*
 * Builds the page's nav bar from frm_nbbar and routes its taps to the page. The constructor
 * inflates the view without attaching it (PageControl inserts it as the root's first child),
 * collects the widgets in a ViewHolder and gives every button one shared listener that sorts the
 * tapped view into an NbCallback method. The setters change visibility, background and colours
 * directly on those widgets. setTheme also records its ThemeBean in the package-visible theme
 * field that ThemeControl reads back.
 */
package com.quaralia.ui.baseactivity.control;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * The page's nav bar (frm_nbbar): back, exit and left buttons, title, right buttons and a bottom
 * line. Its clicks go to the page through {@link NbCallback}.
 */
public class NavBarControl {

    /**
     * What the nav bar asks of its page; FrmBaseActivity and FrmBaseFragment answer it.
     */
    public interface NbCallback {
        void onNbBack();

        /**
         * The left text or the exit button was tapped.
         */
        void onNbLeft(View view);

        /**
         * index is the position in nbRightTvs: 0 for frm_nb_right_tv1, 1 for frm_nb_right_tv2.
         */
        void onNbRight(View view, int index);

        void onNbTitle(View view);
    }

    public static class ViewHolder {
        public ImageView backButton;
        public ImageView exitButton;
        public TextView nbLeftTv;
        public TextView tvTitle;
        public TextView[] nbRightTvs;
        public View nbLine;

        public ViewHolder(View nbView) {
            backButton = (ImageView) nbView.findViewById(R.id.frm_nb_back);
            exitButton = (ImageView) nbView.findViewById(R.id.frm_nb_exit);
            nbLeftTv = (TextView) nbView.findViewById(R.id.frm_nb_left_tv);
            tvTitle = (TextView) nbView.findViewById(R.id.frm_nb_title);
            // Only these two right texts get an index; views added to the right area later, such
            // as SpeechNbBar's button, are not in this array and do not reach onNbRight.
            nbRightTvs = new TextView[]{(TextView) nbView.findViewById(R.id.frm_nb_right_tv1),
                    (TextView) nbView.findViewById(R.id.frm_nb_right_tv2)};
            nbLine = nbView.findViewById(R.id.frm_nb_line);
        }
    }

    protected final PageControl pageControl;
    private final View nbView;
    private final ViewHolder viewHolder;
    /**
     * The theme set on this bar, if any (ThemeControl keeps it).
     */
    ThemeBean theme;

    /**
     * callback must not be null, since the listener calls it without a check; PageControl only
     * builds a bar when it has one.
     */
    public NavBarControl(PageControl pageControl, final NbCallback callback) {
        this.pageControl = pageControl;
        // The root is passed only so the bar gets its layout params; attachToRoot is false, so
        // adding the view is the caller's job.
        nbView = LayoutInflater.from(pageControl.getContext())
                .inflate(R.layout.frm_nbbar, (ViewGroup) pageControl.getRootView(), false);
        viewHolder = new ViewHolder(nbView);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is compared by identity with the holder's widgets; the exit
                // button and the left text both go to onNbLeft.
                if (v == viewHolder.backButton) {
                    callback.onNbBack();
                } else if (v == viewHolder.tvTitle) {
                    callback.onNbTitle(v);
                } else if (v == viewHolder.exitButton || v == viewHolder.nbLeftTv) {
                    callback.onNbLeft(v);
                } else {
                    // A view matching none of the right texts is ignored.
                    for (int i = 0; i < viewHolder.nbRightTvs.length; i++) {
                        if (v == viewHolder.nbRightTvs[i]) {
                            callback.onNbRight(v, i);
                        }
                    }
                }
            }
        };
        viewHolder.backButton.setOnClickListener(listener);
        viewHolder.exitButton.setOnClickListener(listener);
        viewHolder.nbLeftTv.setOnClickListener(listener);
        viewHolder.tvTitle.setOnClickListener(listener);
        for (TextView right : viewHolder.nbRightTvs) {
            right.setOnClickListener(listener);
        }
    }

    public View getNbView() {
        return nbView;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setTitle(String title) {
        viewHolder.tvTitle.setText(title);
    }

    public void hide() {
        nbView.setVisibility(View.GONE);
    }

    public void hideBack() {
        viewHolder.backButton.setVisibility(View.GONE);
    }

    public void hideLine() {
        viewHolder.nbLine.setVisibility(View.GONE);
    }

    /**
     * @param resId a drawable or colour resource; 0 removes the background
     */
    public void setNbBackground(int resId) {
        // Replaces any background colour that setTheme set.
        nbView.setBackgroundResource(resId);
    }

    /**
     * Colours the buttons (icons and texts) with a colour value.
     */
    public void setNbTintColor(int color) {
        // setColorFilter tints the icons themselves; the title keeps its colour here.
        viewHolder.backButton.setColorFilter(color);
        viewHolder.exitButton.setColorFilter(color);
        viewHolder.nbLeftTv.setTextColor(color);
        for (TextView right : viewHolder.nbRightTvs) {
            right.setTextColor(color);
        }
    }

    public void setTheme(ThemeBean theme) {
        // theme must not be null: its fields are read right after it is stored.
        this.theme = theme;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // value must be "#RRGGBB" or "#AARRGGBB".
        if (!TextUtils.isEmpty(theme.topbarBackground)) {
            nbView.setBackgroundColor(Color.parseColor(theme.topbarBackground));
        }
        // Zero means keep for every resource field, because 0 is never a valid resource id.
        if (theme.topbarBackImage != 0) {
            viewHolder.backButton.setImageResource(theme.topbarBackImage);
        }
        if (theme.topbarButtonTextColor != 0) {
            // This is a colour resource id resolved through the context; unlike setNbTintColor, it
            // leaves the back and exit icons untinted.
            int color = ContextCompat.getColor(pageControl.getContext(), theme.topbarButtonTextColor);
            viewHolder.nbLeftTv.setTextColor(color);
            for (TextView right : viewHolder.nbRightTvs) {
                right.setTextColor(color);
            }
        }
        if (theme.topbarTitleTextColor != 0) {
            viewHolder.tvTitle.setTextColor(ContextCompat.getColor(pageControl.getContext(), theme.topbarTitleTextColor));
        }
    }
}
