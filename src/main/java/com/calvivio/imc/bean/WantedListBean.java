/*
 * Holds one page of Wanted items together with the Page describing their paging state.
 */
package com.calvivio.imc.Bean;

import java.util.ArrayList;

public class WantedListBean {
    private Page page;
    private ArrayList<Wanted> wanteds;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<Wanted> getWanteds() {
        return wanteds;
    }

    public void setWanteds(ArrayList<Wanted> wanteds) {
        this.wanteds = wanteds;
    }
}
