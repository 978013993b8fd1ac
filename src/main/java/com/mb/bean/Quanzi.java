/*
 * Plain holder of a circle's id, title, intro, picture URL and member and daily post counts. The
 * counts are Strings, so they are shown as received and must be parsed before any arithmetic.
 */
package com.mb.bean;

/** A circle. */
public class Quanzi {
	private int id;
	private String title;
	private String intro;
	private String picture;
	private String memCount;
	private String todayCount;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public void setIntro(String intro) { this.intro = intro; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public String getMemCount() { return memCount; }
	public void setMemCount(String memCount) { this.memCount = memCount; }
	public String getTodayCount() { return todayCount; }
	public void setTodayCount(String todayCount) { this.todayCount = todayCount; }
}
