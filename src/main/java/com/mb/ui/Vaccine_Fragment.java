/*
 * Shows a fixed vaccination schedule as a list with one row per vaccine and its due age in months.
 * onCreateView inflates the layout, injects the annotated views, then calls init, which builds the
 * list data and attaches an anonymous adapter. Injection must come first because init uses
 * mPullListView. Each row's due date and done state come from shared storage read through Utils:
 * the baby status, the birth date, and a yes/no flag stored under the vaccine's name. Tapping a
 * row's icon flips that stored flag and recolors the row in place.
 */
package com.mb.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mb.bean.PlanInfo;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Vaccine_Fragment extends Fragment {

	/**
	 * Set by ViewUtils.inject in onCreateView and null until then.
	 */
	@ViewInject(R.id.listview)
	private PullToRefreshListView mPullListView;

	/**
	 * init replaces this with getActivity(), so a value passed to the constructor only lasts until
	 * the view is created.
	 */
	public Context context;

	public ListView mListView;

	public LayoutInflater inflater;

	/**
	 * Schedule rows in display order; init creates a new list and refills it on every
	 * onCreateView.
	 */
	public List<PlanInfo> mListItems;

	/**
	 * Server address from the network config's IP property, set each time the view is created.
	 */
	public String ip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vaccine_main, container, false);
		// Must run before init, which dereferences the injected list view.
		ViewUtils.inject(this, view);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		init();
		return view;
	}

	public Vaccine_Fragment(Context context) {
		this.context = context;
	}

	/**
	 * The framework uses this no-argument constructor when it recreates the fragment; context is
	 * then filled in by init.
	 */
	public Vaccine_Fragment() {
	}

	private void init() {
		context = getActivity();
		inflater = LayoutInflater.from(context);
		mListItems = new ArrayList<PlanInfo>();
		initList();
		// Pull-to-refresh and both load-more modes are off, so the list only ever shows the fixed
		// schedule from initList.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);// 关闭分隔线
		mListView.setDivider(null);// 关闭分隔线
		mListView.setFooterDividersEnabled(false);// 关闭分隔线

		// Anonymous adapter over mListItems; rows are recycled by keeping a ViewHolder in each
		// view's tag.
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;
				final PlanInfo pi = mListItems.get(position);

				// Child views are inflated and looked up only for a new row; a recycled row reuses
				// the holder stored in its tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.vaccine_item, null);
					holder.tvTitle = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.tvBabyAge = (TextView) convertView
							.findViewById(R.id.tv_babyage);
					holder.tvBabyStatus = (TextView) convertView
							.findViewById(R.id.tv_status);
					holder.imIsCheck = (ImageView) convertView
							.findViewById(R.id.im_ischeck);
					convertView.setTag(holder); // 绑定ViewHolder对象
				} else {
					holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
				}

				holder.tvTitle.setText(pi.getName());
				// Timings of 0, 24, 36, 48 and 72 months get fixed labels; any other value is
				// shown as a month count, so a timing of 8 produces the text with 8 before the
				// month suffix.
				switch ((int) pi.getTimming()) {
				case 0:
					holder.tvBabyAge.setText("宝宝生日");
					break;
				case 24:
					holder.tvBabyAge.setText("宝宝2年龄");
					break;
				case 36:
					holder.tvBabyAge.setText("宝宝3年龄");
					break;
				case 48:
					holder.tvBabyAge.setText("宝宝4年龄");
					break;
				case 72:
					holder.tvBabyAge.setText("宝宝6年龄");
					break;
				default:
					holder.tvBabyAge.setText("宝宝" + pi.getTimming() + "月龄");
					break;
				}

				// A due date is computed only when the stored status equals the has-baby value;
				// any other status, including none, shows the fixed not-born text.
				String zhuangTai = Utils.SharedGet(getActivity(), "zhuangTai");

				if ("已有宝宝".equals(zhuangTai)) {
					String babyBirth = Utils.SharedGet(getActivity(),
							"baoBaoShengRi");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.getDefault());
					try {
						Date date = sdf.parse(babyBirth);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						// The due date is the stored birth date moved forward by the timing in
						// calendar months; for example, a timing of 6 adds six months.
						cal.add(Calendar.MONTH, (int) pi.getTimming());

						long curLong = new Date().getTime();
						// A date counts as overdue only if it is more than one day (86,400,000 ms)
						// before now. A due date within the last 24 hours is still shown without
						// the overdue mark.
						if (cal.getTimeInMillis() < curLong - 1000 * 60 * 60
								* 24) {
							holder.tvBabyStatus.setText(sdf.format(cal.getTime()) + "(已超时)");
						} else {
							holder.tvBabyStatus.setText(sdf.format(cal.getTime()));
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					holder.tvBabyStatus.setText("宝宝未出生");
				}

				 // The vaccine name is also the shared-storage key for its done flag, so two rows
				 // with the same name would share one flag.
				 final String finName = pi.getName();

				 String isCheck = Utils.SharedGet(getActivity(), finName);
				 
				 // Bounds are set to the minimum size because setCompoundDrawables draws a
				 // drawable only within the bounds it already has.
				 final Drawable alarm = getResources().getDrawable(R.drawable.alarm);
				 alarm.setBounds(0, 0, alarm.getMinimumWidth(), alarm.getMinimumHeight());
				 final Drawable alarmred = getResources().getDrawable(R.drawable.alarmred);
				 alarmred.setBounds(0, 0, alarmred.getMinimumWidth(), alarmred.getMinimumHeight());
				// Any stored value other than yes, including a missing one, shows the row as not
				// done, in the highlight color with the red icon.
				if ("yes".equals(isCheck)) {
					holder.imIsCheck.setImageResource(R.drawable.isvaccine);
					holder.tvBabyStatus.setTextColor(getResources().getColor(
							R.color.light_gray));
					holder.tvBabyStatus.setCompoundDrawables(alarm, null, null, null);
				} else {
					holder.imIsCheck.setImageResource(R.drawable.novaccine);
					holder.tvBabyStatus.setTextColor(Color.parseColor("#FF4777"));
					holder.tvBabyStatus.setCompoundDrawables(alarmred, null, null, null);
				}
				// Final copies let the click listener update this row's status view.
				final TextView tempView = holder.tvBabyStatus;
				holder.imIsCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The flag is read again when the icon is clicked instead of reusing
						// isCheck, so repeated taps keep alternating between yes and no.
						String check = Utils.SharedGet(getActivity(), finName);
						
						if ("yes".equals(check)) {
							 ((ImageView) v).setImageResource(R.drawable.novaccine);
							 Utils.SharedPut(getActivity(), finName, "no");
							 tempView.setTextColor(Color.parseColor("#FF4777"));
							 tempView.setCompoundDrawables(alarmred, null, null, null);
						} else {
							((ImageView) v).setImageResource(R.drawable.isvaccine);
							 Utils.SharedPut(getActivity(), finName, "yes");
							 tempView.setTextColor(getResources().getColor(R.color.light_gray));
							 tempView.setCompoundDrawables(alarm, null, null, null);
						}
					}
				});

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Every row reports the same id, 0.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return mListItems.get(position);
			}

			@Override
			public int getCount() {
				return mListItems.size();
			}
		});
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvBabyAge;
		TextView tvBabyStatus;
		ImageView imIsCheck;
	}

	/**
	 * Each entry is a name and a due age in months after birth; entries are listed in ascending
	 * month order, which is also their display order.
	 */
	private void initList() {
		mListItems.add(new PlanInfo("乙肝疫苗第一针", 0));
		mListItems.add(new PlanInfo("卡介苗", 0));
		mListItems.add(new PlanInfo("乙肝疫苗第二针", 1));
		mListItems.add(new PlanInfo("脊灰疫苗第一针", 2));
		mListItems.add(new PlanInfo("脊灰疫苗第二针", 3));
		mListItems.add(new PlanInfo("百白破疫苗第一针", 3));
		mListItems.add(new PlanInfo("脊灰疫苗第三针", 4));
		mListItems.add(new PlanInfo("百白破疫苗第二针", 4));
		mListItems.add(new PlanInfo("百白破疫苗第三针", 5));
		mListItems.add(new PlanInfo("乙肝疫苗第三针", 6));
		mListItems.add(new PlanInfo("A群流脑疫苗第一针", 6));
		mListItems.add(new PlanInfo("麻风(麻疹)疫苗★第一针", 8));
		mListItems.add(new PlanInfo("乙脑减毒活疫苗*第一针", 8));
		mListItems.add(new PlanInfo("A群流脑疫苗第二针", 9));
		mListItems.add(new PlanInfo("A群流脑疫苗第三针", 12));
		mListItems.add(new PlanInfo("A群流脑疫苗第四针", 15));
		mListItems.add(new PlanInfo("A群流脑疫苗第五针", 18));
		mListItems.add(new PlanInfo("甲肝减毒活疫苗", 18));
		mListItems.add(new PlanInfo("百白破疫苗", 18));
		mListItems.add(new PlanInfo("麻腮风(麻腮，麻疹)疫苗", 18));
		mListItems.add(new PlanInfo("乙脑减毒活疫苗*第二针", 24));
		mListItems.add(new PlanInfo("A+C群流脑疫苗第一针", 36));
		mListItems.add(new PlanInfo("脊灰疫苗第四针", 48));
		mListItems.add(new PlanInfo("白破疫苗", 72));
		mListItems.add(new PlanInfo("麻风(麻疹)疫苗★第二针", 72));
		mListItems.add(new PlanInfo("A+C群流脑疫苗第二针", 72));
	}
}
