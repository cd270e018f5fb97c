/*
 * One page of equipment posts: the Page paging info together with the items of that page.
 */
package com.calvivio.imc.Bean;

import java.util.ArrayList;

/**
 * 一页装备
 */
public class EquipageListBean {
    private Page page;
    private ArrayList<Equipage> equipages;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<Equipage> getEquipages() {
        return equipages;
    }

    public void setEquipages(ArrayList<Equipage> equipages) {
        this.equipages = equipages;
    }
}
