package com.jalbevex.dm.model;

/**
 * Address answered by a parse: Gson fills it from the parse answer ({"type":..,"url":..}), and a
 * web parse builds it from the source found, as type "mp4".
 */
public class Parse {

	private String type;
	private String url;

	public Parse(String type, String url) {
		this.type = type;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
