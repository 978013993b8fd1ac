// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.db.sqlite;

/** A query of one entity class with at most one condition; the value is bound as an SQL parameter. */
public class Selector {
	private final Class<?> type;
	private String where;
	private String[] args = new String[0];

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		where = "\"" + column + "\" " + op + " ?";
		args = new String[] { String.valueOf(value) };
		return this;
	}

	public Class<?> getEntityType() {
		return type;
	}

	public String getWhere() {
		return where;
	}

	public String[] getArgs() {
		return args;
	}
}
