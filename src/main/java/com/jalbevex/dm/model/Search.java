package com.jalbevex.dm.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * One word of the search history, stored through xUtils. date is the time of the latest search
 * in milliseconds; the id is generated on save.
 */
public class Search {

	@Id
	private int id;
	private String title;
	private long date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
