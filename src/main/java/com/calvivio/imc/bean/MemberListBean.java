/*
 * One page of guild members: the Page paging info together with the BaseUser entries of that page.
 */
package com.calvivio.imc.Bean;

import java.util.ArrayList;

/**
 * 一页帮派成员
 */
public class MemberListBean {
    private Page page;
    private ArrayList<BaseUser> members;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<BaseUser> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<BaseUser> members) {
        this.members = members;
    }
}
