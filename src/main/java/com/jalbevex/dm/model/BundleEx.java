/*
 * Pairs a model object with an integer screen type, drawn from the TYPE_ constants below, in a
 * serializable holder. The three string constants hold key names; nothing in this file reads them.
 */
package com.jalbevex.dm.model;

import java.io.Serializable;

public class BundleEx implements Serializable {
	private static final long serialVersionUID = -4224543675522118345L;

	public static final String BUNDLE = "bundle";
	public static final String BASEOBJECT = "baseObject";
	public static final String ISHIDEBACK = "isHideBack";

	private BaseObject baseObject;
	private int fragmentType;

	/**
	 * Type codes for fragmentType run from -1 to 11; the constructor and setter accept any int
	 * without checking it against them.
	 */
	public static final int TYPE_OPEN = -1;
	public static final int TYPE_VOD = 0;
	public static final int TYPE_HISTORY = 1;
	public static final int TYPE_RECOMMEND = 2;
	public static final int TYPE_LIST = 3;
	public static final int TYPE_CATE = 4;
	public static final int TYPE_SEARCH = 5;
	public static final int TYPE_MINE = 6;
	public static final int TYPE_SETTING = 7;
	public static final int TYPE_FEEDBACK = 8;
	public static final int TYPE_COLLECT = 9;
	public static final int TYPE_ABOUT = 10;
	public static final int TYPE_WEB = 11;

	/**
	 * Stores both arguments as given, so a null baseObject is kept and getBaseObject then returns
	 * null.
	 */
	public BundleEx(BaseObject baseObject, int fragmentType) {
		this.baseObject = baseObject;
		this.fragmentType = fragmentType;
	}

	public BaseObject getBaseObject() {
		return baseObject;
	}

	public int getFragmentType() {
		return fragmentType;
	}

	public void setBaseObject(BaseObject baseObject) {
		this.baseObject = baseObject;
	}

	public void setFragmentType(int fragmentType) {
		this.fragmentType = fragmentType;
	}
}
