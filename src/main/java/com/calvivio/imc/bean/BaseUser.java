/*
 * Basic user data with a long id. It is Serializable, so subclasses such as GangUser, and the
 * objects that hold a BaseUser as owner, can travel inside a Bundle or Intent.
 */
package com.calvivio.imc.Bean;

import java.io.Serializable;

/**
 * 用户的基本信息：id、昵称、头像、称号
 */
public class BaseUser implements Serializable {
    private long id;
    private String nickname;
    private String portrait;
    private String distinction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getDistinction() {
        return distinction;
    }

    public void setDistinction(String distinction) {
        this.distinction = distinction;
    }
}
