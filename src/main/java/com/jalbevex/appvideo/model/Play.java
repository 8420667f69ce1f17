/*
 * Records one playable item and its playback state: a numeric id, the play key and type, the item
 * and parent titles, the parent vodId, and a time and date value. The xUtils @Id and
 * @NoAutoIncrement annotations make id the primary key, which the caller must assign because none
 * is generated.
 */
package com.jalbevex.appvideo.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class Play extends BaseObject {
    private static final long serialVersionUID = -6628234122466921620L;

    /**
     * String names matching the playTime, playDate and vodId fields; EXTAR's value matches no
     * field shown here.
     */
    public static final String PLAYTIME = "playTime";
    public static final String PLAYDATE = "playDate";
    public static final String VODID = "vodId";
    public static final String EXTAR = "extarPlay";
    /**
     * Candidate values for playType; setPlayType does not limit it to these.
     */
    public static final String PARSE_WEB = "web";
    public static final String PARSE_WEBPARSE = "webParse";
    public static final String PARSE_MP4 = "mp4";

    /**
     * Because auto-increment is off, a Play saved without setId keeps id 0, and Plays sharing an
     * id map to the same primary key.
     */
    @Id
    @NoAutoIncrement
    private long id;
    private String playKey;
    private long playTime;
    private long playDate;
    private String playTitle;
    private String vodTitle;
    private int vodId;
    private String playType;

    public long getId() {
        return id;
    }

    public long getPlayDate() {
        return playDate;
    }

    public String getPlayKey() {
        return playKey;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getPlayTitle() {
        return playTitle;
    }

    public String getPlayType() {
        return playType;
    }

    public int getVodId() {
        return vodId;
    }

    public String getVodTitle() {
        return vodTitle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlayDate(long playDate) {
        this.playDate = playDate;
    }

    public void setPlayKey(String playKey) {
        this.playKey = playKey;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setPlayTitle(String playTitle) {
        this.playTitle = playTitle;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setVodId(int vodId) {
        this.vodId = vodId;
    }

    public void setVodTitle(String vodTitle) {
        this.vodTitle = vodTitle;
    }

}
