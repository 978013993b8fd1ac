/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Records (table "records", pictures in "images" type 1) and private messages (table "messages"). */
class CalendarApi {

	static void register(final MaBaoServer s) {
		// uid, rid (-1 = new, else the record to change), pics (kept URLs), content* → {msg, id}
		s.route("/MaBao/record/addRecord.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject row = s.store.find("records", "id", r.get("rid"));
				if (row == null && !"-1".equals(r.get("rid")) || r.get("uid").isEmpty()) {
					return new JSONObject().put("msg", "error");
				}
				if (row == null) {
					row = s.store.insert("records", new JSONObject().put("uid", r.num("uid", 0))
							.put("createTime", (int) (System.currentTimeMillis() / 1000)));
				}
				final String id = row.getString("id");
				s.store.table("images").removeIf(o -> "1".equals(o.optString("type")) && id.equals(o.optString("id")));
				row.put("content", r.text("content")).put("pics", r.get("pics"));
				return new JSONObject().put("msg", "success").put("id", id);
			}
		});
		// uid, page → the user's records, newest first, 10 a page; pic = kept URLs and uploaded pictures
		s.route("/MaBao/record/getRecord.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				List<JSONObject> rows = s.store.where("records", "uid", r.get("uid"));
				Collections.reverse(rows);
				JSONArray out = MaBaoServer.page(rows, r.num("page", 1), 10);
				for (int i = 0; i < out.length(); i++) {
					JSONObject o = out.getJSONObject(i);
					List<String> pics = new ArrayList<String>();
					for (String p : o.optString("pics").split(",")) {
						if (!p.isEmpty()) {
							pics.add(p);
						}
					}
					pics.addAll(s.images("1", o.get("id")));
					out.put(i, new JSONObject(o.toString()).put("pic", String.join(",", pics)));
				}
				return out;
			}
		});
		s.route("/MaBao/record/delRecord.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				boolean gone = s.store.table("records").remove(s.store.find("records", "id", r.get("id")));
				return new JSONObject().put("statusCode", gone ? "200" : "404");
			}
		});
		// uid → {msg: number of unread messages to the user}
		s.route("/MaBao/chat/getcount.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				int n = 0;
				for (JSONObject m : s.store.where("messages", "toid", r.get("uid"))) {
					n += m.getInt("state") == 0 ? 1 : 0;
				}
				return new JSONObject().put("msg", n);
			}
		});
		// fromid, toid, from_avatar, message*, from_name* (form body, or the query of the reminder alarm)
		s.route("/MaBao/chat/send_message.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				s.store.insert("messages", new JSONObject().put("fromid", r.get("fromid")).put("toid", r.get("toid"))
						.put("from_avatar", r.get("from_avatar")).put("from_name", r.text("from_name"))
						.put("message", r.text("message")).put("state", 0).put("pid", "")
						.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				return new JSONObject().put("msg", "success");
			}
		});
		// uid → one row a conversation, latest first: the other user as fromid, the last message, unread count
		s.route("/MaBao/chat/get_unread_message.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String uid = r.get("uid");
				Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
				Set<String> named = new HashSet<String>();
				List<JSONObject> all = new ArrayList<JSONObject>(s.store.table("messages"));
				Collections.reverse(all);
				for (JSONObject m : all) {
					boolean toMe = uid.equals(m.getString("toid"));
					if (!toMe && !uid.equals(m.getString("fromid"))) {
						continue;
					}
					String other = toMe ? m.getString("fromid") : m.getString("toid");
					JSONObject row = rows.get(other);
					if (row == null) {
						row = new JSONObject(m.toString()).put("fromid", other).put("toid", uid).put("count", 0);
						JSONObject u = s.store.find("users", "id", other);
						if (u != null) {
							row.put("from_name", u.optString("nickname")).put("from_avatar", u.optString("avatar"));
							named.add(other);
						}
						rows.put(other, row);
					}
					// Not a stored user: the name and avatar of the newest message they sent.
					if (toMe && named.add(other)) {
						row.put("from_name", m.optString("from_name")).put("from_avatar", m.optString("from_avatar"));
					}
					if (toMe && m.getInt("state") == 0) {
						row.put("count", row.getInt("count") + 1);
					}
				}
				return new JSONArray(rows.values());
			}
		});
		// fromid (the other user), toid (me), page → the thread both ways, newest first, 10 a page; marks it read
		s.route("/MaBao/chat/read_message.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				List<JSONObject> thread = thread(s, r);
				Collections.reverse(thread);
				for (JSONObject m : thread) {
					if (r.get("toid").equals(m.getString("toid"))) {
						m.put("state", 1);
					}
				}
				return MaBaoServer.page(thread, r.num("page", 1), 10);
			}
		});
		// fromid, toid → the conversation between them is deleted
		s.route("/MaBao/chat/delete_message.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				s.store.table("messages").removeAll(thread(s, r));
				return new JSONObject().put("statusCode", "200");
			}
		});
	}

	/** The messages between fromid and toid, both ways, oldest first. */
	static List<JSONObject> thread(MaBaoServer s, MaBaoServer.Request r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String a = r.get("fromid"), b = r.get("toid");
		for (JSONObject m : s.store.table("messages")) {
			String f = m.getString("fromid"), t = m.getString("toid");
			if (f.equals(a) && t.equals(b) || f.equals(b) && t.equals(a)) {
				out.add(m);
			}
		}
		return out;
	}
}
