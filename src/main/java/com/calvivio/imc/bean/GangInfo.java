/*
 * Guild details: text fields, the owner both as a BaseUser object and as a bare id, the member
 * count and the number of pending applications. It is Serializable, so it can be passed between
 * screens.
 */
package com.calvivio.imc.Bean;

import java.io.Serializable;

/**
 * 帮派信息
 */
public class GangInfo implements Serializable {
    private long id;
    private String name;
    private String desc;
    private String icon;
    private String slogan;
    private String server;
    /**
     * owner and ownerId have separate setters and nothing here keeps them equal, so code that
     * changes one must update the other itself.
     */
    private BaseUser owner;
    private long ownerId;
    private int memberCount;
    /**
     * Counts applications not yet handled, separate from memberCount; 0 means none are pending.
     */
    private int newMember;//申请人数

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public BaseUser getOwner() {
        return owner;
    }

    public void setOwner(BaseUser owner) {
        this.owner = owner;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getNewMember() {
        return newMember;
    }

    public void setNewMember(int newMember) {
        this.newMember = newMember;
    }
}
