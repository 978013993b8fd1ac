/*
 * Mutable data holder with no logic of its own: every field has a plain getter and setter, and
 * toString prints a subset. Counts and flags differ in type: click_counts, replyCount, if_zhiding
 * and if_jiajing are strings, while viewAmount and likecount are numbers. Pictures appear twice,
 * as a single pic string and as a pics list, and a Recorder object can be attached.
 */
package com.mb.bean;

import com.mb.ui.Recorder;

import java.util.ArrayList;

public class QuanziPost {
	private int id;
	private String content;
	private String qid;
	private int rPid;
	private int rUid;
	private String title;
	private String avatar;
	/**
	 * Held as a String, while viewAmount below is an int; no parsing happens here.
	 */
	private String click_counts;
	private String userName;
	private String replyCount;
	private int viewAmount;
	private String cover;
	private String bonus;
	private String region;
	private String userDays;
	private String userStatus;
	/**
	 * Both flags are stored as strings; nothing here limits their values.
	 */
	private String if_zhiding;
	private String if_jiajing;
	/**
	 * Set independently of the pics list below; nothing keeps the two in step.
	 */
	private String pic;
	private int toPid;

	private int rpPosition;
	private long likecount;

	private int position;

	private String rpContent;
	private int rpUid;
	private int rpIsDel;

	/**
	 * uid is a long here, while rUid and rpUid are ints.
	 */
	private long uid;
	/**
	 * Stored as plain longs; this class applies no unit or conversion to these times.
	 */
	private long createTime;
	private long updateTime;

	private String otherAttr;

	private String rUsername;

	private long startTime;
	private long endTime;

	/**
	 * setPics stores the list reference it receives, so later changes to that list show through
	 * getPics.
	 */
	private ArrayList<String> pics;
	/**
	 * Any Recorder instance can be attached; this class only stores it.
	 */
	private Recorder recorder;


	public Recorder getRecorder() {
		return recorder;
	}

	public void setRecorder(Recorder recorder) {
		this.recorder = recorder;
	}

	public long getLikecount() {
		return likecount;
	}

	public void setLikecount(long likecount) {
		this.likecount = likecount;
	}

	public String getOtherAttr() {
		return otherAttr;
	}

	public void setOtherAttr(String otherAttr) {
		this.otherAttr = otherAttr;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getClick_counts() {
		return click_counts;
	}

	public void setClick_counts(String click_counts) {
		this.click_counts = click_counts;
	}

	public String getIf_jiajing() {
		return if_jiajing;
	}

	public void setIf_jiajing(String if_jiajing) {
		this.if_jiajing = if_jiajing;
	}

	public String getIf_zhiding() {
		return if_zhiding;
	}

	public void setIf_zhiding(String if_zhiding) {
		this.if_zhiding = if_zhiding;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserDays() {
		return userDays;
	}

	public void setUserDays(String userDays) {
		this.userDays = userDays;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getRpContent() {
		return rpContent;
	}

	public void setRpContent(String rpContent) {
		this.rpContent = rpContent;
	}

	public int getRpPosition() {
		return rpPosition;
	}

	public void setRpPosition(int rpPosition) {
		this.rpPosition = rpPosition;
	}

	public int getRpUid() {
		return rpUid;
	}

	public void setRpUid(int rpUid) {
		this.rpUid = rpUid;
	}

	public int getRpIsDel() {
		return rpIsDel;
	}

	public void setRpIsDel(int rpIsDel) {
		this.rpIsDel = rpIsDel;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Accessors for fields that start with a lone lowercase r keep that r lowercase, as in
	 * getrUsername, getrPid and getrUid.
	 */
	public String getrUsername() {
		return rUsername;
	}

	public void setrUsername(String rUsername) {
		this.rUsername = rUsername;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getrPid() {
		return rPid;
	}

	public void setrPid(int rPid) {
		this.rPid = rPid;
	}

	public int getrUid() {
		return rUid;
	}

	public void setrUid(int rUid) {
		this.rUid = rUid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getViewAmount() {
		return viewAmount;
	}

	public void setViewAmount(int viewAmount) {
		this.viewAmount = viewAmount;
	}

	public int getToPid() {
		return toPid;
	}

	public void setToPid(int toPid) {
		this.toPid = toPid;
	}

	/**
	 * Prints only id, content, rPid, rUid, title, viewAmount and toPid; the other fields never
	 * appear in this output.
	 */
	@Override
	public String toString() {
		return "QuanziPost [id=" + id + ", content=" + content + ", rPid=" + rPid + ", rUid=" + rUid + ", title="
				+ title + ", viewAmount=" + viewAmount + ", toPid=" + toPid + "]";
	}

}
