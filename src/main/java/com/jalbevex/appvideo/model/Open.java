/*
 * Describes one target to open: a page type, key, text, picture and up to two extra arguments.
 * JsCallback and CateFragment put it into an Intent under the OPEN key to start PageActivity. The
 * int TYPE_ constants are the values for type, and the string constants supply tag kinds and extra
 * key names. The constructors fill pic, type, key, txt and, in the longer forms, arg1, arg2 and
 * isCurrent; getCurPostion finds the flagged entry in a list.
 */
package com.jalbevex.appvideo.model;

import java.util.ArrayList;

public class Open extends BaseObject {
    private static final long serialVersionUID = 8981036433453092000L;

    /**
     * Values for type; a new Open has type 0, which is TYPE_VOD, until setType is called.
     */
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
    public static final int TYPE_TAG = 12;
    public static final int TYPE_SEARCH_RESULT = 13;

    /**
     * Intent extra key under which an Open is stored, as JsCallback and CateFragment do.
     */
    public static final String OPEN = "open";
    public static final String TAG_TYPE_RELATE = "relate";
    public static final String TAG_TYPE_HOT = "hot";
    public static final String TAG_TYPE_NEW = "new";
    public static final String TAG_TYPE_TAG = "tag";
    public static final String TAG_TYPE_ID = "id";
    public static final String TAG_TYPE_SEARCH = "search";
    public static final String BASEOBJECT = "baseObject";
    public static final String ISHIDEBACK = "isHideBack";
    public static final String ISHIDETITLEBAR = "isHideTitleBar";
    public static final String ID = "_id";

    private String key;
    private String txt;
    private String pic;// 图片路径
    private String arg1;
    /**
     * Declared as Object, so setArg2 takes any value, while the constructor only ever passes a
     * String.
     */
    private Object arg2;
    /**
     * No constructor sets this; it stays 0 until setDate is called.
     */
    private long date;
    private int type;

    private boolean isChecked = false;// 是否已经被选择
    private boolean isNew = false;
    /**
     * The flag that getCurPostion looks for.
     */
    private boolean isCurrent = false;

    public Open() {
        super();
    }

    public Open(String pic, int type, String key, String txt, boolean isCurrent) {
        this.pic = pic;
        this.type = type;
        this.key = key;
        this.txt = txt;
        this.isCurrent = isCurrent;
    }

    public Open(String pic, int type, String key, String txt, String arg1, boolean isCurrent) {
        this.pic = pic;
        this.type = type;
        this.key = key;
        this.txt = txt;
        this.arg1 = arg1;
        this.isCurrent = isCurrent;
    }

    public Open(String pic, int type, String key, String txt, String arg1, String arg2, boolean isCurrent) {
        this.pic = pic;
        this.type = type;
        this.key = key;
        this.txt = txt;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.isCurrent = isCurrent;
    }

    /**
     * Returns the index of the first Open whose isCurrent is true, or 0 if none is set or the list
     * is empty, so "no flag" can't be told from "first entry". Example: flags [false, true, true]
     * give 1; [false, false] give 0. A null list throws a NullPointerException in the loop.
     */
    public static int getCurPostion(ArrayList<Open> list) {
        int i = 0;
        for (Open o : list) {
            if (o.isCurrent) {
                i = list.indexOf(o);
                break;
            }
        }
        return i;
    }

    public String getArg1() {
        return arg1;
    }

    public Object getArg2() {
        return arg2;
    }

    public long getDate() {
        return date;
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

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(Object arg2) {
        this.arg2 = arg2;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setType(int type) {
        this.type = type;
    }

}
