/*
 * Groups Play entries under a name and type, with a grid column count and a string form of the
 * plays kept next to the list.
 */
package com.jalbevex.appvideo.model;

import java.util.ArrayList;

public class PlayList extends BaseObject {
    private static final long serialVersionUID = -2791855672722916259L;
    private String playName;
    /**
     * Independent of plays: setting one never updates the other, so both must be kept in step by
     * the caller.
     */
    private String playsString;
    private String playType;
    private String playListName;
    /**
     * Stays 0 when never set; the setter stores any int without a range check.
     */
    private int playGridCount;
    /**
     * Null until setPlays; getPlays returns this same list, so changes made through it change this
     * PlayList.
     */
    private ArrayList<Play> plays;

    public int getPlayGridCount() {
        return playGridCount;
    }

    public String getPlayListName() {
        return playListName;
    }

    public String getPlayName() {
        return playName;
    }

    public String getPlayType() {
        return playType;
    }

    public ArrayList<Play> getPlays() {
        return plays;
    }

    public String getPlaysString() {
        return playsString;
    }

    public void setPlayGridCount(int gridCount) {
        playGridCount = gridCount;
    }

    public void setPlayListName(String playListName) {
        this.playListName = playListName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setPlays(ArrayList<Play> plays) {
        this.plays = plays;
    }

    public void setPlaysString(String playsString) {
        this.playsString = playsString;
    }

}
