package com.calvivio.imc.bean;

import java.util.ArrayList;

/**
 * Replies by others to the logged-in user, one page of them, with the user and the page info.
 */
public class MyMessage {
    private User user;
    private ArrayList<Dynamic> message;
    private PageInfo pageInfo;

    public User getUser() {
        return user;
    }

    public ArrayList<Dynamic> getMessage() {
        return message;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
