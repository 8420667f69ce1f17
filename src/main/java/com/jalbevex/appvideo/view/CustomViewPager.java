/*
 * A ViewPager whose swipe paging is off by default: both touch hooks return false until
 * setPagingEnabled(true), and after that they defer to ViewPager.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled = false;
	
	public CustomViewPager(Context context) {
		super(context);
	}
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is disabled, the short-circuit skips ViewPager's handling entirely.
		return this.pagingEnabled && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.pagingEnabled && super.onTouchEvent(event);
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
