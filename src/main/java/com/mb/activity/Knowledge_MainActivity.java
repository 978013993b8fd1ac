/*
 * Hosts two category pages in a swipeable ViewPager, each a Knowledge_MyFragment for upid "91" or
 * "92", under a two-tab header. onCreate reads the display metrics, and initTabLine sizes the
 * underline bar to half the screen width. initTabLine then calls initView, which builds the
 * fragments, the pager adapter and the page listeners, and initOnclickListener, which wires the
 * tab clicks. While the pager scrolls, the bar's left margin follows the scroll position.
 * Selecting a page highlights its tab label, and tapping a tab scrolls to its page.
 */
package com.mb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.pulltorefresh.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class Knowledge_MainActivity extends FragmentActivity {

	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private List<Fragment> mDatas;

	private TextView home;
	private TextView news;
	private TextView tvTitle;

	private LinearLayout mTabline;
	/**
	 * Half the screen width in pixels: both the bar's width and the distance it moves per page.
	 */
	private int mScreen1_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_activity_main);
		ViewUtils.inject(this);
		
        //获取当前屏幕
		Display display = getWindow().getWindowManager().getDefaultDisplay(); 
		
		//将屏幕参数定义在这个类上面
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		//穿进去就有了值
		display.getMetrics(outMetrics);
		
		
		initTabLine(outMetrics);
	}
	
	private void initTabLine(DisplayMetrics outMetrics) {   //显示的小横条
		//获取线布局
		
		mTabline = (LinearLayout) findViewById(R.id.id_img_tabline);
		
		//底部横线设置
		mScreen1_2 = outMetrics.widthPixels/2;
		
		ViewGroup.LayoutParams lp = mTabline.getLayoutParams();
		// One half, because there are exactly two tabs.
		lp.width = mScreen1_2;
		mTabline.setLayoutParams(lp);
		
	    initView();
	    initOnclickListener();

	    mViewPager.setAdapter(mAdapter);						//	将FragmentAdapter与ViewPager进行了绑定
	}

	private void initView() {
		home = (TextView) findViewById(R.id.id_tv_home);
		news = (TextView) findViewById(R.id.id_tv_tools);
		tvTitle = (TextView) findViewById(R.id.comm_title);
		
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);   //滑动的viewpager
		
		tvTitle.setText("知识库");
		
		mDatas = new ArrayList<Fragment>();
        // The constructor copies upid into the fragment arguments, which onCreateView reads back,
        // so the value survives fragment recreation.
        Knowledge_MyFragment mFrament01 = new Knowledge_MyFragment(Knowledge_MainActivity.this, "91");
        Knowledge_MyFragment mFrament02 = new Knowledge_MyFragment(Knowledge_MainActivity.this, "92");
	
	 //将两个fragment加入到集合之中
        mDatas.add(mFrament01);
        mDatas.add(mFrament02);
        
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			public int getCount()
			{
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				// Each time the pager asks for a page, its position is stored as an int extra
				// "upid" on this activity's intent.
				getIntent().putExtra("upid", position);
				return mDatas.get(position);
			}
			
			  @Override  
			    public Object instantiateItem(ViewGroup container, int position)  
			    {  
			    	
			    Knowledge_MyFragment f = (Knowledge_MyFragment)super.instantiateItem(container, position);  
			  
			        return f;  
			          
			    }
			  
			@Override
			public int getItemPosition(Object object) {
				 
				// Returning POSITION_NONE makes the pager treat every page as changed whenever the
				// adapter reports a data change.
				return POSITION_NONE;
			}
		};
		
		mViewPager.setAdapter(mAdapter);//绑定
        
		//设置viewpager的动画效果
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		
		//实现页面监听，也就是让看到的页面的字体颜色有所改变。
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			/**
			 * position ：当前页面，及你点击滑动的页面； positionOffset:当前页面偏移的百分比； postionOffsetPx:当前页面偏移的像素位置；
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int postionOffsetPx)
			{
				Log.e("TAG", position + ", " + positionOffset + ", "
						+ postionOffsetPx);
				//mScreen1_2  是屏幕的宽度的一半
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline.getLayoutParams();
				
				
				// Margin = (page + fraction) × half width. For example, on a 1080-pixel screen,
				// position 0 at offset 0.5 gives 270, and position 1 at offset 0 gives 540; the
				// cast truncates any fraction.
				lp.leftMargin = (int) ((position + positionOffset) * mScreen1_2);
				
				// 设置一个左边外边距
				mTabline.setLayoutParams(lp);
			}
			  
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}

			//Invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position)
			{
				
				// Both labels are greyed first, then only the selected page's label is
				// highlighted; any position other than 0 or 1 leaves both grey.
				resetTextView();
				
				switch (position)
				{
				
				case 0:
					home.setTextColor(Color.parseColor("#74D8DA"));
					break;
				case 1:
					news.setTextColor(Color.parseColor("#74D8DA"));
					break;
				
				}

			}
		});  // 监听器
	}
	
	private void resetTextView()
	{
		home.setTextColor(Color.parseColor("#ACACAC"));
		news.setTextColor(Color.parseColor("#ACACAC"));

	}

	private void initOnclickListener()
	{
		LinearLayoutListener linearLayoutListener = new LinearLayoutListener();
		
		findViewById(R.id.id_ll_home).setOnClickListener(linearLayoutListener);
		findViewById(R.id.id_ll_tools).setOnClickListener(linearLayoutListener);
		
	}
	
	
	/**
	 * x项布局的监听事件
	 */
	private class LinearLayoutListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.id_ll_home:
				// The second argument true animates the page change instead of jumping.
				mViewPager.setCurrentItem(0, true);
				break;
			case R.id.id_ll_tools:
				mViewPager.setCurrentItem(1, true);
				break;
			
			}

		}
	}
	
	/**
	 * Bound by ViewUtils.inject in onCreate.
	 */
	@OnClick({ R.id.back})
	private void back(View v) {
		finish();
	}

}
