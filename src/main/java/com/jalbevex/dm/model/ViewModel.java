/*
 * Switches a screen between its content page and full-page state views (loading, empty, failure,
 * wifi), or shows a short tip dialog instead. hasData decides which. While it is false, each show
 * call replaces the page with a state view. Once it is true, the content stays visible and only a
 * tip appears. mCurrentView remembers the last state view shown, so the next switch can hide it.
 */
package com.jalbevex.dm.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalbevex.dm.R;
import com.jalbevex.dm.widget.dialog.TipDialog;

/**模拟Android MVVM模型**/
public class ViewModel {
	public Context mContext;
	//当前的状态，true为有数据；false为无数据
	protected boolean hasData = false;
	protected TipDialog mTipDialog;
	protected View mRootView;
	protected View mCurrentView;
	protected View mPageContent;
	protected View mPageLoading;
	protected View mViewEmpty;
	protected View mViewFailure;
	protected View mViewLoading;
	protected View mViewWifi;
		
	/**
	 * The context must be an Activity because the tip dialog is built with a cast; any other
	 * Context throws ClassCastException. rootView must contain all six ids, or findViewById leaves
	 * that field null and the first show call that touches it fails.
	 */
	public ViewModel(Context context,View rootView) {
		mContext = context;
		mRootView = rootView;
		mTipDialog = new TipDialog((Activity) mContext);
		mPageContent = mRootView.findViewById(R.id.page_content);
		mPageLoading = mRootView.findViewById(R.id.page_loading);
		mViewFailure = mRootView.findViewById(R.id.view_failure);
		mViewEmpty = mRootView.findViewById(R.id.view_empty);
		mViewLoading = mRootView.findViewById(R.id.view_Loading);
		mViewWifi = mRootView.findViewById(R.id.view_wifi);
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	public void initPage(){}
	/**
	 * 没有数据时，显示完整的空白页；当已经有数据时，仅显示轻提示
	 */
	public void showEmpty(){
		if(hasData == false){
			showPageLoading();
			showViewEmpty();
		}else{
			showPageContent();
			showTipEmpty();
		}
	}
	/**
	 * 没有数据时，显示完整的错误页；当已经有数据时，仅显示轻提示
	 */
	public void showFailure(){
		if(hasData == false){
			showViewFailure();
		}else{
			showPageContent();
			showTipFailure();
		}
	}
	/**
	 * 没有数据时，显示完整的加载页；当已经有数据时，仅显示轻提示
	 */
	public void showLoading(){
		if(hasData == false){
			showViewLoading();
		}else{
			showPageContent();
			showTipLoading();
		}
	}
	/**
	 * 只显示数据内容页
	 */
	public void showPageContent(){
		mPageLoading.setVisibility(View.GONE);
		mPageContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示加载内容页,同时隐藏所有内部页面
	 */
	public void showPageLoading(){
		mPageContent.setVisibility(View.GONE);
		mPageLoading.setVisibility(View.VISIBLE);
		// Hides the state view shown last, so that switching from loading to failure, say, leaves
		// only the failure view visible.
		if(mCurrentView != null){
			mCurrentView.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示用于提示用户的对话框
	 * @param icon 图标
	 * @param text 内容信息
	 */
	public void showTip(int icon,int text,boolean autoDismiss){
		// Only the loading tip passes false.
		mTipDialog.setAutoDismiss(autoDismiss);
		// Here text is a string resource id, which setText(int) resolves; the other overload takes
		// the text itself. The options are set before showTip so they apply to this showing.
		mTipDialog.setTipIcon(icon);
		mTipDialog.getMessageView().setText(text);
		mTipDialog.showTip();
	}
	/**
	 * 显示用于提示用户的对话框
	 * @param icon 图标
	 * @param text 内容信息
	 */
	public void showTip(int icon,String text,boolean autoDismiss){
		mTipDialog.setAutoDismiss(autoDismiss);
		mTipDialog.setTipIcon(icon);
		mTipDialog.getMessageView().setText(text);
		mTipDialog.showTip();
	}
	
	/**
	 * 显示轻提示没有数据
	 */
	public void showTipEmpty(){
		showTip(R.drawable.tipdialog_alert ,R.string.tip_load_data_no,true);
	}
	/**
	 * 显示轻提示提示内容加载失败
	 */
	public void showTipFailure(){
		
		showTip(R.drawable.tipdialog_alert ,R.string.tip_load_data_failure,true);
	}
	/**
	 * 显示轻提示正在加载中
	 */
	public void showTipLoading(){
		showTip(R.drawable.tipdialog_alert ,R.string.tip_loading,false);
	}
	/**
	 * 显示轻提示没有更多数据
	 */
	public void showTipNomore(){
		showTip(R.drawable.tipdialog_alert ,R.string.tip_load_data_nomore,true);
	}
	
	public void showTipWifi(){
		showTip(R.drawable.tipdialog_alert ,R.string.tip_load_wifi_failure,true);
	}
	
	/**
	 * 显示空白页
	 */
	public void showViewEmpty(){
		// Goes through showPageLoading first so the previous state view is hidden before this one
		// is shown and recorded as current.
		showPageLoading();
		mViewEmpty.setVisibility(View.VISIBLE);
		mCurrentView = mViewEmpty;
		
	}
	
	/**
	 * 显示错误页
	 */
	public void showViewFailure(){
		showPageLoading();
		mViewFailure.setVisibility(View.VISIBLE);
		mCurrentView = mViewFailure;
	}
	
	/**
	 * 显示加载中页
	 */
	public void showViewLoading(){
		showPageLoading();
		mViewLoading.setVisibility(View.VISIBLE);
		mCurrentView = mViewLoading;
	}
	
	/**
	 * Same pattern as showFailure, using the wifi view and the wifi tip.
	 */
	public void showWifi(){
		if(hasData == false){
			showViewWifi();
		}else{
			showPageContent();
			showTipWifi();
		}
	}
	
	public void showViewWifi(){
		showPageLoading();
		mViewWifi.setVisibility(View.VISIBLE);
		mCurrentView = mViewWifi;
	}
	
}
