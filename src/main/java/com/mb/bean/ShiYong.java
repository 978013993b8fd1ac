/*
 * Plain holder of a trial offer: id, title, image URL, applicant count (hosts) and unit count
 * (number); ShiYong_listAdapter prints both counts in the cell.
 */
package com.mb.bean;

/** A free trial offer. */
public class ShiYong {
	private int id;
	private String title;
	private String news_image;
	private int hosts;
	private int number;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getNews_image() { return news_image; }
	public void setNews_image(String news_image) { this.news_image = news_image; }
	public int getHosts() { return hosts; }
	public void setHosts(int hosts) { this.hosts = hosts; }
	public int getNumber() { return number; }
	public void setNumber(int number) { this.number = number; }
}
