/*
 * Hosts four video category tabs in a ViewPager, each tab a Video_ExpertFragment created with its
 * own category id. Clicking a tab label switches pages, and the page-change listener restyles the
 * labels. setColor first resets all four to gray, smaller text with a white underline, then the
 * selected tab gets the stored theme color and larger text. The theme color is read through
 * Utils.SharedGet under "color" and also paints the header, both at creation and on every resume.
 * The header icon opens Video_SearchActivity and the back view finishes the activity.
 */
package com.mb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Video_ListActivity extends FragmentActivity {
	
	@ViewInject(R.id.vp)
	private ViewPager vp;
	@ViewInject(R.id.comm_publish)
	private ImageView imSearch;
	
	@ViewInject(R.id.tvExpert)
    private TextView tvExpert;
    @ViewInject(R.id.tvStar)
    private TextView tvStar;
    @ViewInject(R.id.tvHuodong)
    private TextView tvHuodong;
    @ViewInject(R.id.tvOther)
    private TextView tvOther;
    @ViewInject(R.id.vExpert)
    private View vExpert;
    @ViewInject(R.id.vStar)
    private View vStar;
    @ViewInject(R.id.vHuodong)
    private View vHuodong;
    @ViewInject(R.id.vOther)
    private View vOther;
    
    @ViewInject(R.id.video_top_title)
    private LinearLayout video_top_title;
    
    private FragmentPagerAdapter mAdapter;
    /**
     * Fragments for pages 0 to 3 in tab order. The adapter serves these same instances.
     */
    private List<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);

		ViewUtils.inject(this);
		
		// initView and initListener both use the injected views, so they must run after
		// ViewUtils.inject.
		initView();
		initListener();
	}
	
	
	

	/**
	 * Maps each tab label to its page index, 0 to 3. The page-change listener then applies the
	 * highlight.
	 */
	@OnClick({ R.id.tvExpert, R.id.tvStar, R.id.tvHuodong, R.id.tvOther })
    public void click(View v) {
        switch (v.getId()) {
        case R.id.tvExpert:
            vp.setCurrentItem(0);
            break;
        case R.id.tvStar:
        	vp.setCurrentItem(1);
            break;
        case R.id.tvHuodong:
        	vp.setCurrentItem(2);
            break;
        case R.id.tvOther:
        	vp.setCurrentItem(3);
            break;

        default:
            break;
        }
    }
	
	/**
	 * Parses the saved theme color on every call. The stored string must be a format
	 * Color.parseColor accepts, such as #RRGGBB, or the call throws IllegalArgumentException.
	 */
	public int getColor() {
        int color = Color.parseColor(Utils.SharedGet(this, "color"));
        return color;
    }
	
	 private void initListener() {
	        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	            @Override
	            public void onPageSelected(int position) {
	                // Resets all tabs first, so only the newly selected tab stays highlighted.
	                setColor();
	                switch (position) {
	                case 0:
	                    tvExpert.setTextColor(getColor());
	                    tvExpert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                    vExpert.setBackgroundColor(getColor());
	                    break;
	                case 1:
	                    tvStar.setTextColor(getColor());
	                    tvStar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                    vStar.setBackgroundColor(getColor());
	                    break;
	                case 2:
	                    tvHuodong.setTextColor(getColor());
	                    tvHuodong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                    vHuodong.setBackgroundColor(getColor());
	                    break;
	                case 3:
	                    tvOther.setTextColor(getColor());
	                    tvOther.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                    vOther.setBackgroundColor(getColor());
	                    break;
	                }
	            }

	            @Override
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	            }

	            @Override
	            public void onPageScrollStateChanged(int state) {
	            }
	        });
	    }
	 /**
	  * Returns every tab to the unselected look: gray 12sp text and a white underline.
	  */
	 protected void setColor() {
	        tvExpert.setTextColor(Color.parseColor("#818181"));
	        tvExpert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        tvStar.setTextColor(Color.parseColor("#818181"));
	        tvStar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        tvHuodong.setTextColor(Color.parseColor("#818181"));
	        tvHuodong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        tvOther.setTextColor(Color.parseColor("#818181"));
	        tvOther.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

	        vExpert.setBackgroundColor(Color.parseColor("#ffffff"));
	        vStar.setBackgroundColor(Color.parseColor("#ffffff"));
	        vHuodong.setBackgroundColor(Color.parseColor("#ffffff"));
	        vOther.setBackgroundColor(Color.parseColor("#ffffff"));
	    }
	

	private void initView() {
		list = new ArrayList<Fragment>();
        // Category ids 1, 3, 4 and 6 go to pages 0, 1, 2 and 3 in that order.
        Video_ExpertFragment mTab01 = new Video_ExpertFragment(this,1);
        Video_ExpertFragment mTab02 = new Video_ExpertFragment(this,3);
        Video_ExpertFragment mTab03 = new Video_ExpertFragment(this,4);
        Video_ExpertFragment mTab04 = new Video_ExpertFragment(this,6);

        list.add(mTab01);
        list.add(mTab02);
        list.add(mTab03);
        list.add(mTab04);
        // getItem returns the prebuilt fragment at the position, and getCount follows the list
        // size, which is 4.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }
        };
        vp.setAdapter(mAdapter);
        
        int color = Color.parseColor(Utils.SharedGet(Video_ListActivity.this,
        		"color"));
        video_top_title.setBackgroundColor(color);
        // Highlights the first tab by hand because page 0 shows from the start and no
        // page-selection event is raised for it.
        tvExpert.setTextColor(getColor());
        tvExpert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        vExpert.setBackgroundColor(getColor());
	}
	@Override
	protected void onResume() {
		// Reapplies the header color each time the activity comes back to the front, so a color
		// saved while it was hidden takes effect. Only the header is updated here, not the
		// selected tab.
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color.parseColor(Utils.SharedGet(Video_ListActivity.this,
				"color"));
		video_top_title.setBackgroundColor(color);
		
	}
	
	@OnClick(R.id.back_mb)
	public void houtui(View v){
		finish();
	}
	/**
	 * The header icon opens the search screen without finishing this one.
	 */
	@OnClick(R.id.comm_publish)
	public void searchVideo(View v){//进入搜索
		Intent intent = new Intent(this,Video_SearchActivity.class);
		startActivity(intent);
	}
	 
	
	

}
