package com.mb.bean;

/** A topic tab of the home page. */
public class Topic implements java.io.Serializable {
	private int id;
	private String name;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
