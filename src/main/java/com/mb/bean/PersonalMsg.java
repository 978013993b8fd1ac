/*
 * Plain holder of a message: sender avatar, name and id, text, state, recipient id, a count and a
 * pid. Main_MessageListAdapter shows create_time as received, so it is kept as display text, and
 * shows count as an unread badge only when above zero. The ids of both sides are Strings, so they
 * are compared as text.
 */
package com.mb.bean;

/** A private message, or one conversation in the message list. */
public class PersonalMsg {
	private int id;
	private String create_time;
	private String from_avatar;
	private String from_name;
	private String fromid;
	private String message;
	private int state;
	private String toid;
	private int count;
	private String pid;

	public void setId(int id) { this.id = id; }
	public String getCreate_time() { return create_time; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
	public String getFrom_avatar() { return from_avatar; }
	public void setFrom_avatar(String from_avatar) { this.from_avatar = from_avatar; }
	public String getFrom_name() { return from_name; }
	public void setFrom_name(String from_name) { this.from_name = from_name; }
	public String getFromid() { return fromid; }
	public void setFromid(String fromid) { this.fromid = fromid; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getToid() { return toid; }
	public void setToid(String toid) { this.toid = toid; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }
}
