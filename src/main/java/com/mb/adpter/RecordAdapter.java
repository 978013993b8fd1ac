/*
 * Feeds a list view with Record rows. Each row shows one shared avatar, the record text with a
 * "全文"/"收起" toggle, the creation time, a picture grid, a delete button and a tap that opens an
 * edit screen. getView fills a cached ViewHolder and then calls showContent, which compares
 * getTextViewLength against the static availableTextWidth computed at inflation. Expand state
 * lives in each Record's isShow flag, so it survives view recycling. The context must be an
 * Activity, because the edit tap casts it to one for startActivityForResult.
 */
package com.mb.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.activity.Cal_RecordActivity;
import com.mb.activity.CalendarActivity;
import com.mb.bean.Record;
import com.mb.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAdapter extends BaseAdapter {

	/**
	 * Held by reference as passed in, so a successful delete also removes the entry from the
	 * caller's list.
	 */
	public ArrayList<Record> lists;
	public Context context;
	public SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Pixel threshold, worth two lines, that the text must exceed before the toggle shows. It is
	 * static, so every instance and the static getTextViewLength share it, and getView recomputes
	 * it whenever it inflates a row.
	 */
	private static int availableTextWidth;
	public String head_url;

	DisplayImageOptions options;

	public RecordAdapter(ArrayList<Record> lists, Context context,
			String head_url, DisplayImageOptions options) {
		super();
		this.lists = lists;
		this.context = context;
		this.head_url = head_url;
		this.options = options;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Record getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so ids cannot tell rows apart; the listeners capture the Record
		// itself instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Record entity = lists.get(position);
		ViewHolder viewHolder = null;
		// New rows are inflated once and their views are cached in a ViewHolder set as the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cal_listview_item, null);
			viewHolder.imPhoto = (ImageView) convertView.findViewById(R.id.im_photo);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
			viewHolder.tv_showorhide = (TextView) convertView.findViewById(R.id.tv_showorhide);
			// Screen width minus 147 dp, doubled for two lines. Example: screenWidth 1080 at
			// density 3 gives dip2px 441, so (1080 − 441) × 2 = 1278 px. It must be set before
			// showContent below reads it.
			availableTextWidth=(CalendarActivity.screenWidth-dip2px(context, 147))*2;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		ImageLoader.getInstance().displayImage(head_url, viewHolder.imPhoto,
				options);
		// showContent already sets the text and decides the toggle; the next line sets the same
		// text again.
		showContent(viewHolder, entity.getContent(), position);
		viewHolder.tvContent.setText(entity.getContent());
		// createTime holds whole seconds as a string; "1500000000" becomes 1500000000000 ms.
		// Non-numeric text makes Long.valueOf throw NumberFormatException.
		long time = Long.valueOf(entity.getCreateTime()) * 1000l;
		Date date = new Date(time);
		String srtDate = sdf.format(date);
		viewHolder.tvDate.setText(srtDate);
		final ArrayList<String> ui=entity.getPic();
		Log.e(entity.getContent(), ui.size()+"");
		// Only the first picture entry decides the grid. A null or "" entry hides it; anything
		// else shows it with a new grid adapter on each bind.
		if(!TextUtils.isEmpty(ui.get(0))){
			viewHolder.gridview.setVisibility(View.VISIBLE);
			viewHolder.gridview.setAdapter(new mRecordGridAdapter(
					ui, context, options));
		}else{
			viewHolder.gridview.setVisibility(View.GONE);
		}
		
		// The delete callback removes this row, and only after the server answers with
		// statusCode "200".
		final String id= entity.getId()+"";
		final String fContent= entity.getContent();
		final String mPics= entity.getStrPics();
		
		// The listener is replaced on every bind, so a recycled row always deletes the record it
		// currently shows.
		viewHolder.btnDel.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context)
						.setTitle("确认删除吗？")
						.setPositiveButton("确定",new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										HttpUtils http = new HttpUtils(); 
										// The host comes from the IP property of the network
										// config, and the id travels in the query string even
										// though the method is POST.
										String url= "http://"+Utils.getNetConfigProperties().getProperty("IP")+"/MaBao/record/delRecord.shtml?id=" +id;
										// The request runs asynchronously; onFailure does nothing,
										// so on a network error the row stays.
										http.send(HttpRequest.HttpMethod.POST,
										    url, new RequestCallBack<String>() {
										        @Override
										        public void onSuccess(ResponseInfo<String> responseInfo) {
										        	parseJson(responseInfo.result);
										        }
										        @Override
										        public void onFailure(HttpException error, String msg) {
										        	
										        }
										        // Only a statusCode exactly equal to "200" removes
										        // the row. The Record is removed as an object, not
										        // by index, so positions that shifted during the
										        // request do not matter. A body that is not JSON or
										        // lacks statusCode throws JSONException and shows a
										        // short toast.
										        private void parseJson(String result) {
													try {
														JSONObject jsonObject = new JSONObject(result);
														String statusCode=jsonObject.getString("statusCode");
														if(TextUtils.equals("200",statusCode)){
															lists.remove(entity);
															notifyDataSetChanged();
														}
													} catch (JSONException e) {
														e.printStackTrace();
														Toast.makeText(context, "网络不给力",
																Toast.LENGTH_SHORT).show();
													}
												}
										    });
										
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									}
								}).show();
					}
		});
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit screen gets the text, the picture string, the id and "ismodi" = "yes";
				// its result returns to the hosting Activity with request code 0.
				Intent intent_edit = new Intent(context, Cal_RecordActivity.class);
				intent_edit.putExtra("content", fContent);
				intent_edit.putExtra("mPics", mPics);
				intent_edit.putExtra("rid", id);
				intent_edit.putExtra("ismodi", "yes");
				((Activity) context).startActivityForResult(intent_edit, 0);
			}
		});
		return convertView;
	}

	private void showContent(final ViewHolder hv,String content,final int position) {
				hv.tvContent.setText(content);
				// Example: with availableTextWidth 1278, text measuring 1500 px shows the toggle
				// and 900 px hides it. Text of more than two lines always shows it, through
				// getTextViewLength.
				if (availableTextWidth<getTextViewLength(hv.tvContent, content)){
					hv.tv_showorhide.setVisibility(View.VISIBLE);
					if (!getItem(position).isShow) {
						hv.tv_showorhide.setText("全文");
						hv.tvContent.setEllipsize(TextUtils.TruncateAt.END);
						hv.tvContent.setMaxLines(2);
					} else {
						// 1024 lines serves as an effectively unlimited height when expanded.
						hv.tvContent.setMaxLines(1024);
						hv.tv_showorhide.setText("收起");
					}
					// The click reads the current label to pick the direction, then writes the new
					// state to the Record so that a rebind restores it.
					hv.tv_showorhide.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (((TextView) view).getText().equals("全文")) {
											hv.tvContent.setMaxLines(1024);
											((TextView) view).setText("收起");
											getItem(position).isShow = true;
										} else {
											((TextView) view).setText("全文");
											hv.tvContent.setMaxLines(2);
											getItem(position).isShow = false;
										}
									}
							});
		
				}else{
				hv.tv_showorhide.setVisibility(View.GONE);
				}
	}
	public class ViewHolder {
		ImageView imPhoto;
		TextView tvContent;
		Button btnModi;
		Button btnDel;
		GridView gridview;
		TextView tvDate;
		TextView tv_showorhide;
	}
	
	/**
	 * Splits the TextView's current text, which showContent has just set to the same string, on
	 * newlines. More than two lines returns availableTextWidth + 1, forcing the toggle; otherwise
	 * it returns the single-line pixel width of text, e.g. "a\nb\nc" gives the forced value.
	 */
	public static int getTextViewLength(TextView textView, String text) {
		String rowStr [] = textView.getText().toString().split("\n");
		int rowLine = 0;
		if(rowStr!=null){
			rowLine = rowStr.length;
		}
		TextPaint paint = textView.getPaint();
		int textLength = (int) paint.measureText(text);
		if(rowLine>2){
			textLength = availableTextWidth+1;
		}
		return textLength;
	}
	
	 /**
	  * Multiplies by density and adds 0.5 to round to nearest: 147 dp at density 2.75 is 404.25 +
	  * 0.5, truncated to 404.
	  */
	 public static int dip2px(Context context, float dpValue) {
         final float scale = context.getResources().getDisplayMetrics().density;
         return (int) (dpValue * scale + 0.5f);
	 }
	 
	 /**
	  * Inverse of dip2px with the same rounding: 441 px at density 3 gives 147.
	  */
	 public static int px2dip(Context context, float pxValue) { 
	     final float scale = context.getResources().getDisplayMetrics().density; 
	        return (int) (pxValue / scale + 0.5f); 
	 }
}
