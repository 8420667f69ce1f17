/*
 * Holds one named list of plays for a video: a type key, a display name, and the plays both as a
 * list and as a single string. The static getPlayName turns a type key into a display label taken
 * from the NAME_ constants.
 */
package com.jalbevex.dm.model;

import java.util.ArrayList;

public class PlayList extends BaseObject {
	private static final long serialVersionUID = -2791855672722916259L;
	public static final String NAME_SINA = "新浪视频";
	public static final String NAME_TUDOU = "土豆视频";
	public static final String NAME_QQ = "腾讯视频";
	public static final String NAME_LETV = "LETV";
	public static final String NAME_CNTV = "CNTV";
	public static final String NAME_BILIBILI = "BILIBILI";
	public static final String NAME_QIYI = "奇艺视频";
	public static final String NAME_YOUKU = "优酷视频";
	public static final String NAME_SOHU = "搜狐视频";
	public static final String NAME_PPTV = "PPTV";
	
	private String playType;
	private String playListName;
	private String playsString;
	/**
	 * Set independently of playsString; nothing here keeps the two in step.
	 */
	private ArrayList<Play> plays;
	
	/**
	 * Every comparison runs, and a later match would overwrite an earlier one, but the keys are
	 * distinct, so at most one matches. An unknown key keeps the default label, and a null key
	 * throws NullPointerException. Two keys share each of NAME_LETV and NAME_BILIBILI; for
	 * example, "yunid" and "letv" give the same label.
	 */
	public static final String getPlayName(String playType) {
			String name = "在线视频";
			name = playType.equals("sina")?NAME_SINA:name;
			name = playType.equals("tudou")?NAME_TUDOU:name;
			name = playType.equals("qq")?NAME_QQ:name;
			name = playType.equals("letv")?NAME_LETV:name;
			name = playType.equals("yunid")?NAME_LETV:name;
			name = playType.equals("bilicid")?NAME_BILIBILI:name;
			name = playType.equals("bilibili")?NAME_BILIBILI:name;
			name = playType.equals("qiyi")?NAME_QIYI:name;
			name = playType.equals("youku")?NAME_YOUKU:name;
			name = playType.equals("sohu")?NAME_SOHU:name;
			name = playType.equals("pptv")?NAME_PPTV:name;
			name = playType.equals("cntv")?NAME_CNTV:name;
			return name;
		}
	
	public String getPlayListName() {
		return playListName;
	}
	
	public String getPlayType() {
		return playType;
	}
	public ArrayList<Play> getPlays() {
		return plays;
	}
	
	public String getPlaysString() {
		return playsString;
	}
	public void setPlayListName(String playListName) {
		this.playListName = playListName;
	}
	
	public void setPlayType(String playType) {
		this.playType = playType;
	}
	
	public void setPlays(ArrayList<Play> plays) {
		this.plays = plays;
	}
	public void setPlaysString(String playsString) {
		this.playsString = playsString;
	}
}
