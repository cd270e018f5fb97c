package com.calvivio.imc.bean;

/**
 * 论坛用户. openid and token come from the QQ login; the rest from the server. The id is 0 until the
 * server login answers, which is how the screens tell a logged-out user.
 */
public class User {
    private int id;
    private String nike;
    private String headImg;
    private String gender;
    private String openid;
    private String token;
    /** 1 server badge, 2 master badge. */
    private int isServerActor;
    private int talkNum;
    private int homeNum;

    public User() {
    }

    /**
     * Copies every field of user.
     */
    public User(User user) {
        id = user.id;
        nike = user.nike;
        headImg = user.headImg;
        gender = user.gender;
        openid = user.openid;
        token = user.token;
        isServerActor = user.isServerActor;
        talkNum = user.talkNum;
        homeNum = user.homeNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNike() {
        return nike;
    }

    public void setNike(String nike) {
        this.nike = nike;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsServerActor() {
        return isServerActor;
    }

    public int getTalkNum() {
        return talkNum;
    }

    public int getHomeNum() {
        return homeNum;
    }
}
