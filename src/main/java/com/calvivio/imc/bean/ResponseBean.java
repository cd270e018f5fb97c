/*
 * The server reply envelope, with the payload kept as a raw JsonElement for later parsing.
 */
package com.calvivio.imc.Bean;

import com.google.gson.JsonElement;

/**
 * 服务端的应答：{"state":"ok", "msg":..., "dataObject":...}
 */
public class ResponseBean {
    public static final String STATE_OK = "ok";

    private String state;
    private String msg;
    private JsonElement dataObject;

    /**
     * @param needsData 为true时还要求应答带有数据
     */
    public boolean isSuccess(boolean needsData) {
        // With state "ok" and a dataObject that is JSON null, isSuccess(false) returns true but
        // isSuccess(true) returns false.
        return STATE_OK.equals(state) && (!needsData || (dataObject != null && !dataObject.isJsonNull()));
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getDataObject() {
        return dataObject;
    }
}
