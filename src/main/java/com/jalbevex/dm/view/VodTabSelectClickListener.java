/*
 * Moves the highlight between playlist tabs. The container's tag holds the current tab index and
 * each child's tag holds its own index. A click restyles the old and new tabs, stores the new
 * index and loads that page.
 */
package com.jalbevex.dm.view;

import android.view.View;
import android.widget.TextView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.download.DisplayUtil;

class VodTabSelectClickListener implements View.OnClickListener {

    final VodFragment.VodViewModel owner;

    VodTabSelectClickListener(VodFragment.VodViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView) owner.fragment.playlistTab.getChildAt((int) owner.fragment.playlistTab.getTag());
        tv.setBackgroundResource(R.drawable.background_btn);
        v.setBackgroundResource(R.drawable.background_btn_border_cur);

        // Both tabs get 5dp horizontal padding again after the background change, because
        // setBackgroundResource can reset padding from the drawable.
        tv.setPadding(DisplayUtil.dpToPx(owner.fragment.getActivity(), 5), 0, DisplayUtil.dpToPx(owner.fragment.getActivity(), 5), 0);
        v.setPadding(DisplayUtil.dpToPx(owner.fragment.getActivity(), 5), 0, DisplayUtil.dpToPx(owner.fragment.getActivity(), 5), 0);

        owner.fragment.playlistTab.setTag((int) v.getTag());
        owner.loadPage((int) v.getTag());
    }

}
