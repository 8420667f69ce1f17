/*
 * The pull-down header for XListView. Its visible height is the height of an inflated content
 * layout, which starts at 0 and is set through setVisiableHeight. setState moves between normal,
 * release-ready and refreshing. While refreshing, it swaps the arrow for a progress bar; it
 * rotates the arrow by 180 degrees when entering or leaving release-ready. The current state is
 * kept, so a call with the same state does nothing.
 */
package com.jalbevex.dm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevex.dm.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout contentView;

    private TextView hintText;

    private ProgressBar progressBar;

    private ImageView arrowImage;

    /**
     * Holds the last state applied, starting at 0.
     */
    private int state = 0;

    private Animation rotateUpAnimation;

    private Animation rotateDownAnimation;

    private Context context;

    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // A height of 0 makes the header start hidden until XListView drags it open.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        this.contentView = ((LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null));
        addView(this.contentView, lp);
        // Bottom gravity keeps the content anchored at the bottom while the height grows from the
        // top.
        setGravity(Gravity.BOTTOM);

        this.arrowImage = ((ImageView) findViewById(R.id.xlistview_header_arrow));
        this.hintText = ((TextView) findViewById(R.id.xlistview_header_hint_textview));
        this.progressBar = ((ProgressBar) findViewById(R.id.xlistview_header_progressbar));

        // Rotates about the view's own center. setFillAfter keeps the final angle
        // after the animation ends.
        this.rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateUpAnimation.setDuration(rotateDuration);
        this.rotateUpAnimation.setFillAfter(true);
        this.rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateDownAnimation.setDuration(rotateDuration);
        this.rotateDownAnimation.setFillAfter(true);
    }

    /**
     * Returns the laid-out height, so it shows a setVisiableHeight call only after the next layout
     * pass.
     */
    public int getVisiableHeight() {
        return this.contentView.getHeight();
    }

    // 0: normal, 1: release to refresh, 2: refreshing
    public void setState(int state) {
        // Returning early on the same state keeps move events from restarting the arrow animation.
        if (state == this.state)
            return;
        // Refreshing hides the arrow and shows the progress bar; every other state shows the
        // arrow.
        if (state == 2) {
            this.arrowImage.clearAnimation();
            this.arrowImage.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.arrowImage.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case 0:
                // Going from release-ready back to normal rotates the arrow down. Coming from
                // refreshing only clears the animation, since state 2 had hidden the arrow.
                if (this.state == 1) {
                    this.arrowImage.startAnimation(this.rotateDownAnimation);
                }
                if (this.state == 2) {
                    this.arrowImage.clearAnimation();
                }
                this.hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case 1:
                if (this.state != 1) {
                    this.arrowImage.clearAnimation();
                    // setFillAfter keeps the arrow at -180 until rotateDownAnimation brings it
                    // back to 0.
                    this.arrowImage.startAnimation(this.rotateUpAnimation);
                    this.hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case 2:
                this.hintText.setText(R.string.xlistview_header_hint_loading);
        }

        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Clamping at 0 means a fast upward drag cannot give the layout a negative height.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        lp.height = height;
        this.contentView.setLayoutParams(lp);
    }
}
