/*
 * Mutable pair of a name and a long timming value. The no-argument constructor leaves name null
 * and timming 0, and the two-argument one sets both.
 */
package com.mb.bean;

public class PlanInfo {

	private String name;
	private long timming;// 中间时间

	public PlanInfo() {

	}

	/**
	 * 计划实体类构造函数
	 * 
	 * @param name
	 *            计划名称
	 * @param timming
	 *            中间时间
	 */
	public PlanInfo(String name, long timming) {

		this.name = name;
		this.timming = timming;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimming() {
		return timming;
	}

	public void setTimming(long timming) {
		this.timming = timming;
	}

	@Override
	public String toString() {
		return "PlanInfo [name=" + name + ", timming=" + timming + "]";
	}



}
