/*
 * Binds a list of ArticleTitle entries to list rows that show a title, a user name, a formatted
 * date and a picture loaded by URL. The constructor stores the list and creates the inflater and
 * the xUtils BitmapUtils. onDateChange swaps in a new list and asks the attached view to redraw.
 * getView reuses recycled rows through a ViewHolder kept as the view's tag, so the findViewById
 * lookups run only when a row is first inflated.
 */
package com.mb.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.mb.bean.ArticleTitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KnowLedge_ListAdapter extends BaseAdapter {
	// 上下文环境
	Context context;
	// 动态数组对象
	ArrayList<ArticleTitle> title_list;
	// 用于加载列表项布局
	LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	// 构造方法
	public KnowLedge_ListAdapter(Context context,
			ArrayList<ArticleTitle> title_list) {
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
		this.title_list = title_list;
		inflater = LayoutInflater.from(context);
	}

	// 当数据源改变是执行此方法
	public void onDateChange(ArrayList<ArticleTitle> data) {
		// The caller's list is kept by reference, so later changes to it appear after the next
		// refresh.
		this.title_list = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = title_list.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		return title_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ArticleTitle entity = title_list.get(position);
		final ViewHolder holder;
		// A new formatter is built for every row, so rows never share formatter state.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.knowledge_listview_titles, null);
			holder.title_tv = (TextView) view.findViewById(R.id.id_ll_title_tv);// 标题
			holder.img_tupian = (ImageView) view
					.findViewById(R.id.id_ll_tilte_iv);// 图片
			holder.username_tv = (TextView) view
					.findViewById(R.id.id_ll_title_username);// 用户名
			holder.date_tv = (TextView) view
					.findViewById(R.id.id_ll_title_date);// 日期
			view.setTag(holder);
		} else {
			// A recycled row already holds its child views in the tag set when it was inflated.
			holder = (ViewHolder) view.getTag();
		}

		holder.title_tv.setText(entity.getTitle());
		holder.username_tv.setText(entity.getUserName());

		// 日期
		Date d = new Date();
		// The dateline is in seconds and Date wants milliseconds, so 1400000000 becomes
		// 1400000000000. The cast to long comes before the multiply, so the product is computed in
		// long arithmetic.
		d.setTime((long) (entity.getDateline()) * 1000);
		String dateLine = sdf.format(d);
		holder.date_tv.setText(dateLine);

		String imgUrl = entity.getPic();
		System.out.println(imgUrl);
		// BitmapUtils loads the picture for this URL into the image view.
		bitmapUtils.display(holder.img_tupian, imgUrl);
		return view;
	}

	class ViewHolder {
		public TextView title_tv;
		public ImageView img_tupian;
		public TextView username_tv;
		public TextView date_tv;
	}

}
