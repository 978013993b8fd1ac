package com.mb.bean;

/** One tip row of the local database mabao2.db (xUtils DbUtils table; id is the autoincrement key). */
public class Message {
	private int id;
	private String title;
	private String content;

	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
