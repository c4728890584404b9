/*
 * Online support chat message that is also stored as a row of the local IMMessage table through
 * xUtils database annotations. Each field maps to a column of the same name. The id is the primary
 * key and is taken from the message rather than generated.
 */
package com.jalvera.domain.entity.system;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 在线客服消息, 同时缓存在本地数据库
 */
@Table(name = "IMMessage")
public class IMMessage {
	@Id(column = "id")
	@NoAutoIncrement
	private int id;
	@Column(column = "customerID")
	private int customerID;
	/** yyyy-MM-dd HH:mm:ss */
	@Column(column = "adddate")
	private String adddate;
	/** 文字或图片地址 */
	@Column(column = "content")
	private String content;
	@Column(column = "img")
	private boolean img;
	/** true: 客户发送 */
	@Column(column = "user")
	private boolean user;
	@Column(column = "type")
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public boolean isImg() {
		return img;
	}

	public boolean isUser() {
		return user;
	}
}
