/*
 * Groups three lists: forum info entries, activity entries and posts. The getters return the
 * stored lists themselves, and because the fields are package-private, classes in this package can
 * also set them directly.
 */
package com.calvivio.imc.bean;

import java.util.ArrayList;

public class CommunityBean {
    ArrayList<FroumInfo> forum;
    ArrayList<ActivityBean> huodong;
    ArrayList<Post> recTalk;

    public ArrayList<FroumInfo> getForum() {
        return forum;
    }

    public void setForum(ArrayList<FroumInfo> forum) {
        this.forum = forum;
    }

    public ArrayList<ActivityBean> getHuodong() {
        return huodong;
    }

    public void setHuodong(ArrayList<ActivityBean> huodong) {
        this.huodong = huodong;
    }

    public ArrayList<Post> getRecTalk() {
        return recTalk;
    }

    public void setRecTalk(ArrayList<Post> recTalk) {
        this.recTalk = recTalk;
    }
}
