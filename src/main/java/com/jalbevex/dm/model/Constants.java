/*
 * Shared constants: the preference store name and setting key names, ad source codes, request URLs
 * and ad placement ids. Several URLs are String.format templates whose %s slots must be filled in
 * the order they appear in the query string.
 */
package com.jalbevex.dm.model;

public class Constants {
	public static final String SETTING = "new_setting";

	/**
	 * Ad source codes 0 to 2, distinct so they can be compared by value.
	 */
	public static final int AD_TYPE_GDT = 0;
	public static final int AD_TYPE_BD = 1;
	public static final int AD_TYPE_WEB = 2;

	/**
	 * Both base URLs end with a slash, so the names appended below form a path without adding one.
	 */
	public static final String BASE_DATA_URL = "http://data.example/appdata/";
	public static final String BASE_IMG_URL = "http://img.example/";
	public static final String URL_CATE = BASE_DATA_URL + "cate.php";
	/**
	 * Four %s slots in order: type, key, page, pagesize; for example, String.format(URL_LIST,
	 * "tag", "x", 1, 20) gives ...search.php?type=tag&key=x&page=1&pagesize=20.
	 */
	public static final String URL_LIST = BASE_DATA_URL + "search.php?type=%s&key=%s&page=%s&pagesize=%s";
	public static final String URL_VOD = BASE_DATA_URL + "vod.php?id=%s";
	/**
	 * Unlike most URLs here, this one, URL_VOD_COMMENT and URL_FEEDBACK do not build on
	 * BASE_DATA_URL and use a different host.
	 */
	public static final String URL_VOD_CONTENT = "http://app.example/appdata/appContent.php?id=%s";
	public static final String URL_VOD_COMMENT = "http://app.example/appdata/comment.php?id=%s";

	public static final String URL_RECOMMEND = BASE_DATA_URL + "recommend.php";
	public static final String URL_UPDATE = BASE_DATA_URL + "update.php?qudao=channel8";
	public static final String URL_SETTING = BASE_DATA_URL + "setting.php";
	/**
	 * Each of these two takes one %s: an item id for share, a version string for about.
	 */
	public static final String URL_SHARE = BASE_DATA_URL + "share.php?id=%s";
	public static final String URL_ABOUT = BASE_DATA_URL + "about.php?version=%s";
	public static final String URL_FEEDBACK = "http://app.example/appdata/feedback.php";
	/**
	 * Three ad page URLs that differ only in the type query value.
	 */
	public static final String URL_AD_BAR = BASE_DATA_URL + "pageAd.php?type=adBar";
	public static final String URL_AD_LAUNCH = BASE_DATA_URL + "pageAd.php?type=adLaunch";
	public static final String URL_AD_PAGE = BASE_DATA_URL + "pageAd.php?type=adPage";

	/**
	 * Key names for ad settings, grouped by placement: play, list, button, bar and launch.
	 */
	public static final String SETTING_PLAYAD = "setting_playAd";
	public static final String SETTING_LISTAD = "setting_listAd";
	public static final String SETTING_BUTTONAD = "setting_buttonAd";
	public static final String SETTING_BARAD = "setting_barAd";
	public static final String SETTING_PLAYADTIME = "setting_playAdTime";
	public static final String SETTING_LISTADTIME = "setting_listAdTime";

	public static final String SETTING_PLAYADAUTOHIDETIME = "setting_playAdAutoHideTime";
	public static final String SETTING_PLAYADSHOWLASTTIME = "setting_playAdShowLastTime";
	public static final String SETTING_LISTADSHOWLASTTIME = "setting_listAdShowLastTime";
	public static final String SETTING_ADTYPEBUTTON = "setting_adTypeButton";
	public static final String SETTING_ADTYPEBAR = "setting_adTypeBar";
	public static final String SETTING_LAUNCHADTIME = "setting_launchADTime";
	public static final String SETTING_LAUNCHTIME = "setting_launchTime";
	public static final String SETTING_ADTYPELAUNCH = "setting_adTypeLaunch";

	public static final String SETTING_PLAYADTYPE = "setting_playAdType";
	public static final String SETTING_LISTADTYPE = "setting_listAdType";

	public static final String GDT_APPID = "YOUR_GDT_APP_ID";

	public static final String GDT_LAUNCH = "YOUR_GDT_LAUNCH_ID";
	public static final String GDT_PLAY = "YOUR_GDT_PLAY_ID";
	public static final String GDT_PAGE = "YOUR_GDT_PAGE_ID";
	public static final String GDT_BAR = "YOUR_GDT_BAR_ID";

	public static final String BD_APPID = "YOUR_BD_APP_ID";

	public static final String BD_LAUNCH = "YOUR_BD_LAUNCH_ID";
	public static final String BD_PAGE = "YOUR_BD_PAGE_ID";
	public static final String BD_BAR = "YOUR_BD_BAR_ID";
}
