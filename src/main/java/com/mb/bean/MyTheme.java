/*
 * Plain holder of a theme's id, preview picture URL, resource and colour; ThemeListAdapter parses
 * color_size with Color.parseColor, so it needs a form such as "#RRGGBB".
 */
package com.mb.bean;

/** A downloadable theme (resource is the zip URL, color_size the bar colour). */
public class MyTheme {
	private int id;
	private String picture;
	private String resource;
	private String color_size;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public String getResource() { return resource; }
	public void setResource(String resource) { this.resource = resource; }
	public String getColor_size() { return color_size; }
	public void setColor_size(String color_size) { this.color_size = color_size; }
}
