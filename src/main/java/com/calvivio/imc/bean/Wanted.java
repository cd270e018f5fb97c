/*
 * A wanted post asking for players: a publish id, a game id shown as the row name, text, cover and
 * publisher.
 */
package com.calvivio.imc.Bean;

import java.io.Serializable;

/**
 * 悬赏
 */
public class Wanted implements Serializable {
    private int publishId;
    private String gameId;//游戏ID
    private String describe;
    private String cover;
    private BaseUser owner;
    /**
     * WantedAdapter formats this number through the detailed_needCount string.
     */
    private int needCount;//需要的人数

    public int getPublishId() {
        return publishId;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public BaseUser getOwner() {
        return owner;
    }

    public void setOwner(BaseUser owner) {
        this.owner = owner;
    }

    public int getNeedCount() {
        return needCount;
    }

    public void setNeedCount(int needCount) {
        this.needCount = needCount;
    }
}
