/*
 * Downloads a list of categories from the server whose host comes from the network config, then
 * builds a strip of radio buttons in a horizontal scroll view with a sliding indicator, and a
 * ViewPager with one QuanziFragment page per category. The flow is onCreateView, then getTypes,
 * then (on success) setTabTitle, initView and setListener. Both listeners keep the pager, the
 * checked button and the indicator in step, and write the selected category id to Common.typeid,
 * which the publish button reads. The root view is cached in v so a re-created view reuses it, and
 * onResume reapplies the theme color stored under "color".
 */
package com.welbeno.mom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.QuanziFragment;
import com.mb.activity.Quanzi_PublishByTypeActivity;
import com.mb.activity.Quanzi_SearchActivity;
import com.mb.bean.QuanType;
import com.mb.util.Utils;
import com.mb.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanFragment extends Fragment {

    public static final String ARGUMENTS_NAME = "arg";

    /**分类的个数*/
    private static int count = 0;
    /**
     * Cached root view; once it is non-null, onCreateView skips inflation, the network load and
     * listener setup, and only repositions the indicator.
     */
    View v;
    /**当前Indicator的x轴  以及其宽度*/
    private int currentIndicatorLeft = 0;
    /**
     * A quarter of the screen width, set in initView; it is also each radio button's width, so
     * four tabs fill the visible strip.
     */
    private int indicatorWidth;

    private ImageView iv_nav_indicator;
    private RadioGroup rg_nav_content;
    private SyncHorizontalScrollView mHsv;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    
    private TextView tvTitle ;
	private RelativeLayout rl_nav;
    
    /**
     * Index i matches radio button id i and pager page i; cleared and refilled by setTabTitle.
     */
    public List<QuanType> tabTitle = new ArrayList<QuanType>();
    Activity activity;
    private LayoutInflater mInflater;
    @ViewInject(R.id.comm_publish)
    private ImageView imPublish;
    @ViewInject(R.id.back)
    ImageView imSearch;

    @ViewInject(R.id.ll_title)
    LinearLayout ll_title;
    
    /**
     * Host read from the "IP" network config property; used to build the category request URL.
     */
    private String ip;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // 避免重复加载Fragment
    	if(v==null){
    	activity = getActivity();   		
        v = inflater.inflate(R.layout.quan_main, container, false);
        ip = Utils.getNetConfigProperties().getProperty("IP");
        // Fills the @ViewInject fields and binds the @OnClick methods; findViewById uses imSearch,
        // imPublish and ll_title, so it must run after this.
        ViewUtils.inject(this, v);
        findViewById(v); 
        tvTitle.setText("圈子");
        // Asynchronous: the tabs and pager are only built when the response arrives.
        getTypes();
       
	}             
        else {
        	// Button ids equal their indices, so the checked id doubles as a child index; -1 means
        	// nothing is checked.
        	int checkId=rg_nav_content.getCheckedRadioButtonId();
        	if(checkId>=0){
         	 // A zero-duration animation with fill-after places the indicator under the checked
         	 // button at once.
         	 TranslateAnimation animation = new TranslateAnimation(
                      currentIndicatorLeft, rg_nav_content.getChildAt(checkId).getLeft(), 0f, 0f);
                  
                   animation.setInterpolator(new LinearInterpolator());
                   animation.setDuration(0);
                   animation.setFillAfter(true);
                   animation.setFillEnabled(true);
                   iv_nav_indicator.startAnimation(animation);  
                   rg_nav_content.getCheckedRadioButtonId(); 
                   }
		}
     // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
     // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }		
        System.out.println("init--"+quan_flag);
        return v;
    }
	 private void getTypes() {
			// Expects a JSON array of objects with "id" and "typeName".
			String url = "http://" + ip + "/MaBao/quanzitype/gettype.shtml";
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	// Buttons are built in initView before setListener attaches listeners, so the
			    	// initial check in initNavigationHSV triggers no animation or page change.
			    	setTabTitle(responseInfo.result);
			    	count = tabTitle.size();
			        initView();

			        setListener();
			       }


				@Override
				public void onFailure(HttpException error, String msg) {
					
			// Only a toast is shown; getTypes runs only while v is null, so a cached view never
			// retries.
			Toast.makeText(activity, "网络不给力", Toast.LENGTH_LONG).show();
			    	
				}
			});
		}
	 private void setTabTitle(String result) {
			try {
				// Clearing first keeps a reload from duplicating entries.
				tabTitle.clear();
				JSONArray ary=new JSONArray(result);
				// The first category becomes the default typeid; an empty array throws
				// JSONException here, leaving tabTitle empty.
				Common.typeid=ary.getJSONObject(0).getString("id");
				for (int i = 0; i < ary.length(); i++) {
					JSONObject bean=ary.getJSONObject(i);
					QuanType quanType=new QuanType();
					quanType.setId(bean.getInt("id"));
					quanType.setTypeName(bean.getString("typeName"));
					tabTitle.add(quanType);
				}
			} catch (JSONException e) {
				// On malformed JSON only the stack trace is printed, and any entries parsed before
				// the error stay in tabTitle.
				e.printStackTrace();
			}
	}
	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				// Skips page indices that have no matching button.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > i) {
					Common.typeid=tabTitle.get(i).getId()+"";
					// Resets every button to 14dp gray, then highlights the selected one at 16dp
					// in the theme color.
					for (int j = 0; j < rg_nav_content.getChildCount(); j++) {
						RadioButton radio2=(RadioButton) rg_nav_content.getChildAt(j);
						radio2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
						
						radio2.setTextColor(Color.parseColor("#BABABA"));
						}
					((RadioButton) rg_nav_content.getChildAt(i)).performClick();
					RadioButton rb=(RadioButton) rg_nav_content.getChildAt(i);						
					rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				rb.setTextColor(getColor());
					((RadioButton) rg_nav_content.getChildAt(i)).performClick();
				}
			}
		});		
	                rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// checkedId is used as a child index because ids equal positions; getChildAt
					// returns null when it is out of range.
					if(rg_nav_content.getChildAt(checkedId)!=null) {
						Common.typeid=tabTitle.get(checkedId).getId()+"";
						// Slides from the previous left edge to the new button's left over 100 ms;
						// fill-after holds the indicator at the end, because an animation does not
						// move the view's layout.
						TranslateAnimation animation = new TranslateAnimation(
								currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);
						                               
							 animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
						 	animation.setFillEnabled(true);
						 	iv_nav_indicator.startAnimation(animation);
						 	mViewPager.setCurrentItem(checkedId);
						 	// Saved so the next animation starts from here.
						 	currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
						 	// 少于三个分类时没有第三个按钮
						 	View third = rg_nav_content.getChildAt(2);
						 	// When checkedId > 1, the scroll target is the button's left minus the
						 	// third button's left, which keeps the selection in the third slot.
						 	// For example, at 1080px indicatorWidth is 270; with checkedId 4 that
						 	// is 1080 - 540 = 540. For ids 0 and 1 the target is negative, and
						 	// smoothScrollTo clamps it to 0.
						 	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft():0)-(third!=null?third.getLeft():0), 0);
					}
				}
			});
		}
	    private void initView() {
		 	DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// For example, 1080px wide gives 270px.
			indicatorWidth = dm.widthPixels / 4;
			ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
			cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
			iv_nav_indicator.setLayoutParams(cursor_Params);
			System.out.println("init");
	        mInflater = activity.getLayoutInflater();
	        // Uses the child fragment manager because the pages are nested inside this fragment;
	        // each page receives its QuanType.
	        mAdapter=new FragmentPagerAdapter(getChildFragmentManager()) {
				
				@Override
				public int getCount() {
					return tabTitle.size();
				}
				
				@Override
				public Fragment getItem(int position) {
					Fragment ft=new QuanziFragment(activity,tabTitle.get(position));
					return ft;
				}
			};
		 	// Buttons are created before the adapter is set.
		 	initNavigationHSV();
				                mViewPager.setAdapter(mAdapter);

            }

	/**
	 *初始化HorizontalScrollView
	 */
	private void initNavigationHSV() {
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitle.size(); i++) {
			// Inflated without a parent, so layout params are set explicitly below.
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.quan_radiogroup_item, null);
			// Id equals index; both listeners and onCreateView rely on this.
			rb.setId(i);
			rb.setText(tabTitle.get(i).getTypeName());
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
			if (i == 0) {
				System.out.println("initnav");
				rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				rg_nav_content.check(rb.getId());
				rb.setTextColor(getColor());
			}
		}
		// Marks the buttons as built, so setcolor may recolor the checked one.
		chushihua = 1;
		if(rg_nav_content.getCheckedRadioButtonId()<=0){
		}
	}

	public int getColor() {
		// Color.parseColor throws IllegalArgumentException if the stored string is not a parseable
		// color.
		int color = Color.parseColor(Utils.SharedGet(activity, "color"));
		return color;
	}

	private void findViewById(View v) {
		tvTitle = (TextView) v.findViewById(R.id.comm_title);
		rl_nav = (RelativeLayout) v.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) v.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) v.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) v.findViewById(R.id.iv_nav_indicator);
		iv_nav_indicator.setBackgroundColor(getColor());
		mViewPager = (ViewPager) v.findViewById(R.id.id_viewpager);
		tvTitle = (TextView) v.findViewById(R.id.comm_title);
		rl_nav = (RelativeLayout) v.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) v.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) v.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) v.findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) v.findViewById(R.id.id_viewpager);
		// These two fields come from ViewUtils.inject, not from the lookups above.
		imSearch.setImageResource(R.drawable.search);
		imPublish.setImageResource(R.drawable.p_icon);
		ll_title = (LinearLayout) v.findViewById(R.id.ll_title);
		int color = Color.parseColor(Utils.SharedGet(activity, "color"));
		ll_title.setBackgroundColor(color);
	}
	       /**
	        * 0 until initNavigationHSV has built the buttons.
	        */
	       int chushihua=0;
	/**
	 * Static, so shared by all instances; while it is nonzero, setcolor also recolors the
	 * indicator and checked button, then resets it to 0.
	 */
	public static int quan_flag = 0;
	@Override
	public void onResume() {
		// ll_title exists here because onCreateView runs before onResume.
		setcolor();
		super.onResume();
	}
	public void setcolor() {
		int color = Color.parseColor(Utils.SharedGet(activity, "color"));
		ll_title.setBackgroundColor(color);
		System.out.println("----------------quan"+quan_flag);
		if(quan_flag!=0){
		iv_nav_indicator.setBackgroundColor(color);
		}
		if(chushihua==1&&quan_flag!=0){
			int i=rg_nav_content.getCheckedRadioButtonId();
			// Maps -1 (nothing checked) to the first button.
			i=i<=0?0:i;
			RadioButton radio=(RadioButton) rg_nav_content.getChildAt(i);
			radio.setTextColor(getColor());
			quan_flag=0;
		}
	}
	@OnClick(R.id.back)
	private void toSearch(View v){
		Intent intent = new Intent(activity.getBaseContext(), Quanzi_SearchActivity.class);
		startActivity(intent);
	}
    @OnClick(R.id.comm_publish)
    private void publish(View v){
       // An empty typeid, such as when no categories loaded, makes the button do nothing.
       if (!TextUtils.isEmpty(Common.typeid)) {
           LogUtils.e("typeid:"+Common.typeid);
           // An empty stored userId is treated as not logged in and triggers the login prompt.
           String uid = Utils.SharedGet(getActivity(), "userId");
           if (TextUtils.isEmpty(uid)) {
               isLogin();
           }
           else {
               Intent intent = new Intent(getActivity(),Quanzi_PublishByTypeActivity.class);
               intent.putExtra("typeid", Common.typeid);
               intent.putExtra("uid",uid);
               startActivityForResult(intent, 0);
           }
       }
    }
    /**
     * The positive button opens the login screen for a result; the negative button only dismisses
     * the dialog.
     */
    public void isLogin() {
        new AlertDialog.Builder(getActivity())
                .setTitle("登陆后才能使用这个功能哦~")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),Main_LoginActivity.class);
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
