package com.mb.bean;

/** A circle type (tab of the community). */
public class QuanType {
	private int id;
	private String typeName;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
}
