/*
 * Holds one forum's info together with a list of posts and the paging info for that list.
 */
package com.calvivio.imc.bean;

import java.util.ArrayList;

public class Froum {
    private FroumInfo forum;

    private ArrayList<Post> talkList;

    private PageInfo pageInfo;

    public FroumInfo getForum() {
        return forum;
    }

    public void setForum(FroumInfo forum) {
        this.forum = forum;
    }

    public ArrayList<Post> getTalkList() {
        return talkList;
    }

    public void setTalkList(ArrayList<Post> talkList) {
        this.talkList = talkList;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Copies only the three references, so the new Froum shares the same talk list and page info,
     * and adding to the list through either object shows in both.
     */
    @Override
    public Froum clone() {
        Froum froum = new Froum();
        froum.setForum(getForum());
        froum.setPageInfo(getPageInfo());
        froum.setTalkList(getTalkList());
        return  froum;
    }

}
