/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Community: circle types and circles, post lists (Q&A, voice, search, a member's), delete, follows. */
class CommunityApi {

	static void register(final MaBaoServer s) {
		final MaBaoServer.Store st = s.store;
		s.route("/MaBao/quanzitype/gettype.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) {
				return new JSONArray(st.table("quanzi_types"));
			}
		});
		// the circles of one type
		s.route("/MaBao/quanzi/getquanzi.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				return quans(s, st.where("quanzi", "typeid", r.get("typeid")), r.num("page", 1), 15);
			}
		});
		// the circles a member joined
		s.route("/MaBao/quanzi/userquan.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject m : st.where("quanzi_members", "uid", r.get("uid"))) {
					JSONObject q = st.find("quanzi", "id", m.opt("quanziId"));
					if (q != null) {
						rows.add(q);
					}
				}
				return quans(s, rows, r.num("page", 1), 5);
			}
		});
		s.route("/MaBao/quanzipost/delete.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject p = st.find("posts", "id", r.get("id"));
				if (p == null) {
					return new JSONObject().put("statusCode", "300");
				}
				st.table("posts").remove(p);
				return new JSONObject().put("statusCode", "200");
			}
		});
		s.route("/MaBao/quanzipost/proposts.shtml", posts(s, "pro", false));
		s.route("/MaBao/quanzipost/voiceposts.shtml", posts(s, "voice", false));
		s.route("/MaBao/quanzipost/userposted.shtml", posts(s, "post", true));
		s.route("/MaBao/quanzipost/searchPost.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String key = r.text("str").trim();
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject p : st.where("posts", "kind", "post")) {
					if (!key.isEmpty() && (p.optString("title").contains(key) || p.optString("content").contains(key))) {
						rows.add(p);
					}
				}
				return postPage(s, rows, r.num("page", 1));
			}
		});
		// toggles the follow; "follwed" (sic, as the app reads it) when now following
		s.route("/MaBao/member/tofollow.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String uid = r.get("uid"), to = r.get("followuid");
				if (uid.equals(to) || st.find("users", "id", uid) == null || st.find("users", "id", to) == null) {
					return "error";
				}
				JSONObject f = st.find("follows", "uid", uid, "followUid", to);
				if (f != null) {
					st.table("follows").remove(f);
					return "canceled";
				}
				st.insert("follows", new JSONObject().put("uid", uid).put("followUid", to));
				return "follwed";
			}
		});
		s.route("/MaBao/member/getfollowlist.shtml", members(st, "uid", "followUid"));
		s.route("/MaBao/member/getfanslist.shtml", members(st, "followUid", "uid"));
	}

	/** Members related to hisUid (by key "by"; the other end in "other"), with isFollow as the viewer uid sees them. */
	static MaBaoServer.Api members(final MaBaoServer.Store st, final String by, final String other) {
		return new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject f : st.where("follows", by, r.get("hisUid"))) {
					JSONObject u = st.find("users", "id", f.opt(other));
					if (u != null) {
						rows.add(new JSONObject().put("uid", u.optString("id")).put("username", u.optString("username"))
								.put("isFollow", st.find("follows", "uid", r.get("uid"), "followUid", u.optString("id")) != null ? "yes" : "no")
								.put("avatar", u.optString("avatar")).put("province", u.optString("resideprovince"))
								.put("city", u.optString("residecity")));
					}
				}
				return MaBaoServer.page(rows, r.num("page", 1), 15);
			}
		};
	}

	/** A page of circles, each with its member count and today's post count. */
	static JSONArray quans(MaBaoServer s, List<JSONObject> rows, int page, int size) throws JSONException {
		JSONArray out = MaBaoServer.page(rows, page, size);
		long today = System.currentTimeMillis() / 86400000L * 86400L;
		for (int i = 0; i < out.length(); i++) {
			JSONObject q = new JSONObject(out.getJSONObject(i).toString());
			int n = 0;
			for (JSONObject p : s.store.where("posts", "quanziId", q.opt("id"))) {
				n += p.optLong("createTime") >= today ? 1 : 0;
			}
			q.put("memCount", s.store.where("quanzi_members", "quanziId", q.opt("id")).size() + "");
			out.put(i, q.put("todayCount", n + ""));
		}
		return out;
	}

	/** Posts of one kind (and of the uid asked for), newest first, 15 a page. */
	static MaBaoServer.Api posts(final MaBaoServer s, final String kind, final boolean byUid) {
		return new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject p : s.store.where("posts", "kind", kind)) {
					if (!byUid || p.optString("uid").equals(r.get("uid"))) {
						rows.add(p);
					}
				}
				return postPage(s, rows, r.num("page", 1));
			}
		};
	}

	/** A page of posts, newest first, in the shape the lists read. */
	static JSONArray postPage(MaBaoServer s, List<JSONObject> rows, int page) throws JSONException {
		List<JSONObject> rev = new ArrayList<JSONObject>(rows);
		java.util.Collections.reverse(rev);
		JSONArray out = MaBaoServer.page(rev, page, 15);
		for (int i = 0; i < out.length(); i++) {
			JSONObject p = QuanziApi.view(s, out.getJSONObject(i));
			Object[] def = { "rPid", p.opt("id"), "rUsername", "", "if_jiajing", "0", "if_zhiding", "0", "createTime", 0,
					"qid", p.optString("quanziId") };
			for (int k = 0; k < def.length; k += 2) {
				if (!p.has((String) def[k])) {
					p.put((String) def[k], def[k + 1]);
				}
			}
			out.put(i, p.has("updateTime") ? p : p.put("updateTime", p.get("createTime")));
		}
		return out;
	}
}
