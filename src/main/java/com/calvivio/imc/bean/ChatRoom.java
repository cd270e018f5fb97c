package com.calvivio.imc.bean;

/**
 * A chat room on the home page. The counts arrive as text.
 */
public class ChatRoom {
    private String name;
    private String headImg;
    private String useNum;
    private String allNum;

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getUseNum() {
        return useNum;
    }

    public String getAllNum() {
        return allNum;
    }
}
