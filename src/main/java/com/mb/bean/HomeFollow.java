/*
 * Mutable holder for eight values: two ids with their names (uid/username and
 * followuid/fusername), a bkname string, the integers status and mutual, and a long dateline, each
 * with a getter and setter. Its only logic is toString, which prints all eight fields in
 * declaration order.
 */
package com.mb.bean;

public class HomeFollow {
	private int uid;
	private String username;
	private int followuid;
	private String fusername;
	private String bkname;
	private int status;
	private int mutual;
	/**
	 * Only dateline is a long; no unit or conversion is applied here.
	 */
	private long dateline;
	

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getFollowuid() {
		return followuid;
	}
	public void setFollowuid(int followuid) {
		this.followuid = followuid;
	}
	public String getFusername() {
		return fusername;
	}
	public void setFusername(String fusername) {
		this.fusername = fusername;
	}
	public String getBkname() {
		return bkname;
	}
	public void setBkname(String bkname) {
		this.bkname = bkname;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getMutual() {
		return mutual;
	}
	public void setMutual(int mutual) {
		this.mutual = mutual;
	}
	public long getDateline() {
		return dateline;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	@Override
	public String toString() {
		return "HomeFollow [uid=" + uid + ", username=" + username
				+ ", followuid=" + followuid + ", fusername=" + fusername
				+ ", bkname=" + bkname + ", status=" + status + ", mutual="
				+ mutual + ", dateline=" + dateline + "]";
	}
	
	
}
