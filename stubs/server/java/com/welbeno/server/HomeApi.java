/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** Home and profile: daily sign-in, baby name, avatar upload and avatars, wiki pages, themes (seed-home.json). */
class HomeApi {

	static void register(final MaBaoServer s) {
		try {
			routes(s);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void routes(final MaBaoServer s) throws Exception {
		s.store.seed("/seed-home.json");
		s.files.put("icon.png", png("#74D8DA"));
		// uid → {msg: alreadySigned} | {msg: success, days: consecutive days, bonus: points added}
		s.route("/MaBao/member/sign.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "id", r.get("uid"));
				if (u == null) {
					return new JSONObject().put("msg", "erroruser");
				}
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				String today = f.format(new Date());
				if (today.equals(u.optString("lastSign"))) {
					return new JSONObject().put("msg", "alreadySigned");
				}
				boolean row = f.format(new Date(System.currentTimeMillis() - 86400000L)).equals(u.optString("lastSign"));
				u.put("signDays", row ? u.optInt("signDays") + 1 : 1).put("lastSign", today);
				u.put("bonus", u.optInt("bonus") + 5);
				return new JSONObject().put("msg", "success").put("days", u.getInt("signDays")).put("bonus", 5);
			}
		});
		// uid, name (URL-encoded by the app) → {msg: success}
		s.route("/MaBao/member/changeBBName.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "id", r.get("uid"));
				if (u == null || r.text("name").isEmpty()) {
					return new JSONObject().put("msg", "error");
				}
				u.put("babyName", r.text("name"));
				return new JSONObject().put("msg", "success");
			}
		});
		// ?uid=N with the raw image bytes as body → the new avatar's URL, or "else"
		s.route("/MaBao/member/save_head.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "id", r.get("uid"));
				if (u == null || r.body.length == 0) {
					return "else";
				}
				String url = s.saveFile(r.body);
				u.put("avatar", url).put("head", url.substring(url.lastIndexOf('/') + 1));
				return url;
			}
		});
		s.route("/uc_server/avatar.php", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONObject u = s.store.find("users", "id", r.get("uid"));
				byte[] head = u == null ? null : s.files.get(u.optString("head"));
				return head != null ? head : png("#CCCCCC");
			}
		});
		s.route("/wiki_Detail.php", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				String stage = "yc".equals(r.get("state")) ? "怀孕" : "bb".equals(r.get("state")) ? "宝宝" : "备孕";
				String title = stage + "第" + r.num("day", 1) + "天";
				return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
						+ "</h3><p>" + stage + "百科：第" + r.num("day", 1) + "天的知识与提醒。</p></body></html>";
			}
		});
		// page (15 a page) → [{id, picture, path (zip URL), color}]
		s.route("/MaBao/theme/getTheme.shtml", new MaBaoServer.Api() {
			public Object handle(MaBaoServer.Request r) throws Exception {
				JSONArray out = MaBaoServer.page(s.store.table("themes"), r.num("page", 1), 15);
				for (int i = 0; i < out.length(); i++) {
					JSONObject t = out.getJSONObject(i);
					out.put(i, new JSONObject().put("id", t.getInt("id")).put("color", t.getString("color"))
							.put("picture", s.base() + "/MaBao/theme/theme" + t.getInt("id") + ".png")
							.put("path", s.base() + "/MaBao/theme/theme" + t.getInt("id") + ".zip"));
				}
				return out;
			}
		});
		List<JSONObject> themes = s.store.table("themes");
		for (final JSONObject t : themes) {
			final byte[] pic = png(t.getString("color"));
			s.route("/MaBao/theme/theme" + t.getInt("id") + ".png", new MaBaoServer.Api() {
				public Object handle(MaBaoServer.Request r) {
					return pic;
				}
			});
			s.route("/MaBao/theme/theme" + t.getInt("id") + ".zip", new MaBaoServer.Api() {
				public Object handle(MaBaoServer.Request r) throws Exception {
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					ZipOutputStream zip = new ZipOutputStream(bo);
					zip.putNextEntry(new ZipEntry("arc.png"));
					zip.write(pic);
					zip.closeEntry();
					zip.close();
					return bo.toByteArray();
				}
			});
		}
	}

	/** A small plain PNG of one colour. */
	static byte[] png(String color) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 32, 32);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}
}
