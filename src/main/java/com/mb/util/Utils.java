package com.mb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared helpers of the app: stored settings, the net setting, and the date, level and area rules the screens use.
 */
public class Utils {

	/** Set when a reply was sent, so the post list reloads. */
	public static int is_reply = 0;
	/** Set when a post was published. */
	public static boolean isChange = false;

	/** Page of the calendar pager that shows the current month. */
	public static final int CALENDAR_BASE_PAGE = 500;

	private static final String PREFS = "mabao";
	private static final String DEFAULT_COLOR = "#74D8DA";
	private static final int[] LEVELS = { 10, 50, 100, 200, 500, 1000, 2000, 5000 };

	private static final String[] AREAS = {
			"北京,东城区,西城区,朝阳区,海淀区,丰台区", "天津,和平区,河西区,南开区,滨海新区", "上海,黄浦区,徐汇区,长宁区,浦东新区",
			"重庆,渝中区,江北区,南岸区,沙坪坝区", "河北,石家庄,唐山,保定,邯郸", "山西,太原,大同,长治,运城", "辽宁,沈阳,大连,鞍山,锦州",
			"吉林,长春,吉林,四平,延边", "黑龙江,哈尔滨,齐齐哈尔,大庆,牡丹江", "江苏,南京,苏州,无锡,常州,徐州", "浙江,杭州,宁波,温州,绍兴,嘉兴",
			"安徽,合肥,芜湖,蚌埠,安庆", "福建,福州,厦门,泉州,漳州", "江西,南昌,九江,赣州,上饶", "山东,济南,青岛,烟台,潍坊,临沂",
			"河南,郑州,洛阳,开封,南阳", "湖北,武汉,宜昌,襄阳,荆州", "湖南,长沙,株洲,湘潭,衡阳", "广东,广州,深圳,珠海,佛山,东莞",
			"海南,海口,三亚,儋州", "四川,成都,绵阳,德阳,南充", "贵州,贵阳,遵义,安顺", "云南,昆明,曲靖,大理,丽江", "陕西,西安,宝鸡,咸阳,延安",
			"甘肃,兰州,天水,酒泉", "青海,西宁,海东", "内蒙古,呼和浩特,包头,赤峰,鄂尔多斯", "广西,南宁,柳州,桂林,北海", "西藏,拉萨,日喀则",
			"宁夏,银川,石嘴山,吴忠", "新疆,乌鲁木齐,克拉玛依,喀什", "香港,香港岛,九龙,新界", "澳门,澳门半岛,氹仔", "台湾,台北,高雄,台中" };

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The stored value, "" when missing; "color" falls back to the default theme colour. */
	public static String SharedGet(Context ctx, String key) {
		String v = prefs(ctx).getString(key, "");
		return v.equals("") && key.equals("color") ? DEFAULT_COLOR : v;
	}

	public static void SharedPut(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void SharedClearFromKey(Context ctx, String key) {
		prefs(ctx).edit().remove(key).commit();
	}

	/** The net setting shipped with the app (net.properties): IP is the backend's host:port. */
	public static Properties getNetConfigProperties() {
		Properties p = new Properties();
		try {
			InputStream in = Utils.class.getResourceAsStream("/net.properties");
			p.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	private static Calendar day(String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
		return c;
	}

	private static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Calendar days from a to b (negative when b is before a). */
	private static int daysBetween(Calendar a, Calendar b) {
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
	}

	/** Days from today until the date ("yyyy-M-d"): 0 today, negative once past, 0 for a bad date. */
	public static int getShiJianCha(String date) {
		try {
			return daysBetween(today(), day(date));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Days since the date ("yyyy-M-d"), positive for a past date, 0 for a bad date. */
	public static int getShiNianLing(String date) {
		return -getShiJianCha(date);
	}

	/** Age at the birthday as whole years, months and days; ParseException when not born yet or unreadable. */
	public static Map<String, Integer> getDays(String date) throws ParseException {
		Calendar birth = day(date);
		Calendar now = today();
		if (birth.after(now)) {
			throw new ParseException(date, 0);
		}
		int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		birth.add(Calendar.MONTH, months);
		Map<String, Integer> m = new HashMap<String, Integer>();
		m.put("year", months / 12);
		m.put("month", months % 12);
		m.put("day", daysBetween(birth, now));
		return m;
	}

	/** Calendar days from the last sign-in (epoch seconds) until today; 0 or less means signed in today. */
	public static int getSignDays(int lastSign) {
		Calendar last = Calendar.getInstance();
		last.setTime(new Date(lastSign * 1000L));
		last.set(Calendar.HOUR_OF_DAY, 0);
		last.set(Calendar.MINUTE, 0);
		last.set(Calendar.SECOND, 0);
		last.set(Calendar.MILLISECOND, 0);
		return daysBetween(last, today());
	}

	/** Level for the points: 0 below 10, then one more at each of 10, 50, 100, 200, 500, 1000, 2000, 5000. */
	public static int getLV(int bonus) {
		int lv = 0;
		while (lv < LEVELS.length && bonus >= LEVELS[lv]) {
			lv++;
		}
		return lv;
	}

	/** Provinces and their cities: row[0] the province, then the cities, then null. */
	public static String[][] getSs() {
		String[][] ss = new String[AREAS.length][8];
		for (int i = 0; i < AREAS.length; i++) {
			String[] row = AREAS[i].split(",");
			System.arraycopy(row, 0, ss[i], 0, row.length);
		}
		return ss;
	}

	public static boolean match(String regex, String input) {
		return input != null && input.matches(regex);
	}

	/** The stored stage as a query string: userStatus 0 备孕 / 1 怀孕 / 2 宝宝 (-1 none) and its date. */
	public static String parseStatus(Context ctx) {
		String state = SharedGet(ctx, "zhuangTai");
		if (state.equals("备孕中")) {
			return "userStatus=0&userDays=" + SharedGet(ctx, "zuiJinYiCi");
		} else if (state.equals("怀孕中")) {
			return "userStatus=1&userDays=" + SharedGet(ctx, "yuChanQi");
		} else if (state.equals("已有宝宝")) {
			return "userStatus=2&userDays=" + SharedGet(ctx, "baoBaoShengRi");
		}
		return "userStatus=-1&userDays=";
	}

	/** Extracts every entry of the zip into outDir, making folders as needed. */
	public static void UnZipFolder(String zipPath, String outDir) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		byte[] buf = new byte[8192];
		ZipEntry e;
		while ((e = in.getNextEntry()) != null) {
			File f = new File(outDir, e.getName());
			if (e.isDirectory()) {
				f.mkdirs();
				continue;
			}
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
		}
		in.close();
	}

	/** The month shown by a calendar pager page; CALENDAR_BASE_PAGE is the current month. */
	public static Calendar getSelectCalendar(int page) {
		Calendar c = today();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, page - CALENDAR_BASE_PAGE);
		return c;
	}
}
