package com.welbeno.mom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.AskActivity;
import com.mb.activity.CalendarActivity;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.Main_MessageActivity;
import com.mb.activity.ShiYong_listActivity;
import com.mb.activity.TopicFragment;
import com.mb.activity.Video_ListActivity;
import com.mb.activity.VoiceActivity;
import com.mb.activity.YueDu_ListActivity;
import com.mb.bean.Message;
import com.mb.bean.Topic;
import com.mb.my.activity.HuaiYunInActivity;
import com.mb.my.activity.Main_UserInfoActivity;
import com.mb.my.activity.ShowXiangXiActivity;
import com.mb.ui.CircleImageView;
import com.mb.util.Utils;
import com.mb.view.SyncHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements MyScrollView.OnScrollListener {
	public static final String ARGUMENTS_NAME = "arg";
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file
	public static int scroll_height;//是主页要scroll有多高
	public static int top_height;//上面空出来的高度
    public static ArrayList<Topic> tabTitle=new ArrayList<Topic>();
    public static int index_flag = 0;
    private static Boolean isExit = false;
    public static int photowidth = 300;
    public static int photoheight = 300;
    View view;
    Activity activity;
    private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private int lastSign;
    private int currentIndicatorLeft = 0;
	private int indicatorWidth;
	private String uid;
	private LayoutInflater mInflater;
    private Toast toast = null;
    private String ip;
    private EditText edit;
    private TextView tv;
    String sdCardRoot;
    
    public int scroll_y;
    
    @ViewInject(R.id.im_days)
    ImageView imDays;
    @ViewInject(R.id.state_day)
    TextView state_day;
    @ViewInject(R.id.sign)
    TextView tvSign;
    @ViewInject(R.id.tv_count)
    TextView tvCount;
    @ViewInject(R.id.myhead)
    CircleImageView my_head;
    @ViewInject(R.id.index_arc)
    ImageView index_arc;
    @ViewInject(R.id.top_title)
    RelativeLayout toptitle;
    @ViewInject(R.id.toplayout)
    LinearLayout toplayout;
    @ViewInject(R.id.top_layout_right)
    RelativeLayout top_layout_right;
    @ViewInject(R.id.top_bottom)
    LinearLayout top_bottom;
    @ViewInject(R.id.index_buttons_bg)
    LinearLayout index_buttons_bg;
    @ViewInject(R.id.index_scoll)
    MyScrollView scroll;
    @ViewInject(R.id.xinXi)
    TextView xinXi;
    @ViewInject(R.id.woHuaiYunLe)
    Button woHuaiYunLe;
    @ViewInject(R.id.to_video)
    Button to_video;
    @ViewInject(R.id.to_shiyong)
    Button to_shiyong;
    @ViewInject(R.id.to_yueDu)
    Button to_yueDu;
    @ViewInject(R.id.topic_view)
    LinearLayout topic_view;
    String imgurl_result;
    String url = "";
    String show_title;
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    
    BitmapUtils bitmapUtils;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sdCardRoot = Environment.getExternalStorageDirectory().toString();
		if (view == null) {
			view = (View) inflater.inflate(R.layout.activity_main, container, false);
			
			ViewUtils.inject(this, view);
			ip = Utils.getNetConfigProperties().getProperty("IP");
			activity = getActivity();
			init();			
			findViewById();
			getTopic();
	        setListener(view);
	        imDays.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { startActivity(new Intent(activity, CalendarActivity.class)); } });
	        woHuaiYunLe.setVisibility(View.GONE);
	        showXinXi();
	        //设置头像
            String head_url =Utils.SharedGet(activity, "head_url");
            if(TextUtils.isEmpty(head_url)||head_url==null){
                head_url = "http://"+ip+"/uc_server/avatar.php?uid=-1&size=middle";
                Utils.SharedPut(activity, "head_url", head_url);
            }
            bitmapUtils = new BitmapUtils(activity, sdCardRoot+"/mabao/head/");
            bitmapUtils.display(my_head, head_url);
		} else {
	        int checkId=rg_nav_content.getCheckedRadioButtonId();
	        if(checkId >= 0){
	        	TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft , ((RadioButton)rg_nav_content.getChildAt(checkId)).getLeft(), 0f, 0f);
	             animation.setInterpolator(new LinearInterpolator());
	          	 animation.setDuration(0);
	          	 animation.setFillAfter(true);
	          	 animation.setFillEnabled(true);
	       	     iv_nav_indicator.startAnimation(animation);
	        }
		}
		setarc();
		
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) parent.removeView(view);
		
		// set color
		setcolor();
		return view;
	}
	
	private void getCount() {
        uid = Utils.SharedGet(activity, "userId");
        if(!TextUtils.isEmpty(uid)){
            String url = "http://"+ip+"/MaBao/chat/getcount.shtml?uid="+uid+"&temp="+System.currentTimeMillis();
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    setData(responseInfo.result);
                }
                private void setData(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int count = json.getInt("msg");
                        if(count!=0){
                            tvCount.setVisibility(View.VISIBLE);
                            tvCount.setText(count+"");
                        }else{
                            tvCount.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }
	
	@Override
	public void onResume() {
        setcolor();
        //有无消息
        getCount();
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); 
    }
	
	@Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");  
    }
	
	public void setarc(){
		if(Utils.SharedGet(activity, "theme_type")!=null&&!Utils.SharedGet(activity, "theme_type").equals("")){
			if(Utils.SharedGet(activity, "theme_type").equals("theme2")){
				index_arc.setImageResource(R.drawable.arc2);
			}else if(Utils.SharedGet(activity, "theme_type").equals("theme3")){
				index_arc.setImageResource(R.drawable.arc3);
			}else if(Utils.SharedGet(activity, "theme_type").equals("theme4")){
				index_arc.setImageResource(R.drawable.arc4);
			}
			else{
			String path = Utils.SharedGet(activity, "themepath")+"arc.png";
	        Bitmap pic= BitmapFactory.decodeFile(path);  //由原图像创建新图像  
			index_arc.setImageBitmap(pic);
			}
		}else{
			index_arc.setImageResource(R.drawable.arc);
		}
	}
	
	public void setcolor(){
		int color = Color.parseColor(Utils.SharedGet(activity, "color"));
        
        toptitle.setBackgroundColor(color);
        ((View)iv_nav_indicator).setBackgroundColor(getColor());
        toplayout.setBackgroundColor(color);
        top_layout_right.setBackgroundColor(color);
        top_bottom.setBackgroundColor(color);
        index_buttons_bg.setBackgroundColor(color);
        String color_type = Utils.SharedGet(activity, "color_type");
		if(index_flag!=0){
        	setarc();
        	int i=rg_nav_content.getCheckedRadioButtonId();
        	if(i<=0){
        		i=0;
        	}
        	RadioButton radio = (RadioButton)rg_nav_content.getChildAt(i);
        	if (radio != null) radio.setTextColor(getColor());

    		((View)iv_nav_indicator).setBackgroundColor(getColor());
        	index_flag =0;
        }
	}
	
	private void init() {
		tv = new TextView(activity);
        uid = Utils.SharedGet(activity, "userId");
        String zhuangtai = Utils.SharedGet(activity, "zhuangTai");
        String strLastSign = Utils.SharedGet(activity, "lastSign");
        if(strLastSign.equals("")){
            lastSign=-1;
        }else{
            lastSign = Integer.parseInt(strLastSign);
            if(Utils.getSignDays(lastSign)<=0){
                tvSign.setText("已签到");
            }
        }
        if ("怀孕中".equals(zhuangtai)) {
            String yuChanQi = Utils.SharedGet(activity, "yuChanQi");
            int shengyutianshu = Utils.getShiJianCha(yuChanQi);
            int yijingtianshu = 280 - shengyutianshu;
            if (yijingtianshu > 280) {
                yijingtianshu = 280;
            }
            String info = "好孕" + "\n" + yijingtianshu + "天";
            state_day.setText(info);
        } else if ("备孕中".equals(zhuangtai)) {
            String zhouqi = Utils.SharedGet(activity, "yueJingZhouQi");
            state_day.setText("周期"+"\n"+zhouqi);
        } else if ("已有宝宝".equals(zhuangtai)) {
            String baoBaoShengRi = Utils.SharedGet(activity, "baoBaoShengRi");
            String baoBaoNiCheng = Utils.SharedGet(activity, "baoBaoNiCheng");
            try{

                Map<String,Integer> map = Utils.getDays(baoBaoShengRi);
                int year = map.get("year");
                int month = map.get("month");
                int day = map.get("day");
                String strYears=year==0?"":"\n"+year+"岁";
                String strMonth=month==0?"":"\n"+month+"个月";
                String strDays=day==0?"":"\n"+day+"天";
                if(month==0&&day==0&&year==0){
                    state_day.setText(baoBaoNiCheng+"\n"+"宝宝生日");
                    
                }else{
                    state_day.setText(baoBaoNiCheng+strYears+strMonth+strDays);
                }
            }catch(ParseException e){
                state_day.setText("宝宝未出生");
                e.printStackTrace();
            }
        }
	}
	
	public void disallow( boolean handle){
		scroll.requestDisallowInterceptTouchEvent(handle);
	}
	
	public int getScrollY(){
		return scroll.getScrollY();
	}
	
	private void getTopic() {
        String topics = Utils.SharedGet(activity, "topics");
        if(!TextUtils.isEmpty(topics)){
            Date date = new Date();
            long curLongDate = date.getTime();
            long lastLongDate = Long.parseLong(Utils.SharedGet(activity, "lastDate"));
            if(curLongDate-lastLongDate<10000){
                setData(topics);
                return;
            }
        }
        String url = "http://"+ip+"/MaBao/topic/topics.shtml";
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                setData(responseInfo.result);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
	
	private void setData(String result) {
		tabTitle.clear();
        try {
            JSONArray ary = new JSONArray(result);
            for (int i = 0; i < ary.length(); i++) {
                JSONObject bean = ary.getJSONObject(i);
                Topic topic = new Topic();
                topic.setId(bean.getInt("id"));
                topic.setName(bean.getString("name"));
                tabTitle.add(topic);
            }
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	public int getColor(){
		int color = Color.parseColor(Utils.SharedGet(activity, "color"));
    		
    	return color;
    }

	private void setListener(View v) {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(rg_nav_content!=null&&rg_nav_content.getChildCount()>position){
	        		for(int i=0;i<rg_nav_content.getChildCount();i++){
	        			RadioButton radio = (RadioButton)rg_nav_content.getChildAt(i);
	        			radio.setTextColor(Color.parseColor("#5D5D5D"));
	        		}
	        		((RadioButton)rg_nav_content.getChildAt(position)).performClick();
	        		RadioButton rb=(RadioButton) rg_nav_content.getChildAt(position);
	        		rb.setTextColor(getColor());
	                ((RadioButton)rg_nav_content.getChildAt(position)).performClick();
	            }
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (rg_nav_content.getChildAt(checkedId)!= null) {
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft, ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_nav_indicator.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);

					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
					mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft():0)-(rg_nav_content.getChildAt(2)!=null?rg_nav_content.getChildAt(2).getLeft():0), 0);
				}
			}
		});
		ViewTreeObserver observer=v.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				top_height = toptitle.getHeight()+toplayout.getHeight();
				scroll_height = scroll.getChildAt(0).getHeight()-scroll.getHeight();
				if(scroll_height<=0){
					scroll_height=0;
				}
			}
		});
	}

	private void initView() {
		scroll.setOnScrollListener(this);
		if (tabTitle.isEmpty()) return;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(tabTitle.size()>5){
	        indicatorWidth = dm.widthPixels / 5;
		}else{
	        indicatorWidth =dm.widthPixels / tabTitle.size();
		}
	        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
	        cursor_Params.width = indicatorWidth;
	        iv_nav_indicator.setLayoutParams(cursor_Params);    

	        mInflater = activity.getLayoutInflater();
	        initNavigationHSV();

	        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
	            @Override
	            public int getCount() {
	            	return tabTitle.size();
	            }
	            @Override
	            public Fragment getItem(int position) {
	                    Fragment ft = new TopicFragment(activity,tabTitle.get(position));
	                    return ft;
	            }
	        };
	        mViewPager.setAdapter(mAdapter);
	        rg_nav_content.getChildAt(0).performClick();
	}
    /**
     * 初始化底部滚动title     */
    private void initNavigationHSV()
    {
        rg_nav_content.removeAllViews();
        for(int i = 0; i < tabTitle.size(); i++)
        {
        	RadioButton rb=(RadioButton) mInflater.inflate(R.layout.quan_radiogroup_item, null);
            rb.setId(i);
            rb.setText(tabTitle.get(i).getName());
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
            if(i==0){
            	rb.setTextColor(getColor());
            }else{
            	rb.setTextColor(Color.parseColor("#5D5D5D"));
            }
        }
    }
	/**
     * 初始化控件
     */

	private void findViewById() {
        mHsv = (SyncHorizontalScrollView) view.findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) view.findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);

        mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
	}
	private void showXinXi() {
        	String zhuangTai = Utils.SharedGet(activity, "zhuangTai");
        	String info = "";
            if("备孕中".equals(zhuangTai)){
            	info = "备孕，孕前检查项目一个都不能少";
            	String byDay = Utils.SharedGet(activity, "byDay");
        	    Date date = new Date();
                long curTime=date.getTime();
                long byTime=Long.parseLong(byDay);
                long byDays=(curTime-byTime)/(24*3600*1000);
                if(byDays>60){
                	byDays=byDays%60;
                }
                if(byDays<=0){
                	byDays=1;
                }
                url="http://"+ip+"/wiki_Detail.php?state=yq&day="+byDays;
                System.out.println(url);
                show_title="备孕";
                woHuaiYunLe.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity,HuaiYunInActivity.class);
						activity.startActivity(i);
					}

                });
        	}else if("怀孕中".equals(zhuangTai)){
        		String yuChanQi = Utils.SharedGet(activity, "yuChanQi");					
				int shengyutianshu = Utils.getShiJianCha(yuChanQi);
				int yijingtianshu = Math.abs(280-shengyutianshu);
				int weeks = yijingtianshu/7+1;
                if (yijingtianshu > 280) yijingtianshu = 280;
				show_title="好孕第"+yijingtianshu+"天";
                Message mes = getMess("好孕"+weeks+"周"); if (mes != null) info = mes.getContent();
				url="http://"+ip+"/wiki_Detail.php?state=yc&day="+yijingtianshu;
        	}else if("已有宝宝".equals(zhuangTai)){
        		String baoBaoShengRi = Utils.SharedGet(activity, "baoBaoShengRi");
        		String baoBaoNiCheng = Utils.SharedGet(activity, "baoBaoNiCheng");
        			int yijingtianshu = Math.abs(Utils.getShiNianLing(baoBaoShengRi));
        			if (yijingtianshu > 4*365) yijingtianshu = 800;
    				show_title="宝宝"+yijingtianshu+"天";
        	        Message mes = getMess(yijingtianshu+"天%"); if (mes != null) info = mes.getContent();
        			url="http://"+ip+"/wiki_Detail.php?state=bb&day="+yijingtianshu;
        	}
        	xinXi.setText(info);
        }

    private Message getMess(String title){
        DbUtils db = DbUtils.create(activity, sdCardRoot+"/",
                "mabao2.db");
        Message mes = null;
        try {
            mes = db.findFirst(Selector.from(Message.class)
                            .where("title","like",title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mes;
    }
    
    @OnClick(R.id.xuanZe)
    public void xuanZe(View v){
        Intent intent = new Intent(activity,ShowXiangXiActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("show_title",show_title);
        startActivity(intent);
    }
	
	@OnClick(R.id.to_video)
    public void toVideo(View v){
		Intent intent = new Intent(activity,Video_ListActivity.class);
		startActivity(intent);
    }
	@OnClick(R.id.to_shiyong)
    public void to_shiyong(View v){
		Intent intent = new Intent(activity,ShiYong_listActivity.class);
		startActivity(intent);
    }
	
	@OnClick(R.id.to_topic)
    public void toQuan(View v){
            startActivity(new Intent(activity,VoiceActivity.class));
    }
    @OnClick(R.id.bt_calculate)
    public void toCal(View v){
    	startActivity(new Intent(activity,AskActivity.class));
    	
    }
    @OnClick(R.id.to_yueDu)
    public void toYueDu(View v){
    	Intent intent = new Intent(activity,YueDu_ListActivity.class);
		startActivity(intent);
    }
    @OnClick(R.id.message)
    public void toMessage(View v){
        if(TextUtils.isEmpty(uid)){
            isLogin();
        }else{
            startActivity(new Intent(activity,Main_MessageActivity.class));
        }
    }
    @OnClick(R.id.sign)
    public void toSign(View v) {
        if(TextUtils.isEmpty(uid)){
            isLogin();
        }else{
            if( !"已签到".equals(tvSign.getText())){
                    Date date = new Date();
                    String url = "http://"+ip+"/MaBao/member/sign.shtml?uid="+uid +"&a="+date.getTime();
                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            tvSign.setText("已签到");
                            Date date = new Date();
                            long lastSignTime = date.getTime()/1000;
                            Utils.SharedPut(activity, "lastSign", lastSignTime+"");
                            handleData(responseInfo.result);
                        }
                        private void handleData(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String msg=json.getString("msg");
                                if("alreadySigned".equals(msg)){
                                    Toast.makeText(activity, "您今天已签过到", Toast.LENGTH_SHORT).show();
                                }else{
                                    String days = json.getString("days");
                                    String bonus = json.getString("bonus");
                                    Toast.makeText(activity, "已连续签到"+days+"天，积分+"+bonus,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(activity, "签到失败,稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }
    }

    private void exitBy2Click() {
           Timer tExit = null;
           if (isExit == false ) {
               isExit = true; 
               Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
               tExit = new Timer();
               tExit.schedule(new TimerTask() {
                   @Override
                   public void run() {
                       isExit = false;
                   }
               }, 2000); 

          } else {
              Intent i= new Intent();
              i.setAction(Intent.ACTION_MAIN);
              i.addCategory(Intent.CATEGORY_HOME);
              startActivity(i); 
          }
   }
    
    @OnClick(R.id.myhead)
    private void toUserInfo(View v){
        startActivity(new Intent(activity, Main_UserInfoActivity.class));
    }
    
    public int getScroll_y() {
		return scroll_y;
	}

	public void setScroll_y(int scroll_y) {
		this.scroll_y = scroll_y;
	}

	@Override
	public void onScroll(int scrollY) {
		if(scrollY>scroll_height-20){
			scroll.smoothScrollTo(0, scroll_height-20);
		}
	}
	
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        uid = Utils.SharedGet(activity, "userId");
	        System.out.println("---"+requestCode);
	        switch (requestCode) {
	        case 30:
	            switch (resultCode) {
	                case -1:
	                    ArrayList<String> selectedPicture = data.getStringArrayListExtra("select_result");
	                    String photo = selectedPicture.get(0);
	                    File f = new File(photo);
	                    if (f.exists()) {
	                        Uri photo_uri = Uri.fromFile(f);
	                        PictureUtils.getInstance().cropPicture(activity, photo_uri);
	                    }
	                    int userId = Integer.parseInt(Utils.SharedGet(activity, "userId"));
	                    break;
	                case 0:
	                    Toast.makeText(activity, "取消更改", Toast.LENGTH_SHORT).show();
	                    break;
	                default:
	                    break;
	            }
	            break;
	    }
	 }
	 
	 public void set_head(){

	        String head_url =Utils.SharedGet(activity, "head_url");
	        if(head_url.equals("")||head_url==null){
	            head_url = "http://"+ip+"/uc_server/avatar.php?uid=-1&size=middle";
	        }
	        bitmapUtils.display(my_head, head_url);
	    }
	 public void isLogin(){
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle("登陆后才能使用这个功能哦~")
                 .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         Intent intent = new Intent(activity,Main_LoginActivity.class);
                         startActivityForResult(intent,0);
                     }
                 })
                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                     }
                 });
         builder.show();
     }
	 
	 @OnClick(R.id.name_age)
	    public void modiName(View v){
	        String status = Utils.SharedGet(activity, "zhuangTai");
	        final String nickName = Utils.SharedGet(activity, "baoBaoNiCheng");
	        final String tempInfo = state_day.getText().toString();
	        if(TextUtils.equals("已有宝宝", status)){
	            final EditText inputName = new EditText(activity);
	            inputName.setText(nickName);
	            inputName.setSelection(nickName.length());
	            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            builder.setTitle("宝宝昵称：").setView(inputName)
	                    .setNegativeButton("取消", null);
	            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    toModiName(inputName.getText().toString());
	                }
	                private void toModiName(String newName) {
	                    int nameLength=0;
	                    try {
	                        nameLength=newName.getBytes("gbk").length;
	                    } catch (UnsupportedEncodingException e) {
	                    }
	                    if(TextUtils.equals(nickName, newName)){
	                    }else if(nameLength<2){
	                        showToast("昵称太短");
	                    }else if(nameLength>10){
	                        showToast("昵称太长");
	                    }else{
	                        showToast("请稍后...");
	                        HttpUtils http = new HttpUtils();
	                        String url = "http://"+ip+"/MaBao/member/changeBBName.shtml";
	                        RequestParams rp = new RequestParams();
	                        rp.addBodyParameter("uid", uid);
	                        rp.addBodyParameter("name", URLEncoder.encode(newName));
	                        final String fName = newName;
	                        http.send(HttpRequest.HttpMethod.POST, url,rp,new RequestCallBack<String>() {
	                            @Override
	                            public void onLoading(long total, long current, boolean isUploading) {
	                                super.onLoading(total, current, isUploading);
	                            }
	                            @Override
	                            public void onSuccess(ResponseInfo<String> responseInfo) {
	                                boolean isSuc = parseJson(responseInfo.result);
	                                if(isSuc){
	                                    String temp = tempInfo.replace(nickName, fName);
	                                    state_day.setText(temp);
	                                    Utils.SharedPut(activity, "baoBaoNiCheng", fName);
	                                    showToast("修改成功");
	                                }else{
	                                    showToast("网络繁忙，稍后再试");
	                                }
	                                
	                            }
	                            private boolean parseJson(String result) {
	                                boolean b=false;
	                                try {
	                                    JSONObject json=new JSONObject(result);
	                                    String msg=json.getString("msg");
	                                    if(TextUtils.equals(msg, "success")){
	                                        b=true;
	                                    }
	                                } catch (JSONException e) {
	                                }
	                                return b;
	                            }
	                            @Override
	                            public void onFailure(HttpException error, String msg) {
	                                showToast("网络繁忙，稍后再试");
	                            }
	                        });
	                    }
	                }
	            });
	            builder.show();
	        }
	    }
	 public void showToast(String message) {
	        if (toast == null) {
	            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
	        } else {
	            toast.setDuration(Toast.LENGTH_SHORT);
	            toast.setText(message);
	        }
	        toast.show();
	    }
}
