/*
 * Forwards a focus pager selection to the recommend fragment's handler as a message with what set
 * to 2 and the page index in obj. RecommendHandler passes that index to showFocusNav. Scroll
 * callbacks are ignored.
 */
package com.jalbevex.dm.view;

import android.os.Message;
import android.support.v4.view.ViewPager;

class RecommendPageChangeListener implements ViewPager.OnPageChangeListener {

    final RecommendFragment.RecommendViewModel owner;

    RecommendPageChangeListener(RecommendFragment.RecommendViewModel owner){
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        Message m = new Message();
        m.obj = position;
        m.what = 2;
        owner.fragment.handler.sendMessage(m);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
