/*
 * Carries list filter choices (sort, area, year, cid, tag) plus an isCur flag, as a Serializable
 * bean that can be put into an Intent or Bundle.
 */
package com.jalbevex.appvideo.model;

import java.io.Serializable;

public class ListFilter implements Serializable {
	private static final long serialVersionUID = 7876169413197283883L;

	/**
	 * Package-private, so other classes in this package can read these fields directly without the
	 * getters.
	 */
	String sort, area, year, cid, tag;
	boolean isCur;

	public String getArea() {
		return area;
	}

	public String getCid() {
		return cid;
	}

	public String getSort() {
		return sort;
	}

	public String getTag() {
		return tag;
	}

	public String getYear() {
		return year;
	}

	public boolean isCur() {
		return isCur;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCur(boolean isCur) {
		this.isCur = isCur;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
