/*
 * Serializable record of one downloadable part, carrying a downloadId, its URL, save path, byte
 * counts and state, saved through the xUtils database layer. The string constants spell field
 * names for queries.
 */
package com.jalbevex.dm.model;

import com.lidroid.xutils.db.annotation.Id;

public class DownloadItem extends BaseObject {
	private static final long serialVersionUID = -8497928832868987273L;
	public static final String ID = "id";
	public static final String DOWNLOADID = "downloadId";
	public static final String SAVEADDRESS = "saveAddress";
	public static final String URL = "url";
	public static final String DOWNLOADLENGTH = "downloadLength";
	public static final String STATE = "state";
	public static final String FILESIZE = "fileSize";

	@Id
	private int id;
	private int downloadId;
	private int state;
	/**
	 * Of the three byte counts, only lengthAdd has no name constant above.
	 */
	private long downloadLength, lengthAdd;
	private long fileSize;
	private String url;
	private String saveAddress;

	public int getDownloadId() {
		return downloadId;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getId() {
		return id;
	}

	public long getLengthAdd() {
		return lengthAdd;
	}

	public String getSaveAddress() {
		return saveAddress;
	}

	public int getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLengthAdd(long lengthAdd) {
		this.lengthAdd = lengthAdd;
	}

	public void setSaveAddress(String saveAddress) {
		this.saveAddress = saveAddress;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
