/*
 * Plain holder of a trial application: id, product name, state code, image URL, message and
 * picture list. state is a plain int, so callers map the codes themselves, and pic stays one
 * comma-joined string.
 */
package com.mb.bean;

/** A trial application (state 0 applying, 1 approved, 2 trialed, 3 rejected; pic is a comma list). */
public class ShenQing {
	private int id;
	private String shiName;
	private int state;
	private String image;
	private String shiYongMessage;
	private String pic;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getShiName() { return shiName; }
	public void setShiName(String shiName) { this.shiName = shiName; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getShiYongMessage() { return shiYongMessage; }
	public void setShiYongMessage(String shiYongMessage) { this.shiYongMessage = shiYongMessage; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
}
