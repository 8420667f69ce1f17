/*
 * The footer row for XListView. Its pull distance is kept as the bottom margin of an inner content
 * view, so a larger margin makes the footer taller. It inflates the footer layout once and holds
 * the content, hint text and progress bar; setState picks which of these are visible.
 */
package com.jalbevex.dm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevex.dm.R;

public class XListViewFooter extends LinearLayout {
    private View contentView;
    private TextView hintText;
    private View progressBar;
    private Context context;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The footer layout is inflated with a null parent, so its layout params are set by hand
        // after it is added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.contentView = moreView.findViewById(R.id.xlistview_footer_content);
        this.progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        this.hintText = ((TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview));
    }

    /**
     * Setting the content height to 0 hides it, while the footer itself stays in the list.
     */
    public void hideContent() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        lp.height = 0;
        this.contentView.setLayoutParams(lp);
    }

    public void showContent() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        // WRAP_CONTENT restores the natural height.
        lp.height = LayoutParams.WRAP_CONTENT;
        this.contentView.setLayoutParams(lp);
    }

    /**
     * XListView treats this margin as the pull distance and starts a load above 50.
     */
    public int getBottomMargin() {
        return ((LinearLayout.LayoutParams) this.contentView.getLayoutParams()).bottomMargin;
    }

    /**
     * Negative values are ignored rather than clamped. For example, a drag that would take a
     * margin of 10 to -10 leaves it at 10.
     */
    public void setBottomMargin(int margin) {
        if (margin < 0)
            return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        lp.bottomMargin = margin;
        this.contentView.setLayoutParams(lp);
    }

    // 1: release to load, 2: loading, 3: no more data, otherwise normal
    public void setState(int state) {
        // Both the hint and the progress bar are hidden first, so each state shows only what it
        // turns on.
        this.hintText.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.hintText.setVisibility(View.INVISIBLE);
        if (state == 1) {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == 2) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(R.string.xlistview_footer_hint_nomore);
        } else {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(R.string.xlistview_footer_hint_normal);
        }
    }
}
