/*
 * One equipment trade post: its publish id, text, cover address, publisher and count needed. The
 * count is named needsCount here, while Wanted uses needCount, so code handling both must call
 * different getters.
 */
package com.calvivio.imc.Bean;

import java.io.Serializable;

/**
 * 装备交易：交换、赠送或求购
 */
public class Equipage implements Serializable {
    private int publishId;
    private String name;
    private String describe;
    private String cover;
    /**
     * Publisher of the post; WantedAdapter hands the matching Wanted field to
     * EquipageAdapter.bindOwner.
     */
    private BaseUser owner;
    private int needsCount;//需要的数量
    private TypeExchange type;

    public int getPublishId() {
        return publishId;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public BaseUser getOwner() {
        return owner;
    }

    public void setOwner(BaseUser owner) {
        this.owner = owner;
    }

    public int getNeedsCount() {
        return needsCount;
    }

    public void setNeedsCount(int needsCount) {
        this.needsCount = needsCount;
    }

    public TypeExchange getType() {
        return type;
    }

    public void setType(TypeExchange type) {
        this.type = type;
    }
}
