/*
 * Holds one activity entry: id, title, end time and a reply count that comes back padded.
 */
package com.calvivio.imc.bean;

public class ActivityBean {
    private int id;
    private String talkTitle;
    private String endTime;
    private String replyNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTalkTitle() {
        return talkTitle;
    }

    public void setTalkTitle(String talkTitle) {
        this.talkTitle = talkTitle;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReplyNum() {
        // Adds two spaces for each character short of five and keeps the result in the field, so
        // "12" gains six spaces to length 8 and later calls add none.
        int len = replyNum.length();
        if (len < 5){
            for (int i = 0; i < 5 - len; i++){
                replyNum += "  ";
            }
        }
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }


}
