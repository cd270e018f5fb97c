package com.calvivio.imc.bean;

/**
 * A forum: its id, name, icon address, number of posts and short description.
 */
public class FroumInfo {
    private int id;
    private String name;
    private String icon;
    private int talkNum;
    private String shortDres;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getTalkNum() {
        return talkNum;
    }

    public String getShortDres() {
        return shortDres;
    }
}
