/*
 * A video record annotated for xUtils DbUtils with id as its primary key. It carries descriptive
 * text, user flags (checked, collected, played, downloaded, searched, new), and play lists both as
 * PlayList objects and as a string. The accessors only read and write fields, except
 * getPlayStatus, which supplies a default.
 */
package com.jalbevex.dm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.util.List;

/**
 * 视频实体对象
 */
public class Vod extends BaseObject {
	/**
	 * Fixed so that serialized copies stay readable across builds while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1099196889386630058L;
	@Id
	@NoAutoIncrement
	private int id;
	private String title;
	private String area;
	private String pic;
	private String tag;
	private String content;
	private String announce;
	private String status;
	private long date;
	
	private String type;
	/**
	 * All flags start false. Their setters drop the is prefix; for example, setCollected sets
	 * isCollected.
	 */
	private boolean isChecked=false;
	private boolean isCollected=false;
	private boolean isPlayed=false;
	private boolean isDownload=false;
	private boolean isSearched=false;
	private boolean isNew=false;
	private String playStatus;
	private long playDate;
	/**
	 * Stored apart from playList; neither setter updates the other.
	 */
	private String playListString;
	private List<PlayList> playList;
	private String relativeList;
	/**
	 * ID through PLAYDATE spell field names of this class, which xUtils uses as column names by
	 * default, so they can name columns in queries. VOD matches no field.
	 */
	public static final String ID="id";
	public static final String DATE="date";
	public static final String ISCOLLECTED="isCollected";
	public static final String ISPLAYED="isPlayed";
	public static final String PLAYDATE="playDate";
	public static final String VOD="vod";
	public String getAnnounce() {
		return announce;
	}
	public String getArea() {
		return area;
	}
	public String getContent() {
		return content;
	}
	public long getDate() {
		return date;
	}
	public int getId() {
		return id;
	}
	public String getPic() {
		return pic;
	}
	public long getPlayDate() {
		return playDate;
	}
	public List<PlayList> getPlayList() {
		return playList;
	}
	
	public String getPlayListString() {
		return playListString;
	}
	public String getPlayStatus() {
		// Never returns null: an unset status, or one set back to null, reads as a fixed default
		// label.
		return playStatus == null?"连载中":playStatus;
	}
	
	public String getRelativeList() {
		return relativeList;
	}
	public String getStatus() {
		return status;
	}
	public String getTag() {
		return tag;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public boolean isCollected() {
		return isCollected;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public boolean isNew() {
		return isNew;
	}
	public boolean isPlayed() {
		return isPlayed;
	}
	public boolean isSearched() {
		return isSearched;
	}
	public void setAnnounce(String announce) {
		this.announce = announce;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setPlayDate(long playDate) {
		this.playDate = playDate;
	}
	
	public void setPlayList(List<PlayList> playList) {
		this.playList = playList;
	}
	public void setPlayListString(String playListString) {
		this.playListString = playListString;
	}
	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}
	public void setPlayStatus(String playStatus) {
		this.playStatus = playStatus;
	}
	
	public void setRelativeList(String relativeList) {
		this.relativeList = relativeList;
	}
	public void setSearched(boolean isSearched) {
		this.isSearched = isSearched;
	}
		
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
