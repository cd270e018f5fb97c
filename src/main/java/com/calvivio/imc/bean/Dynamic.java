package com.calvivio.imc.bean;

/**
 * One row of the user centre: a post of the user (0), a reply by the user (1) or a reply by
 * another user to the user (2), see MineAdapter.
 */
public class Dynamic {
    private int viewType;
    private String forumName;
    private String replyNum;
    private String insertTime;
    private String talkTitle;
    private String operUserName;
    private String userName;
    private String cont;

    public int getViewType() {
        return viewType;
    }

    public String getForumName() {
        return forumName;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getTalkTitle() {
        return talkTitle;
    }

    public String getOperUserName() {
        return operUserName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCont() {
        return cont;
    }
}
