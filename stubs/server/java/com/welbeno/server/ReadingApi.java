/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Knowledge articles, books, videos, free trials (table "shiyong", applications in "shenqing" with their
 * reports), topics and the tools page. Content from /seed-reading.json.
 */
class ReadingApi {

	static void register(final MaBaoServer s) {
		try {
			s.store.seed("/seed-reading.json");
			for (JSONObject v : s.store.table("videos")) {
				v.put("path", s.base() + v.optString("path"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		list(s, "/MaBao/article/category.shtml", "categories", "upid", 1000);
		list(s, "/MaBao/article/articles.shtml", "articles", "catid", 15);
		search(s, "/MaBao/article/searcharticle.shtml", "articles", 15);
		s.route("/MaBao/article/show_article.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject a = s.store.find("articles", "id", r.get("aid"));
				return page(r.get("title"), "<p>" + r.get("username") + "</p>" + (a == null ? "" : a.optString("content")));
			}
		});
		list(s, "/MaBao/bookdetail/fingByType.shtml", "books", "typeId", 15);
		s.route("/MaBao/bookdetail/showBookDetail.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject b = s.store.find("books", "id", r.get("bookId"));
				return b == null ? page("", "没有这本书") : page(b.getString("title"), img(b.optString("bookImg")) + b.optString("content"));
			}
		});
		// a picture book by its title: its pages are pictures
		s.route("/MaBao/bookdetail/showTuPian.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject b = s.store.find("books", "title", r.get("bn"));
				String body = "";
				for (String p : b == null ? new String[0] : b.optString("pics").split(",")) {
					body += img(p);
				}
				return page(r.get("bn"), body);
			}
		});
		list(s, "/MaBao/video/getVideo.shtml", "videos", "videoTypeId", 10);
		search(s, "/MaBao/video/searchVideo.shtml", "videos", 10);
		s.route("/MaBao/shiyong/getshiyong.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONArray out = MaBaoServer.page(s.store.table("shiyong"), r.num("page", 1), 10);
				for (int i = 0; i < out.length(); i++) {
					JSONObject o = out.getJSONObject(i);
					o.put("hosts", s.store.where("shenqing", "shiyongId", o.get("id")).size());
				}
				return out;
			}
		});
		s.route("/MaBao/shiyong/showShiYong.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject o = s.store.find("shiyong", "id", r.get("id"));
				return o == null ? page("", "没有这个试用品") : page(o.getString("title"), img(o.optString("news_image"))
						+ "<p>限量" + o.optInt("number") + "份</p>" + o.optString("content"));
			}
		});
		// one application per user and trial → {msg: ok | error (applied before) | fail}
		s.route("/MaBao/shiyong/shenqingshiyong.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String uid = r.get("userId");
				JSONObject t = s.store.find("shiyong", "id", r.get("shiyongId"));
				if (t == null || s.store.find("users", "id", uid) == null) {
					return new JSONObject().put("msg", "fail");
				}
				if (s.store.find("shenqing", "uid", uid, "shiyongId", r.get("shiyongId")) != null) {
					return new JSONObject().put("msg", "error");
				}
				JSONObject row = new JSONObject().put("uid", uid).put("shiyongId", t.get("id")).put("shiName", t.getString("title"))
						.put("image", t.optString("news_image")).put("state", 0).put("shiYongMessage", "").put("kept", "");
				for (String k : new String[] { "bbday", "bbsex", "username", "zhenShiName", "address" }) {
					row.put(k, r.text(k));
				}
				s.store.insert("shenqing", row.put("phone", r.get("phone")));
				return new JSONObject().put("msg", "ok");
			}
		});
		// state: 0 applying, 1 approved, 2 report written, 3 refused (an admin sets 1 and 3)
		s.route("/MaBao/shiyong/getShenQingByUid.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONArray out = MaBaoServer.page(s.store.where("shenqing", "uid", r.get("uId")), r.num("page", 1), 15);
				for (int i = 0; i < out.length(); i++) {
					JSONObject o = new JSONObject(out.getJSONObject(i).toString());
					List<String> pics = new ArrayList<String>();
					for (String p : o.optString("kept").split(",")) {
						if (p.length() > 0) {
							pics.add(p);
						}
					}
					pics.addAll(s.images("3", o.optString("reportId")));
					out.put(i, o.put("pic", String.join(",", pics)));
				}
				return out;
			}
		});
		// the report of an approved application: text and the kept picture URLs; new pictures follow
		// through save_images (type 3) against the answered id
		s.route("/MaBao/shiyong/setShiYongBaoGao.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject o = s.store.find("shenqing", "id", r.get("sqId"));
				if (o == null || o.optInt("state") != 1 && o.optInt("state") != 2) {
					return new JSONObject().put("msg", "error");
				}
				JSONObject rep = s.store.insert("reports", new JSONObject().put("sqId", o.get("id")));
				o.put("state", 2).put("shiYongMessage", r.text("message")).put("kept", r.get("pics")).put("reportId", rep.get("id"));
				return new JSONObject().put("msg", "ok").put("id", rep.get("id") + "");
			}
		});
		s.route("/MaBao/topic/topics.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				return new JSONArray(s.store.table("topics"));
			}
		});
		s.route("/MaBao/topic/getposts.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONArray out = MaBaoServer.page(s.store.where("posts", "topicId", r.get("topicId")), r.num("page", 1), 4);
				for (int i = 0; i < out.length(); i++) {
					JSONObject p = out.getJSONObject(i);
					JSONObject u = s.store.find("users", "id", p.opt("uid"));
					List<String> pics = s.images("2", p.opt("id"));
					out.put(i, new JSONObject(p.toString()).put("username", u == null ? p.optString("username") : u.optString("username"))
							.put("replyCount", s.store.where("replies", "postId", p.opt("id")).size() + "")
							.put("cover", pics.isEmpty() ? p.optString("cover") : pics.get(0)));
				}
				return out;
			}
		});
		s.route("/MaBao/tools/index.html", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				return page("小工具", "<p><a href=\"" + s.base() + "/MaBao/tools/qinzi.html\">亲子游戏</a></p>"
						+ "<p><a href=\"http://www.quyi.com/\">预约挂号</a></p>"
						+ "<p><a href=\"" + s.base() + "/MaBao/tools/zhishi.html\">育儿知识</a></p>");
			}
		});
		s.route("/MaBao/tools/qinzi.html", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				return page("亲子游戏", "<p>和宝宝一起做游戏：躲猫猫、拍手歌、搭积木。</p>");
			}
		});
	}

	/** GET rows of a table whose "key" equals the same-named parameter, paged. */
	static void list(final MaBaoServer s, String path, final String table, final String key, final int size) {
		s.route(path, new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				return MaBaoServer.page(s.store.where(table, key, r.get(key)), r.num("page", 1), size);
			}
		});
	}

	/** POST str (pre-encoded) and page: rows whose title contains str. */
	static void search(final MaBaoServer s, String path, final String table, final int size) {
		s.route(path, new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				List<JSONObject> hits = new ArrayList<JSONObject>();
				for (JSONObject o : s.store.table(table)) {
					if (o.optString("title").contains(r.text("str").trim())) {
						hits.add(o);
					}
				}
				return MaBaoServer.page(hits, r.num("page", 1), size);
			}
		});
	}

	static String img(String url) {
		return url.isEmpty() ? "" : "<img src=\"" + url + "\" width=\"100%\"/>";
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}
}
