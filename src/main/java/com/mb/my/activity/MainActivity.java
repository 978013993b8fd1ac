/*
 * Home screen that picks a status line and a wiki detail link from the stage stored in shared
 * preferences: "备孕中", "怀孕中" or "已有宝宝". For the last two it also looks up a tip whose title matches
 * the week or day count in a local SQLite file on external storage. The link built by showXinXi is
 * kept in the url field and handed to ShowXiangXiActivity when the status line is tapped. The
 * other buttons open their list screens, and a two-press back gesture sends the user to the
 * launcher.
 */
package com.mb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Quanzi_MainActivity;
import com.mb.activity.ShiYong_listActivity;
import com.mb.activity.Video_ListActivity;
import com.mb.activity.YueDu_ListActivity;
import com.mb.bean.Message;
import com.mb.ui.CircleImageView;
import com.mb.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    @ViewInject(R.id.to_shiyong)
    Button to_shiyong;
    @ViewInject(R.id.woHuaiYunLe)
    Button woHuaiYunLe;
    @ViewInject(R.id.xinXi)
    TextView xinXi;
    @ViewInject(R.id.state_day)
    TextView state_day;
    @ViewInject(R.id.to_video)
    Button to_video;
    @ViewInject(R.id.to_yueDu)
    Button to_yueDu;
    @ViewInject(R.id.myhead)
    CircleImageView my_head;
    Button to_login;
    /**
     * Stays empty when the stored stage matches none of the three values, and the viewer is then
     * opened with an empty link.
     */
    String url = "";
    BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bitmapUtils = new BitmapUtils(this);

        // Must run before any injected view is touched; until then every @ViewInject field is
        // null.
        ViewUtils.inject(this);
        // Hidden by default; only the "备孕中" branch of showXinXi makes it visible.
        woHuaiYunLe.setVisibility(View.GONE);

        showXinXi();

        // The avatar request uses a fixed uid of 40, not the stored user id.
        String imgUrl = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/uc_server/avatar.php?uid=40&size=middle";
        bitmapUtils.display(my_head, imgUrl);
    }


    /**
     * Runs once from onCreate, so the text and url reflect the preferences at creation time. In
     * the "怀孕中" branch, the value from getShiJianCha is taken from 280 and the result is turned
     * into a week number. For example, 70 gives 210 days and 210 / 7 + 1 = week 31, so the tip
     * title is "好孕31周".
     */
    private void showXinXi() {
        String zhuangTai = Utils.SharedGet(this, "zhuangTai");
        String info = "";
        if ("备孕中".equals(zhuangTai)) {
            info = "备孕中";
            url = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/wiki_Detail.php?state=yq&day=1";
            woHuaiYunLe.setVisibility(View.VISIBLE);
            woHuaiYunLe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, HuaiYunInActivity.class);
                    startActivity(i);
                }
            });

        } else if ("怀孕中".equals(zhuangTai)) {

            String yuChanQi = Utils.SharedGet(this, "yuChanQi");
            int shengyutianshu1 = Utils.getShiJianCha(yuChanQi);
            int yijingtianshu1 = 280 - shengyutianshu1;
            int zhouShu = yijingtianshu1 / 7 + 1;

            Message message = getMess("好孕" + zhouShu + "周");
            info = "好孕" + zhouShu + "周，提醒：" + (message == null ? "" : message.getContent());

            // Caps only the day in the link, after the week text is built; 285 days still shows
            // week 41 but requests day 280.
            if (yijingtianshu1 > 280) yijingtianshu1 = 280;
            url = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/wiki_Detail.php?state=yc&day=" + yijingtianshu1;

        } else if ("已有宝宝".equals(zhuangTai)) {
            String baoBaoShengRi = Utils.SharedGet(this, "baoBaoShengRi");
            String baoBaoNiCheng = Utils.SharedGet(this, "baoBaoNiCheng");

            // The same count is used as both the tip title ("N天") and the day in the link.
            int yijingtianshu1 = Utils.getShiNianLing(baoBaoShengRi);
            Message message = getMess(yijingtianshu1 + "天");
            info = baoBaoNiCheng + yijingtianshu1 + "天，提醒：" + (message == null ? "" : message.getContent());

            url = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/wiki_Detail.php?state=bb&day=" + yijingtianshu1;
        }

        // When no stage matched, info is still "" and the line is cleared.
        xinXi.setText(info);

    }

    /**
     * Opens "mabao2.db" at the external storage root on the calling thread and returns the first
     * Message whose title equals the argument. It returns null when no row matches or the query
     * throws, and the exception is only printed.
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


    /**
     * Sends the url computed in onCreate; it is not recomputed if preferences change later.
     */
    @OnClick(R.id.xinXi)
    public void xuanZe(View v) {
        Intent intent = new Intent(MainActivity.this, ShowXiangXiActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    @OnClick(R.id.to_video)
    public void toVideo(View v) {
        Intent intent = new Intent(MainActivity.this, Video_ListActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true for every key, so no key event reaches the default handling, including back's
     * usual finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return true;
    }

    @OnClick(R.id.to_shiyong)
    public void to_shiyong(View v) {
        Intent intent = new Intent(MainActivity.this, ShiYong_listActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.to_quan)
    public void toQuan(View v) {
        Intent intent = new Intent(MainActivity.this, Quanzi_MainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.to_yueDu)
    public void toYueDu(View v) {
        Intent intent = new Intent(MainActivity.this, YueDu_ListActivity.class);
        startActivity(intent);
    }

    /**
     * Static, so one flag is shared by all instances; it stays true for the 2000 ms window after
     * the first back press.
     */
    private static Boolean isExit = false;

    /**
     * The first press sets the flag, shows a toast and schedules a reset on a Timer thread. A
     * second press inside the window starts the launcher instead of finishing this activity.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }


    @OnClick(R.id.toUserInfoBtn)
    private void toUserInfo(View v) {
        Intent intent = new Intent(MainActivity.this, Main_UserInfoActivity.class);
        startActivity(intent);
    }


}
