/*
 * Plain holder of a video's title, thumbnail URL (pic_m, shown in the grid) and path.
 */
package com.mb.bean;

/** A video. */
public class Video {
	private String title;
	private String pic_m;
	private String path;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPic_m() { return pic_m; }
	public void setPic_m(String pic_m) { this.pic_m = pic_m; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
}
