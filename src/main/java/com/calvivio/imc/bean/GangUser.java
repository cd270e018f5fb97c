/*
 * The logged-in user, extending BaseUser with a guild and a login type. gangId and gangInfo are
 * set independently, so code that moves the user to another guild should change both.
 */
package com.calvivio.imc.Bean;

/**
 * 登录的用户：所在帮派及登录方式
 */
public class GangUser extends BaseUser {
    private long gangId;
    private GangInfo gangInfo;
    private String openid;
    private TypeUser type;

    public long getGangId() {
        return gangId;
    }

    public void setGangId(long gangId) {
        this.gangId = gangId;
    }

    public GangInfo getGangInfo() {
        return gangInfo;
    }

    public void setGangInfo(GangInfo gangInfo) {
        this.gangInfo = gangInfo;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public TypeUser getType() {
        return type;
    }

    public void setType(TypeUser type) {
        this.type = type;
    }
}
