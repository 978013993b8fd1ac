/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Posting: a circle's posts, publishing (circle, type, Q&A, voice), replies, post details, likes, joining circles. */
class QuanziApi {
	private static int lastId;

	static void register(final MaBaoServer s) {
		final MaBaoServer.Store st = s.store;
		try {
			st.seed("/seed-quanzi.json");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		s.route("/MaBao/quanzipost/getposts.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String qid = r.get("qid");
				List<JSONObject> rows = st.where("posts", "quanziId", qid);
				Collections.reverse(rows);
				JSONArray posts = MaBaoServer.page(rows, r.num("page", 1), 15);
				for (int i = 0; i < posts.length(); i++) {
					posts.put(i, view(s, posts.getJSONObject(i)));
				}
				return new JSONObject().put("posts", posts).put("isfollow", st.find("quanzi_members", "uid", r.get("uid"), "quanziId", qid) == null ? "no" : "yes")
						.put("quanMemCount", st.where("quanzi_members", "quanziId", qid).size() + "")
						.put("quanPostCount", rows.size() + "");
			}
		});
		s.route("/MaBao/quanzipost/toPost.shtml", publish(s, "post", "qid"));
		s.route("/MaBao/quanzipost/toPost2.shtml", publish(s, "post", "typeid"));
		s.route("/MaBao/quanzipost/addpropost.shtml", publish(s, "pro", null));
		s.route("/MaBao/quanzipost/addvoicepost.shtml", publish(s, "voice", null));
		s.route("/MaBao/quanzipost/toreply.shtml", reply(s));
		s.route("/MaBao/quanzipost/voicereply.shtml", reply(s));
		// a post (circle, voice or Q&A) with all its replies, oldest first; each call counts a view
		s.route("/MaBao/quanzipost/postdetail.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject p = st.find("posts", "id", r.get("pid"));
				if (p == null) {
					return new JSONObject().put("msg", "error");
				}
				p.put("click_counts", p.optInt("click_counts") + 1);
				JSONArray replies = new JSONArray();
				for (JSONObject o : st.where("replies", "postId", p.opt("id"))) {
					replies.put(view(s, o));
				}
				return new JSONObject().put("post", view(s, p)).put("replies", replies);
			}
		});
		// one like per member and post, only while the post's campaign runs
		s.route("/MaBao/likerecord/add.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject p = st.find("posts", "id", r.get("pid"));
				String uid = r.get("uid");
				if (p == null || now() < p.optLong("startTime") || now() > p.optLong("endTime")) {
					return new JSONObject().put("msg", "当前活动已结束~");
				}
				if (st.find("users", "id", uid) == null) {
					return new JSONObject().put("msg", "请先登录");
				}
				if (st.find("likes", "pid", p.opt("id"), "uid", uid) != null) {
					return new JSONObject().put("msg", "您已经赞过了");
				}
				st.insert("likes", new JSONObject().put("uid", uid).put("pid", p.opt("id")).put("posttitle", r.text("posttitle")));
				p.put("likecount", p.optLong("likecount") + 1);
				return new JSONObject().put("msg", "success");
			}
		});
		// joins the circle, or leaves it when already a member
		s.route("/MaBao/quanzi/followquan.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String uid = r.get("uid"), qid = r.get("qid");
				if (st.find("quanzi", "id", qid) == null || st.find("users", "id", uid) == null) {
					return "error";
				}
				JSONObject m = st.find("quanzi_members", "uid", uid, "quanziId", qid);
				if (m != null) {
					st.table("quanzi_members").remove(m);
					return "quit";
				}
				st.insert("quanzi_members", new JSONObject().put("uid", uid).put("quanziId", qid));
				return "followed";
			}
		});
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Post and reply ids come from one sequence, so that their pictures (type 2 by id) never mix. */
	static int nextId(MaBaoServer.Store st) {
		for (String t : new String[] { "posts", "replies" }) {
			for (JSONObject o : st.table(t)) {
				lastId = Math.max(lastId, o.optInt("id"));
			}
		}
		return ++lastId;
	}

	/** A post or reply as the app reads it: the row, its author's data and all its pictures in "pic". */
	static JSONObject view(MaBaoServer s, JSONObject row) throws JSONException {
		JSONObject o = new JSONObject(row.toString());
		JSONObject u = s.store.find("users", "id", row.opt("uid"));
		u = u == null ? new JSONObject() : u;
		o.put("username", u.optString("username")).put("avatar", u.optString("avatar")).put("bonus", u.optInt("bonus"))
				.put("userStatus", u.optString("userStatus")).put("userDays", u.optString("userDays"))
				.put("region", u.optString("resideprovince") + u.optString("residecity"));
		List<String> pics = new ArrayList<String>();
		for (String p : row.optString("pic").split(",")) {
			if (p.length() > 0) {
				pics.add(p);
			}
		}
		pics.addAll(s.images("2", row.opt("id")));
		o.put("pic", String.join(",", pics));
		Object[] def = { "rPid", row.has("postId") ? row.opt("postId") : row.opt("id"), "rUsername", "", "if_jiajing", "0",
				"if_zhiding", "0", "createTime", 0, "qid", row.optString("quanziId") };
		for (int k = 0; k < def.length; k += 2) {
			if (!o.has((String) def[k])) {
				o.put((String) def[k], def[k + 1]);
			}
		}
		if (!o.has("updateTime")) {
			o.put("updateTime", o.get("createTime"));
		}
		return row.has("postId") ? o : o.put("replyCount", s.store.where("replies", "postId", row.opt("id")).size() + "");
	}

	/** New post of a kind (in the circle "qid" or under the type "typeid"), or the edit of one's own post "pid". */
	static MaBaoServer.Api publish(final MaBaoServer s, final String kind, final String key) {
		return new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String uid = r.get("uid");
				JSONObject p = s.store.find("posts", "id", r.get("pid"));
				if (s.store.find("users", "id", uid) == null || r.text("title").trim().isEmpty()
						|| p != null && !p.optString("uid").equals(uid)) {
					return new JSONObject().put("msg", "error");
				}
				if (p == null) {
					String qid = "qid".equals(key) ? r.get("qid") : "";
					p = s.store.insert("posts", new JSONObject().put("id", nextId(s.store)).put("uid", uid).put("kind", kind).put("quanziId", qid)
							.put("qid", qid).put("typeid", "typeid".equals(key) ? r.get("typeid") : "").put("topicId", "")
							.put("ispro", r.get("ispro")).put("createTime", now()));
				} else {
					// an edit keeps the pictures sent back in "pics"; added ones are uploaded after it
					for (JSONObject im : s.store.where("images", "id", p.opt("id"))) {
						if ("2".equals(im.optString("type"))) {
							s.store.table("images").remove(im);
						}
					}
				}
				p.put("title", r.text("title")).put("content", r.text("content")).put("pic", r.get("pics")).put("updateTime", now());
				if (r.files.containsKey("voice")) {
					p.put("voice", s.saveFile(r.files.get("voice"))).put("voiceTime", r.get("voiceTime"));
				}
				return new JSONObject().put("id", p.get("id"));
			}
		};
	}

	/** A reply (text, optional voice clip) to the post "pid", quoting the floor "toPid" when that is a reply. */
	static MaBaoServer.Api reply(final MaBaoServer s) {
		return new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject post = s.store.find("posts", "id", r.get("pid"));
				if (post == null || s.store.find("users", "id", r.get("uid")) == null) {
					return new JSONObject().put("msg", "error");
				}
				List<JSONObject> floors = s.store.where("replies", "postId", post.opt("id"));
				JSONObject to = null;
				for (JSONObject f : floors) {
					to = f.optString("id").equals(r.get("toPid")) ? f : to;
				}
				JSONObject row = new JSONObject().put("id", nextId(s.store)).put("postId", post.get("id"))
						.put("qid", post.optString("qid")).put("uid", r.get("uid")).put("content", r.text("content"))
						.put("createTime", now()).put("position", floors.size() + 1).put("rpUid", to == null ? 0 : to.optInt("uid"))
						.put("rpPosition", to == null ? 0 : to.optInt("position")).put("rpContent", to == null ? "" : to.optString("content"))
						.put("rUsername", to == null ? "" : view(s, to).optString("username"));
				if (r.files.containsKey("voice")) {
					row.put("voice", s.saveFile(r.files.get("voice"))).put("voiceTime", r.get("voiceTime"));
				}
				s.store.insert("replies", row);
				post.put("updateTime", now());
				return new JSONObject().put("msg", "success").put("id", row.get("id"));
			}
		};
	}
}
