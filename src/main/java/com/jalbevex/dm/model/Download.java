/*
 * Serializable record of one download, saved through the xUtils database layer under an id the
 * caller assigns. It holds the item id and titles, progress figures (percent, bytes downloaded,
 * file size, speed text), local path, date, and two status values: a waiting flag kept as an int
 * and a state code. The string constants spell the field names, for building queries by name.
 */
package com.jalbevex.dm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class Download extends BaseObject {
	private static final long serialVersionUID = 2795268549873273301L;

	public static final String ID = "id";
	public static final String STATE = "state";
	public static final String VODID = "vodId";
	public static final String PERCENT = "percent";
	public static final String VODTITLE = "vodTitle";
	public static final String DOWNLOADKEY = "downloadKey";
	public static final String DOWNLOADTYPE = "downloadType";
	public static final String DOWNLOADTITLE = "downloadTitle";
	public static final String DOWNLOADLOCALURL = "localUrl";
	public static final String DOWNLOADDATE = "downloadDate";
	public static final String DOWNLOADURL = "url";

	public static final String PARSE_MP4 = "mp4";
	public static final String PARSE_WEBPARSE = "webParse";

	@Id
	@NoAutoIncrement
	private int id;
	private int vodId;
	private int percent;
	private String url;

	/**
	 * Byte counts; percent is stored separately and is not derived from these in this class.
	 */
	private long downloadLength, fileSize;
	private long downloadDate;
	private String downloadTitle;
	private String vodTitle;
	private String downloadKey;
	private String downloadKeyType;
	private String downloadType;

	/**
	 * Stored as int 1 or 0 rather than boolean; starts at 1, so a new record reads as waiting
	 * until setWaiting(false) is called.
	 */
	private int isWaiting = 1;// 默认等待
	/**
	 * New records start with state code 8 until setState changes it.
	 */
	private int state = 8;
	private String speed;
	private String localUrl;

	public long getDownloadDate() {
		return downloadDate;
	}

	public String getDownloadKey() {
		return downloadKey;
	}

	public String getDownloadKeyType() {
		return downloadKeyType;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	public String getDownloadTitle() {
		return downloadTitle;
	}

	public String getDownloadType() {
		return downloadType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getId() {
		return id;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getPercent() {
		return percent;
	}

	public String getSpeed() {
		return speed;
	}

	public int getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}

	public int getVodId() {
		return vodId;
	}

	public String getVodTitle() {
		return vodTitle;
	}

	/**
	 * True only for 1; any other stored int reads as not waiting.
	 */
	public boolean isWaiting() {
		return isWaiting == 1;
	}

	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}

	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}

	public void setDownloadKeyType(String downloadKeyType) {
		this.downloadKeyType = downloadKeyType;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public void setDownloadTitle(String downloadTitle) {
		this.downloadTitle = downloadTitle;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVodId(int vodId) {
		this.vodId = vodId;
	}

	public void setVodTitle(String vodTitle) {
		this.vodTitle = vodTitle;
	}

	/**
	 * Maps true to 1 and false to 0, the only values this setter writes.
	 */
	public void setWaiting(boolean waiting) {
		isWaiting = waiting ? 1 : 0;
	}
}
