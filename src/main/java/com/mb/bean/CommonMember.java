/*
 * Plain holder of a member's uid, user name, follow flag, avatar URL and residence province and
 * city, each with a getter and a setter. isFollow is kept as a String, so callers compare its text
 * rather than a boolean.
 */
package com.mb.bean;

/** A member in a follow or fans list. */
public class CommonMember {
	private int uid;
	private String username;
	private String isFollow;
	private String avatar;
	private String resideprovince;
	private String residecity;

	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getIsFollow() { return isFollow; }
	public void setIsFollow(String isFollow) { this.isFollow = isFollow; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getResideprovince() { return resideprovince; }
	public void setResideprovince(String resideprovince) { this.resideprovince = resideprovince; }
	public String getResidecity() { return residecity; }
	public void setResidecity(String residecity) { this.residecity = residecity; }
}
