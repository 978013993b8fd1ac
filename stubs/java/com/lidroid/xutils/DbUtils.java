// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;

/** A table per bean class, a column per field, and an autoincrement "id". */
public class DbUtils {
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context, String dbDir, String dbName) {
		DbUtils d = OPEN.get(dbDir + dbName);
		if (d == null || !d.db.isOpen()) {
			new File(dbDir).mkdirs();
			d = new DbUtils(SQLiteDatabase.openOrCreateDatabase(dbDir + dbName, null));
			OPEN.put(dbDir + dbName, d);
		}
		return d;
	}

	public void save(Object entity) throws Exception {
		Class<?> c = entity.getClass();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(c)
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		ContentValues cv = new ContentValues();
		Field id = null;
		for (Field f : fields(c)) {
			if (f.getName().equals("id")) {
				id = f;
				continue;
			}
			Class<?> t = f.getType();
			boolean integer = t == int.class || t == long.class || t == short.class || t == Integer.class
					|| t == Long.class || t == Short.class;
			boolean real = t == float.class || t == double.class || t == Float.class || t == Double.class;
			sql.append(", \"" + f.getName() + "\" " + (integer ? "INTEGER" : real ? "REAL" : "TEXT"));
			// Each non-null value is stored as its toString text and read back through convert, so
			// only the number, boolean and String field types listed there round-trip; xUtils has
			// column converters for more types, such as dates.
			Object v = f.get(entity);
			if (v != null)
				cv.put(f.getName(), v.toString());
		}
		db.execSQL(sql.append(")").toString());
		long rowId = db.insertOrThrow(table(c), null, cv);
		if (id != null)
			id.set(entity, convert(id.getType(), String.valueOf(rowId)));
	}

	/** All rows of the class, or null while its table does not exist. */
	public <T> List<T> findAll(Class<T> type) throws Exception {
		return query(type, null, null, null);
	}

	/** The first row matching the selector, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws Exception {
		List<T> l = (List<T>) query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), "1");
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	private <T> List<T> query(Class<T> type, String where, String[] args, String limit) throws Exception {
		Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table(type) });
		boolean exists = t.moveToFirst();
		t.close();
		if (!exists)
			return null;
		List<T> list = new ArrayList<T>();
		Cursor cur = db.query(table(type), null, where, args, null, null, "id", limit);
		Constructor<T> k = type.getDeclaredConstructor();
		k.setAccessible(true);
		while (cur.moveToNext()) {
			T o = k.newInstance();
			for (Field f : fields(type)) {
				int i = cur.getColumnIndex(f.getName());
				if (i >= 0 && !cur.isNull(i))
					f.set(o, convert(f.getType(), cur.getString(i)));
			}
			list.add(o);
		}
		cur.close();
		return list;
	}

	private static String table(Class<?> c) {
		return c.getName().replace('.', '_');
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> l = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
					f.setAccessible(true);
					l.add(f);
				}
		return l;
	}

	private static Object convert(Class<?> t, String s) {
		if (t == int.class || t == Integer.class)
			return Integer.valueOf(s);
		if (t == long.class || t == Long.class)
			return Long.valueOf(s);
		if (t == short.class || t == Short.class)
			return Short.valueOf(s);
		if (t == double.class || t == Double.class)
			return Double.valueOf(s);
		if (t == float.class || t == Float.class)
			return Float.valueOf(s);
		if (t == boolean.class || t == Boolean.class)
			return Boolean.valueOf(s);
		return s;
	}
}
