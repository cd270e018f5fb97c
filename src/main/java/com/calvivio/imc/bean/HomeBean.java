/*
 * Holds the data of a home page: banners, chat rooms, posts, users, a room count and a people
 * count. Some values can be read through two getter names, and both names return the same field.
 */
package com.calvivio.imc.bean;

import java.util.ArrayList;

public class HomeBean {

    private ArrayList<Banner> banner;

    private ArrayList<ChatRoom> homeTalk;

    private ArrayList<Post> talk;

    private ArrayList<User> user;

    private int homeNum;

    private int homePeople;

    public ArrayList<Banner> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<Banner> banner) {
        this.banner = banner;
    }

    public ArrayList<ChatRoom> getHomeTalk() {
        return homeTalk;
    }

    public void setHomeTalk(ArrayList<ChatRoom> homeTalk) {
        this.homeTalk = homeTalk;
    }

    /**
     * Same field as getHomeTalk. Likewise getPosts pairs with getTalk, getRoomCount with
     * getHomeNum and getPeopleCount with getHomePeople, so only the set methods change what either
     * name returns.
     */
    public ArrayList<ChatRoom> getRooms(){
        return homeTalk;
    }

    public ArrayList<Post> getTalk() {
        return talk;
    }

    public void setTalk(ArrayList<Post> talk) {
        this.talk = talk;
    }

    public ArrayList<User> getUser() {
        return user;
    }

    public ArrayList<Post> getPosts(){
        return talk;
    }

    public void setUser(ArrayList<User> user) {
        this.user = user;
    }

    public int getHomeNum() {
        return homeNum;
    }

    public int getRoomCount() {
        return homeNum;
    }

    public void setHomeNum(int homeNum) {
        this.homeNum = homeNum;
    }

    public int getHomePeople() {
        return homePeople;
    }

    public int getPeopleCount() {
        return homePeople;
    }

    public void setHomePeople(int homePeople) {
        this.homePeople = homePeople;
    }
}
