/*
 * onCreate sets up the progress dialog and pickers, then loads the link passed in the "url" extra.
 * While a page loads, the modal progress dialog is shown and then dismissed when the page
 * finishes. Link taps never navigate in place: a few known paths close the screen or open login or
 * register, and all others are dropped. Tapping the title or its image reveals the picker overlay.
 * When stagePicker settles, onScrollStateChange sets state, base and the day picker's range, and
 * show_confirm reads them to load re_url plus state and day.
 */
package com.mb.my.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.RegisterActivity;
import com.mb.util.Utils;

/**
 * Web page viewer with a stage picker and a day picker that reload the
 * wiki page by state and day.
 */
public class ShowXiangXiActivity extends Activity implements NumberPicker.OnScrollListener {

    @ViewInject(R.id.webView)
    WebView webView;

    @ViewInject(R.id.show_cancel)
    ImageView show_cancel;
    @ViewInject(R.id.show_select_day)
    LinearLayout show_select_day;
    @ViewInject(R.id.select_time)
    RelativeLayout select_time;

    @ViewInject(R.id.hourpicker)
    NumberPicker stagePicker;
    @ViewInject(R.id.minuteicker)
    NumberPicker dayPicker;
    @ViewInject(R.id.show_confirm)
    ImageView show_confirm;

    @ViewInject(R.id.top_title)
    RelativeLayout top_title;
    @ViewInject(R.id.show_comm_title)
    TextView comm_title;
    @ViewInject(R.id.show_back)
    ImageView back;

    @ViewInject(R.id.pb)
    ProgressBar pb;

    /**
     * One of "yq", "yc" or "bb"; written by the scroll listener and read by show_confirm to pick
     * the day formula.
     */
    String state = "yq";
    String[] stages = {"备孕", "怀孕", "宝宝出生", "宝宝一岁", "宝宝两岁", "宝宝三岁"};
    String[] beiyun = {"备孕"};
    int day;
    /** First day of the baby stage picked ("bb"). */
    int base;
    String showtitle;
    String url;
    String title_info;
    /**
     * Ends in "?", so show_confirm only appends "state=…&day=…".
     */
    String re_url;

    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        System.out.println("showxiangqing");
        re_url = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/wiki_Detail.php?";
        // Must exist before show() runs, since the WebViewClient callbacks show and dismiss it. It
        // cannot be cancelled, so it stays up until onPageFinished.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载中，请稍后");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Must precede init(), which configures the injected pickers.
        ViewUtils.inject(this);
        init();

        // Matches the stage index 0 and day 1 that init gives the pickers.
        state = "yq";
        day = 1;
        // MainActivity passes only "url", so this is null when opened from there and the title
        // starts blank.
        showtitle = getIntent().getStringExtra("show_title");
        String url = getIntent().getStringExtra("url");
        comm_title.setText(showtitle);
        show(url);
    }

    @OnClick(R.id.show_back)
    public void back(View v) {
        finish();
    }

    /**
     * Recolors on every resume, so a color saved elsewhere applies when the user comes back.
     */
    @Override
    public void onResume() {
        setcolor();
        super.onResume();
    }

    public void setcolor() {
        // The stored "color" must be a string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws.
        int color = Color.parseColor(Utils.SharedGet(this, "color"));
        top_title.setBackgroundColor(color);
    }


    private void show(String httpurl) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(httpurl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("url:" + url);

                if (url.contains("forum.php?mobile=2")) {
                    ShowXiangXiActivity.this.finish();
                } else if (url.contains("mod=logging&action=login&mobile=2")) {
                    startActivity(new Intent(ShowXiangXiActivity.this, Main_LoginActivity.class));
                } else if (url.contains("member.php?mod=register&mobile=2")) {
                    startActivity(new Intent(ShowXiangXiActivity.this, RegisterActivity.class));
                }
                return true;
            }
        });

    }

    @OnClick(R.id.show_cancel)
    public void show_cancel(View v) {
        show_select_day.setVisibility(View.GONE);
    }

    @OnClick(R.id.comm_title)
    public void comm_title(View v) {
        show_select_day.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.comm_img)
    public void comm_img(View v) {
        show_select_day.setVisibility(View.VISIBLE);
    }


    /**
     * "yq" and "yc" use the picker value as the day. "bb" adds it to the base day of the stage
     * picked. For example, "宝宝一岁" (365) with picker 30 gives day 395.
     */
    @OnClick(R.id.show_confirm)
    public void show_confirm(View v) {
        // For "yc" with the picker at 100, the title becomes "好孕100天" and the request is re_url +
        // "state=yc&day=100".
        if (state.equals("yq")) {
            day = dayPicker.getValue();
            title_info = "备孕";
        } else if (state.equals("yc")) {
            day = dayPicker.getValue();
            title_info = "好孕" + day + "天";
        } else {
            day = base + dayPicker.getValue();
            title_info = "宝宝" + day + "天";
        }
        System.out.println(re_url + "state=" + state + "&day=" + day);
        webView.loadUrl(re_url + "state=" + state + "&day=" + day);
        // Hides the overlay right after the request starts, without waiting for the page.
        show_select_day.setVisibility(View.GONE);
        comm_title.setText(title_info);
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Acts only when scrolling stops, so passing over stages does not reset the day picker.
        // Only stagePicker registers this listener.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            // Each case resets the day picker to 1. Stage 0 allows days 1 to 60, stage 1 allows 1
            // to 280, and the four baby stages allow 1 to 365 with their base offsets.
            switch (view.getValue()) {
                case 0:
                    dayPicker.setMaxValue(60);
                    dayPicker.setMinValue(1);
                    dayPicker.setValue(1);
                    state = "yq";
                    break;
                case 1:
                    dayPicker.setMaxValue(280);
                    dayPicker.setMinValue(1);
                    dayPicker.setValue(1);
                    state = "yc";
                    // Only this case updates day here; the others leave it to show_confirm.
                    day = dayPicker.getValue();
                    break;
                case 2:
                    // "宝宝出生": the picker value is the day itself.
                    setPicker();
                    base = 0;
                    break;
                // Base 365 pairs with "宝宝一岁" at index 3.
                case 3:
                    setPicker();
                    base = 365;
                    break;
                case 4:
                    setPicker();
                    base = 365 * 2;
                    break;
                case 5:
                    setPicker();
                    base = 365 * 3;
                    break;
                default:
                    dayPicker.setMaxValue(365);
                    dayPicker.setValue(1);
                    dayPicker.setMinValue(1);
                    state = "bb";
                    break;
            }
        }
    }

    /**
     * Shared by the four baby stages, which set base right after calling it. It sets the range and
     * value to 1 and switches state to "bb".
     */
    public void setPicker() {
        dayPicker.setMaxValue(365);
        dayPicker.setValue(1);
        dayPicker.setMinValue(1);
        state = "bb";
    }

    private void init() {

        // Indices 0..5 map one-to-one to the six stage labels; the range must not exceed the label
        // count.
        stagePicker.setDisplayedValues(stages);
        stagePicker.setMinValue(0);
        stagePicker.setMaxValue(stages.length - 1);
        stagePicker.setValue(0);
        stagePicker.setOnScrollListener(this);


        // Same 1 to 60 range as stage case 0, matching the stage shown first.
        dayPicker.setMaxValue(60);
        dayPicker.setMinValue(1);
        dayPicker.setValue(1);
    }


}
