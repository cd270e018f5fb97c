/*
 * One page of guilds: the Page paging info together with the GangInfo items of that page.
 */
package com.calvivio.imc.Bean;

import java.util.ArrayList;

/**
 * 一页帮派
 */
public class GangListBean {
    private Page page;
    private ArrayList<GangInfo> gangInfos;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<GangInfo> getGangInfos() {
        return gangInfos;
    }

    public void setGangInfos(ArrayList<GangInfo> gangInfos) {
        this.gangInfos = gangInfos;
    }
}
