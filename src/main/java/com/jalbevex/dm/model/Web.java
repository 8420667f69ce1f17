package com.jalbevex.dm.model;

/**
 * A web page to open in WebFragment: its URL and the title shown in the title bar.
 */
public class Web extends BaseObject {
	private static final long serialVersionUID = 5083641379245063361L;

	private String url;
	private String title;

	public Web(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
