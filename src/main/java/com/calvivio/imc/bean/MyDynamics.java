package com.calvivio.imc.bean;

import java.util.ArrayList;

/**
 * A user's dynamics (own posts and replies), one page of them, with the user and the page info.
 */
public class MyDynamics {
    private User user;
    private ArrayList<Dynamic> dynamic;
    private PageInfo pageInfo;

    public User getUser() {
        return user;
    }

    public ArrayList<Dynamic> getDynamic() {
        return dynamic;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
