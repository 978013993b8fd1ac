/*
 * Plain holder of a category id and name; the grid shows the name and sends the id.
 */
package com.mb.bean;

/** A knowledge category. */
public class Category {
	private long catid;
	private String catname;

	public long getCatid() { return catid; }
	public void setCatid(long catid) { this.catid = catid; }
	public String getCatname() { return catname; }
	public void setCatname(String catname) { this.catname = catname; }
}
