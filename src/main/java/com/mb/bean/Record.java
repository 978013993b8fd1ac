/*
 * Plain holder of a diary record. isShow is a public field with no accessors, read and written
 * directly by callers. strPics and pic are separate fields and neither is derived from the other
 * here, so whoever fills one must fill the other.
 */
package com.mb.bean;

import java.util.ArrayList;

/** A diary record (createTime in seconds; pic is strPics split on ","). */
public class Record {
	public boolean isShow;
	private int id;
	private int uid;
	private String content;
	private int createTime;
	private String strPics;
	private ArrayList<String> pic;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public void setUid(int uid) { this.uid = uid; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getCreateTime() { return createTime; }
	public void setCreateTime(int createTime) { this.createTime = createTime; }
	public String getStrPics() { return strPics; }
	public void setStrPics(String strPics) { this.strPics = strPics; }
	public ArrayList<String> getPic() { return pic; }
	public void setPic(ArrayList<String> pic) { this.pic = pic; }
}
