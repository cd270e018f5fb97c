/*
 * Carries a post to be published: the author's user id, the forum's id and name, the post type's
 * id and name, a title and the content. Because it implements Serializable, Java serialization can
 * write and read it whole, since every field is a primitive or a String.
 */
package com.calvivio.imc.bean;

import java.io.Serializable;

public class PublishPost implements Serializable{

    private int userId;

	private int forumId;

	private int talkTypeId;// 贴子类型

	private String forumName;// 贴吧名字

	private String talkTypeName;

	private String talkTitle;

	private String content;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public int getTalkTypeId() {
		return talkTypeId;
	}

	public void setTalkTypeId(int talkTypeId) {
		this.talkTypeId = talkTypeId;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public String getTalkTypeName() {
		return talkTypeName;
	}

	public void setTalkTypeName(String talkTypeName) {
		this.talkTypeName = talkTypeName;
	}

	public String getTalkTitle() {
		return talkTitle;
	}

	public void setTalkTitle(String talkTitle) {
		this.talkTitle = talkTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
