/*
 * A comment under a trade or wanted post. Unlike Equipage and Wanted it is not Serializable. Time
 * is a long count of milliseconds, and user is the author.
 */
package com.calvivio.imc.Bean;


/**
 * 装备/悬赏下的一条留言
 */
public class ExchangeMessage {
    private int id;
    private String content;
    private long time;//发表时间(毫秒)
    private BaseUser user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }
}
