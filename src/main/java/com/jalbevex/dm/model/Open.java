/*
 * Serializable item carrying a picture, type string, key, display text, two untyped extra
 * arguments and a current flag. The three constructors differ only in how many extras they set;
 * extras they skip stay null, and isCurrent is always set from its argument.
 */
package com.jalbevex.dm.model;

public class Open extends BaseObject {
	private static final long serialVersionUID = 8981036433453092000L;
	/**
	 * OPEN stands alone; the TYPE_OF_ values are candidates for type, which no setter or
	 * constructor checks.
	 */
	public static final String OPEN = "open";

	public static final String TYPE_OF_PLAY = "play";
	public static final String TYPE_OF_LIST = "list";
	public static final String TYPE_OF_VOD = "vod";
	public static final String TYPE_OF_WEB = "web";

	private String key;
	private String txt;
	private String type;
	private String pic;
	/**
	 * Typed Object so any value can be carried; readers must cast what getArg1 and getArg2 return.
	 */
	private Object arg1;
	private Object arg2;

	private boolean isCurrent = false;

	public Open(String pic, String type, String key, String txt, Object arg1, Object arg2, boolean isCurrent) {
		this.pic = pic;
		this.type = type;
		this.key = key;
		this.txt = txt;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.isCurrent = isCurrent;
	}

	/**
	 * Takes arg1 as a String here, and leaves arg2 null.
	 */
	public Open(String pic, String type, String key, String txt, String arg1, boolean isCurrent) {
		this.pic = pic;
		this.type = type;
		this.key = key;
		this.txt = txt;
		this.arg1 = arg1;
		this.isCurrent = isCurrent;
	}

	public Open(String pic, String type, String key, String txt, boolean isCurrent) {
		this.pic = pic;
		this.type = type;
		this.key = key;
		this.txt = txt;
		this.isCurrent = isCurrent;
	}

	public Object getArg1() {
		return arg1;
	}

	public Object getArg2() {
		return arg2;
	}

	public String getKey() {
		return key;
	}

	public String getPic() {
		return pic;
	}

	public String getTxt() {
		return txt;
	}

	public String getType() {
		return type;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setArg1(Object arg1) {
		this.arg1 = arg1;
	}

	public void setArg2(Object arg2) {
		this.arg2 = arg2;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setType(String type) {
		this.type = type;
	}

}
