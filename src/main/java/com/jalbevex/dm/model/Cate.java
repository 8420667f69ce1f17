/*
 * Serializable category record with a key, type, name, picture and hide flag, all set and read
 * through plain accessors.
 */
package com.jalbevex.dm.model;

public class Cate extends BaseObject {
	private static final long serialVersionUID = -3938680622348798336L;
	/**
	 * Candidate values for cateType; setCateType stores any string, so nothing here limits the
	 * field to these.
	 */
	public static final String TYPE_AREA = "area";
	public static final String TYPE_HOT = "hot";
	public static final String TYPE_SEARCH = "search";
	public static final String TYPE_URL = "url";
	public static final String TYPE_TAG = "tag";
	public static final String TYPE_NEW = "new";
	public static final String TYPE_RECOMMEND = "recommend";
	public static final String TYPE_ID = "id";

	private String cateKey;
	private String cateType;
	private String cateName;
	private String catePic;
	/**
	 * Separate from the inherited isHideBack flag; setHide changes only this field.
	 */
	private boolean isHide;

	public String getCateKey() {
		return cateKey;
	}

	public String getCateName() {
		return cateName;
	}

	public String getCatePic() {
		return catePic;
	}

	public String getCateType() {
		return cateType;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setCateKey(String cateKey) {
		this.cateKey = cateKey;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public void setCatePic(String catePic) {
		this.catePic = catePic;
	}

	public void setCateType(String cateType) {
		this.cateType = cateType;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}
}
