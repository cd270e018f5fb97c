/*
 * One page of comments: the Page paging info together with the ExchangeMessage items of that page.
 */
package com.calvivio.imc.Bean;

import java.util.ArrayList;

/**
 * 一页留言
 */
public class MessageListBean {
    private Page page;
    private ArrayList<ExchangeMessage> messages;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public ArrayList<ExchangeMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<ExchangeMessage> messages) {
        this.messages = messages;
    }
}
