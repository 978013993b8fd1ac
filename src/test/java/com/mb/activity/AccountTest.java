/*
 * Robolectric tests of the account activities against the server store and await helper inherited
 * from ServerTest. Each test seeds rows or shared preferences, types into fields and clicks, then
 * polls with await until the reply has been handled, and finally checks preferences, result codes,
 * toasts and the server's rows.
 */
package com.mb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.mb.my.activity.ChooseStateActivity;
import com.mb.util.Utils;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

/** The account screens against the server replacement: login, register, find password, feedback, my info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The returned row supplies the user's id, and editMyInfoKeepsTheLoadedRegion reads it again
	 * after the screen saves to see the server-side changes.
	 */
	private static JSONObject user(String name) throws Exception {
		return server.store.insert("users", new JSONObject().put("username", name).put("pwd", "secret1")
				.put("email", name + "@mail.cn").put("nickname", "小" + name).put("avatar", "http://h/a" + name)
				.put("bonus", 0).put("mobile", "").put("resideprovince", "山东省").put("residecity", "济南市")
				.put("residecommunity", ""));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void awaitToast(final String text) throws Exception {
		// Polls because the toast appears only once the request's reply is handled.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginStoresTheUserReturns1AndOpensTheNextScreen() throws Exception {
		JSONObject u = user("mama");
		final Main_LoginActivity a = Robolectric.setupActivity(Main_LoginActivity.class);
		type(a, R.id.username_edit, "mama");
		type(a, R.id.password_edit, "secret1");
		a.findViewById(R.id.login_button).performClick();
		// Finishing is the sign the reply was processed; the expected result code is 1, not
		// RESULT_OK (-1).
		await(() -> a.isFinishing());
		assertEquals(u.getString("id"), Utils.SharedGet(ctx, "userId"));
		assertEquals("小mama", Utils.SharedGet(ctx, "nickname"));
		assertEquals("http://h/amama", Utils.SharedGet(ctx, "head_url"));
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(ChooseStateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOrEmptyFieldStoresNothing() throws Exception {
		user("baba");
		Main_LoginActivity a = Robolectric.setupActivity(Main_LoginActivity.class);
		type(a, R.id.username_edit, "baba");
		type(a, R.id.password_edit, "secret2");
		a.findViewById(R.id.login_button).performClick();
		awaitToast("用户名或密码错误");
		// The empty-field toast comes at once without a request, so it is checked without await;
		// userId must stay empty after both attempts.
		type(a, R.id.password_edit, "");
		a.findViewById(R.id.login_button).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertEquals("", Utils.SharedGet(ctx, "userId"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerFromTheLoginScreenLogsIn() throws Exception {
		// A stored pregnant stage with due date is expected to reach the new account as userStatus
		// 1 and userDays, the query Utils.parseStatus builds.
		Utils.SharedPut(ctx, "zhuangTai", "怀孕中");
		Utils.SharedPut(ctx, "yuChanQi", "2030-1-5");
		final Main_LoginActivity login = Robolectric.setupActivity(Main_LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		Intent toReg = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity reg = register(toReg, "新妈妈", "abc123", "abc123");
		await(() -> reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		JSONObject row = server.store.find("users", "username", "新妈妈");
		assertEquals("1", row.getString("userStatus"));
		assertEquals("2030-1-5", row.getString("userDays"));
		// Robolectric does not deliver results itself, so the register result is handed to the
		// login screen here, which then logs in as the new user.
		shadowOf(login).receiveResult(toReg, Activity.RESULT_OK, null);
		await(() -> login.isFinishing());
		assertEquals(row.getString("id"), Utils.SharedGet(ctx, "userId"));
		assertEquals("新妈妈", Utils.SharedGet(ctx, "nickname"));
		// the same name again, and a password typed differently twice
		register(toReg, "新妈妈", "abc123", "abc123");
		awaitToast("用户名或者邮箱已存在");
		// The mismatch toast is checked without await, since the passwords are compared before any
		// request is sent.
		register(toReg, "别人", "abc123", "abc124");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
	}

	private static RegisterActivity register(Intent intent, String name, String pwd, String pwdAg) {
		// Each call builds a fresh register screen from the login screen's intent, fills all four
		// fields with the same email and clicks without waiting.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(reg, R.id.username_edit, name);
		type(reg, R.id.password_edit, pwd);
		type(reg, R.id.password_edit_ag, pwdAg);
		type(reg, R.id.email_edit, "xin@mail.cn");
		reg.findViewById(R.id.signin_button).performClick();
		return reg;
	}

	@Test
	public void findPassword() throws Exception {
		user("zhao");
		Main_FindPwdActivity a = Robolectric.setupActivity(Main_FindPwdActivity.class);
		type(a, R.id.username_edit, "zhao");
		a.findViewById(R.id.btn_findpwd).performClick();
		awaitToast("已发送链接至您注册时邮箱");
		type(a, R.id.username_edit, "nobody");
		a.findViewById(R.id.btn_findpwd).performClick();
		awaitToast("用户名不存在");
	}

	@Test
	public void feedbackIsStored() throws Exception {
		Utils.SharedPut(ctx, "userId", "7");
		Utils.SharedPut(ctx, "username", "小明");
		final Main_FeedBackActivity a = Robolectric.setupActivity(Main_FeedBackActivity.class);
		// The & and % check that the content arrives at the server unchanged.
		type(a, R.id.et_content, "加个夜间模式 & 100%");
		a.findViewById(R.id.comm_publish).performClick();
		await(() -> a.isFinishing());
		List<JSONObject> rows = server.store.table("feedback");
		// The newest feedback row is taken as the last one in the table.
		JSONObject row = rows.get(rows.size() - 1);
		assertEquals("7 小明 加个夜间模式 & 100%", row.get("uid") + " " + row.get("username") + " " + row.get("content"));
	}

	@Test
	public void editMyInfoKeepsTheLoadedRegion() throws Exception {
		JSONObject u = user("li");
		Utils.SharedPut(ctx, "userId", u.getString("id"));
		// sheng is preset to 北京, yet the saved row must keep 山东省 and 济南市 as loaded from the
		// server.
		Utils.SharedPut(ctx, "sheng", "北京");
		final My_MyInfo a = Robolectric.setupActivity(My_MyInfo.class);
		final EditText nick = (EditText) a.findViewById(R.id.et_nickname);
		// Waits for the profile to load into the fields before editing, so the load can't
		// overwrite the edits.
		await(() -> nick.getText().toString().equals("小li"));
		nick.setText("新昵称");
		type(a, R.id.et_mobile, "13800000000");
		a.findViewById(R.id.comm_publish).performClick();
		await(() -> a.isFinishing());
		assertEquals("新昵称 13800000000 山东省 济南市", u.get("nickname") + " " + u.get("mobile") + " "
				+ u.get("resideprovince") + " " + u.get("residecity"));
		assertEquals("新昵称", Utils.SharedGet(ctx, "nickname"));
	}
}
