/*
 * Display fields of a post. Only the id has a setter; every other field can be read but not
 * changed here. Counts and times are kept as text.
 */
package com.calvivio.imc.bean;

import java.io.Serializable;

/**
 * A post as the lists show it. Serializable because it travels to PostActivity under "POST".
 */
public class Post implements Serializable {
    private int id;
    private String mobilePic;
    private String forumName;
    private String userName;
    private String replyTime;
    private String talkTitle;
    private String replyCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobilePic() {
        return mobilePic;
    }

    public String getForumName() {
        return forumName;
    }

    public String getUserName() {
        return userName;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getTalkTitle() {
        return talkTitle;
    }

    public String getReplyCount() {
        return replyCount;
    }
}
