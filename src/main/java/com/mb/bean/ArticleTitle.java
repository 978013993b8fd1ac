/*
 * Plain holder of one article entry: category and article ids, title, author name, dateline and
 * picture URL. Implementing Serializable lets a whole entry be put into an Intent or Bundle.
 */
package com.mb.bean;

/** A knowledge article in a list (dateline in seconds). */
public class ArticleTitle implements java.io.Serializable {
	private long catid;
	private long aid;
	private String title;
	private String userName;
	private long dateline;
	private String pic;

	public void setCatid(long catid) { this.catid = catid; }
	public long getAid() { return aid; }
	public void setAid(long aid) { this.aid = aid; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public long getDateline() { return dateline; }
	public void setDateline(long dateline) { this.dateline = dateline; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
}
