/*
 * Profile screen that fills in the stored username, the avatar for the stored user id and one
 * highlighted stage row, then fetches follow and fan counts over HTTP. An empty stored user id
 * means no one is logged in. Every member-only action checks it and, when it is empty, shows a
 * dialog that starts the login screen for a result. On return, onActivityResult reads the id again
 * and reruns init and getUserInfo, so the avatar, stage row and counts follow the new member.
 */
package com.mb.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.Quanzi_UserListActivity;
import com.mb.activity.Quanzi_UserPostActivity;
import com.mb.activity.ShenQing_ListActivity;
import com.mb.bean.Message;
import com.mb.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_UserInfoActivity extends Activity {

    BitmapUtils bitmapUtils;
    /**
     * Both are set in onCreate before init runs, because init builds the avatar URL from them.
     */
    String uid, ip;

    @ViewInject(R.id.tv_username)
    TextView tvUsername;
    @ViewInject(R.id.tv_imhy)
    TextView tvImHy;
    @ViewInject(R.id.tv_imlm)
    TextView tvImLm;
    @ViewInject(R.id.tv_imby)
    TextView tvImBy;
    @ViewInject(R.id.ll_hy)
    LinearLayout llHy;
    @ViewInject(R.id.ll_by)
    LinearLayout llBy;
    @ViewInject(R.id.ll_lm)
    LinearLayout llLm;
    @ViewInject(R.id.fanscount)
    TextView tvFansCount;
    @ViewInject(R.id.followcount)
    TextView tvFollowCount;
    @ViewInject(R.id.user_photo)
    ImageView imUserPhoto;
    @ViewInject(R.id.comm_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_userinfo);
        ViewUtils.inject(this);

        ip = Utils.getNetConfigProperties().getProperty("IP");
        uid = Utils.SharedGet(this, "userId");

        init();

        getUserInfo(uid);
    }


    /**
     * Runs from onCreate and again after login. It highlights the row for the stored stage; a
     * stage matching none of the three leaves every row plain. The "怀孕中" week uses the same
     * arithmetic as the home screen: a getShiJianCha value of 70 gives 210 days and week 31, shown
     * as "好孕31周".
     */
    @SuppressLint("NewApi")
    private void init() {
        tvUsername.setText(Utils.SharedGet(Main_UserInfoActivity.this, "username"));
        bitmapUtils = new BitmapUtils(this);
        String imgUrl = "http://" + ip + "/uc_server/avatar.php?uid=" + uid + "&size=middle";
        bitmapUtils.display(imUserPhoto, imgUrl);
        tvTitle.setText("我的");
        String zhuangtai = Utils.SharedGet(this, "zhuangTai");
        if ("怀孕中".equals(zhuangtai)) {
            // setBackground is an API 16 call, which the NewApi suppression on this method covers.
            llHy.setBackground(getResources().getDrawable(R.drawable.main_userinfo_div));
            String yuChanQi = Utils.SharedGet(this, "yuChanQi");
            int shengyutianshu = Utils.getShiJianCha(yuChanQi);
            int yijingtianshu = 280 - shengyutianshu;
            int zhouShu = yijingtianshu / 7 + 1;
            getMess("好孕" + zhouShu + "周");
            String info = "好孕" + zhouShu + "周";
            tvImHy.setText(info);

        } else if ("备孕中".equals(zhuangtai)) {
            llBy.setBackground(getResources().getDrawable(R.drawable.main_userinfo_div));
            String zhouqi = Utils.SharedGet(this, "yueJingZhouQi");
            // Shows the stored cycle value as is after "周期"; nothing parses it.
            tvImBy.setText("周期" + zhouqi);
        } else if ("已有宝宝".equals(zhuangtai)) {
            llLm.setBackground(getResources().getDrawable(R.drawable.main_userinfo_div));
            String baoBaoShengRi = Utils.SharedGet(this, "baoBaoShengRi");
            String baoBaoNiCheng = Utils.SharedGet(this, "baoBaoNiCheng");

            // Shown as nickname, colon and day count, for example "Nick:120天".
            int yijingtianshu = Utils.getShiNianLing(baoBaoShengRi);
            tvImLm.setText(baoBaoNiCheng + ":" + yijingtianshu + "天");
        }

    }

    /**
     * Sends an asynchronous GET. A logged-out user (empty uid) is sent as "-1" in both hisUid and
     * uid. The current time in milliseconds is appended, so each request URL differs. Success
     * hands the body to setData; failure shows the error text in a toast.
     */
    private void getUserInfo(String uid) {
        String tempId = "".equals(uid) ? "-1" : uid;
        Date date = new Date();
        String url = "http://" + ip + "/MaBao/member/userinfo.shtml?" +
                "hisUid=" + tempId + "&uid=" + tempId + "&date=" + date.getTime();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        setData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(Main_UserInfoActivity.this, "err:" + s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Expects a JSON object with "followcount" and "fanscount". getString also turns numbers into
     * text, so {"followcount":3,"fanscount":5} shows "3" and "5". Bad JSON or a missing key throws
     * JSONException, which is printed and leaves both counts as they were.
     */
    private void setData(String result) {

        try {
            JSONObject bean = new JSONObject(result);
            tvFollowCount.setText(bean.getString("followcount"));
            tvFansCount.setText(bean.getString("fanscount"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same user list screen as tvFans, told apart by the "type" extra ("关注" here, "粉丝"
     * there) and keyed by the current uid.
     */
    @OnClick(R.id.followcount)
    private void tvFollow(View v) {
        if ("".equals(uid))
            isLogin();
        else {
            Intent intent = new Intent(Main_UserInfoActivity.this, Quanzi_UserListActivity.class);
            intent.putExtra("type", "关注");
            intent.putExtra("id", uid);
            startActivity(intent);
        }
    }

    @OnClick(R.id.fanscount)
    private void tvFans(View v) {
        if ("".equals(uid))
            isLogin();
        else {
            Intent intent = new Intent(Main_UserInfoActivity.this, Quanzi_UserListActivity.class);
            intent.putExtra("type", "粉丝");
            intent.putExtra("id", uid);
            startActivity(intent);
        }
    }

    /**
     * Unlike the other member actions, this passes no extra; only the login check guards it.
     */
    @OnClick(R.id.ll_shenqing)
    public void myshenqing(View v) {
        if ("".equals(uid))
            isLogin();
        else {
            Intent i = new Intent(Main_UserInfoActivity.this, ShenQing_ListActivity.class);
            startActivity(i);
        }
    }

    @OnClick(R.id.tv_mypost)
    private void myPost(View v) {
        if ("".equals(uid)) {
            isLogin();
        } else {
            Intent intent = new Intent(Main_UserInfoActivity.this, Quanzi_UserPostActivity.class);
            intent.putExtra("id", uid);
            startActivity(intent);
        }
    }

    /**
     * Both ids share this handler and only show a toast.
     */
    @OnClick({R.id.ll_msg, R.id.ll_yue})
    private void toSug(View v) {
        Toast.makeText(Main_UserInfoActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
    }


    /**
     * Same lookup as on the home screen: first Message whose title equals the argument, or null
     * when none matches or the query throws.
     */
    private Message getMess(String string) {
        String sdCardRoot = Environment.getExternalStorageDirectory().toString();
        DbUtils db = DbUtils.create(this, sdCardRoot + "/", "mabao2.db");
        Message mes = null;
        try {
            mes = db.findFirst(Selector.from(Message.class).where("title", "=", string));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mes;
    }


    /** Back from login: the member's id is read again and the counts reloaded for them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, including a cancelled login. Only isLogin starts
        // an activity for a result here.
        super.onActivityResult(requestCode, resultCode, data);
        uid = Utils.SharedGet(this, "userId");
        init();
        getUserInfo(uid);
    }

    /**
     * The positive button starts the login screen with request code 0, so its return triggers
     * onActivityResult. The negative button does nothing beyond the dialog's own dismissal.
     */
    public void isLogin() {
        new AlertDialog.Builder(Main_UserInfoActivity.this)
                .setTitle("登陆后才能使用这个功能哦~")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Main_UserInfoActivity.this, Main_LoginActivity.class);
                        startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

}
