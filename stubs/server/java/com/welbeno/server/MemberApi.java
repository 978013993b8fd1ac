/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

import org.json.JSONObject;

/** Accounts (table "users"): register, log in, password reset request, profile; feedback (table "feedback"). */
class MemberApi {

	static void register(final MaBaoServer s) {
		// username* (pre-encoded), pwd, email; query userStatus, userDays → {msg: uid | erroruser | errormsg}
		s.route("/MaBao/member/reguser.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String name = r.text("username");
				if (name.isEmpty() || r.get("pwd").isEmpty() || r.get("email").isEmpty()) {
					return msg("errormsg");
				}
				if (s.store.find("users", "username", name) != null || s.store.find("users", "email", r.get("email")) != null) {
					return msg("erroruser");
				}
				JSONObject u = s.store.insert("users", new JSONObject().put("username", name).put("pwd", r.get("pwd"))
						.put("email", r.get("email")).put("nickname", name).put("bonus", 0).put("mobile", "")
						.put("resideprovince", "").put("residecity", "").put("residecommunity", "")
						.put("userStatus", r.get("userStatus")).put("userDays", r.get("userDays")).put("signDays", 0).put("lastSign", ""));
				u.put("avatar", s.base() + "/uc_server/avatar.php?uid=" + u.getInt("id") + "&size=middle");
				return msg(String.valueOf(u.getInt("id")));
			}
		});
		// username, pwd → {msg: success, uid, username, nickname, avatar} | {msg: erroruser}
		s.route("/MaBao/member/login.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "username", r.get("username"));
				if (u == null || !u.getString("pwd").equals(r.get("pwd"))) {
					return msg("erroruser");
				}
				return msg("success").put("uid", u.getInt("id")).put("username", u.getString("username"))
						.put("nickname", u.getString("nickname")).put("avatar", u.getString("avatar"))
						.put("bonus", u.optInt("bonus"));
			}
		});
		// username → {msg: erroruser | erroremail | success}; a reset link would go to the stored email
		s.route("/MaBao/member/findpwd.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "username", r.get("username"));
				if (u == null) {
					return msg("erroruser");
				}
				return msg(u.optString("email").contains("@") ? "success" : "erroremail");
			}
		});
		// hisUid (the profile shown), uid (the viewer)
		s.route("/MaBao/member/userinfo.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String his = r.get("hisUid");
				JSONObject u = s.store.find("users", "id", his);
				if (u == null) {
					u = new JSONObject().put("avatar", s.base() + "/uc_server/avatar.php?uid=-1&size=middle");
				}
				boolean follows = s.store.find("follows", "uid", r.get("uid"), "followUid", his) != null;
				return new JSONObject().put("followcount", s.store.where("follows", "uid", his).size())
						.put("fanscount", s.store.where("follows", "followUid", his).size()).put("bonus", u.optInt("bonus"))
						.put("avatar", u.optString("avatar")).put("postCount", s.store.where("posts", "uid", his).size())
						.put("replyCount", s.store.where("replies", "uid", his).size()).put("isFollow", follows ? "yes" : "no")
						.put("province", u.optString("resideprovince")).put("city", u.optString("residecity"))
						.put("username", u.optString("username")).put("nickname", u.optString("nickname"));
			}
		});
		s.route("/MaBao/member/myinfo.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "id", r.get("uid"));
				if (u == null) {
					return msg("erroruser");
				}
				JSONObject out = new JSONObject();
				for (String k : new String[] { "mobile", "resideprovince", "residecity", "residecommunity", "nickname" }) {
					out.put(k, u.getString(k));
				}
				return out;
			}
		});
		// uid, nickname*, regiondetail*, mobile, province*, city*
		s.route("/MaBao/member/updateinfo.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "id", r.get("uid"));
				if (u == null) {
					return msg("erroruser");
				}
				u.put("nickname", r.text("nickname")).put("residecommunity", r.text("regiondetail")).put("mobile", r.get("mobile"))
						.put("resideprovince", r.text("province")).put("residecity", r.text("city"));
				return msg("success");
			}
		});
		// uid (-1 when anonymous), content*, username*
		s.route("/MaBao/feedback/addFeedBack.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				s.store.insert("feedback", new JSONObject().put("uid", r.get("uid")).put("username", r.text("username"))
						.put("content", r.text("content")).put("dateline", System.currentTimeMillis() / 1000));
				return msg("success");
			}
		});
	}

	static JSONObject msg(String m) throws Exception {
		return new JSONObject().put("msg", m);
	}
}
