/*
 * Binds a list of QuanziPost entries to a thread screen. Position 0 renders the opening post with
 * its title, HTML content, badges and an optional like button, and every later position renders a
 * reply floor with an optional quoted reply and a reply button. getView picks the layout through
 * getItemViewType and caches child views in a ViewHolder or ViewHolder2 tag, so recycled rows skip
 * findViewById. Both row kinds compute a relative date, an LV label from bonus and a status label
 * from userStatus and userDays. Avatar and username taps open Quanzi_UserInfoActivity through
 * MyOnClickListener, while reply, login and like actions start activities for result on the host
 * Activity or post over HTTP.
 */
package com.mb.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.Quanzi_ReplyActivity;
import com.mb.activity.Quanzi_UserInfoActivity;
import com.mb.bean.QuanziPost;
import com.mb.util.MyImageGetter;
import com.mb.util.MyTagHandler;
import com.mb.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanPost_DetailAdapter extends BaseAdapter {
	/**
	 * ImageGetter that opens the source URL and decodes the stream into a Drawable bounded at its
	 * intrinsic size. Any exception from building the URL or reading it prints the trace and
	 * yields null. openStream blocks, so the network read runs on whatever thread calls
	 * getDrawable.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			drawable.setBounds(0, 0,
					drawable.getIntrinsicWidth() ,
					drawable.getIntrinsicHeight() );
			return drawable;
		}
	};
	/**
	 * Rows held by reference: index 0 is the opening post and every later index is a reply floor.
	 */
	private List<QuanziPost> list;

	private LayoutInflater layoutInflater;
	/**
	 * Kept as an Activity rather than a plain Context because reply and login both need
	 * startActivityForResult.
	 */
	private Activity context;
	/**
	 * Rewritten at the start of each getView call and only read within that same call.
	 */
	private int currentType;
	DisplayImageOptions options;
	BitmapUtils bitmapUtils;
	/**
	 * Re-read from shared preferences on every getView, so a login between renders is picked up.
	 * The reply listener reads this field at click time, not a copy.
	 */
	private String uid;
	/**
	 * One Toast is reused, so a new message replaces the visible text instead of queuing another
	 * toast.
	 */
	Toast mToast;
	public QuanPost_DetailAdapter(Activity context, List<QuanziPost> list, DisplayImageOptions options) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.options = options;
		this.bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Sets a StrictMode policy on the calling thread that logs disk reads, disk writes and network
	 * use. It also sets a process-wide VM policy that logs leaked SQLite objects and then kills
	 * the process. The adapter itself never calls this method.
	 */
	public static void struct() {  
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
                                   .detectDiskReads()  
                                   .detectDiskWrites()  
                                   .detectNetwork()   
                                   .penaltyLog()   
                                   .build());   
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()   
                               .detectLeakedSqlLiteObjects()   
                               .penaltyLog()   
                               .penaltyDeath()   
                               .build());   
    } 

	public int getCount() {
		// A null list gives zero rows; getItem and getView do not check for null.
		return list != null ? this.list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types let ListView recycle each layout only into rows of the same kind, which is
	 * why getViewTypeCount returns 2.
	 */
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The stored user id is read here; an empty value later routes reply taps to the login
		// dialog.
		uid= Utils.SharedGet(context,"userId");
		final QuanziPost entity = list.get(position);
		// Used only for posts older than three days, which show a yyyy-MM-dd date instead of a
		// relative time.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentType=getItemViewType(position);
		// Type 1 is a reply floor using quan_postsdetail_list; the else branch builds the opening
		// post.
		if (currentType == 1) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.quan_postsdetail_list, parent, false);
				holder = new ViewHolder();
				holder.title_tv = (TextView) convertView.findViewById(R.id.id_ll_title_tv);
				holder.position = (TextView) convertView.findViewById(R.id.id_position);
				holder.img = (ImageView) convertView.findViewById(R.id.id_im);
				holder.tvToReply =(TextView) convertView.findViewById(R.id.tv_replyname);
				holder.tvToReplyCont =(TextView) convertView.findViewById(R.id.tv_reply);
				holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
				holder.rlToReply =(RelativeLayout) convertView.findViewById(R.id.rl_toreply);
				holder.tvToReplyPos =(TextView) convertView.findViewById(R.id.tv_replypos);
				holder.username_tv = (TextView) convertView.findViewById(R.id.id_ll_title_username);
				holder.date_tv = (TextView) convertView.findViewById(R.id.id_ll_title_date);
				holder.reply=(TextView) convertView.findViewById(R.id.id_ll_title_reply);
				holder.tvRegion = (TextView) convertView.findViewById(R.id.tv_region);
				holder.tvStatus =(TextView) convertView.findViewById(R.id.tv_status);
				holder.tvLV = (TextView) convertView.findViewById(R.id.id_tvLV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title_tv.setText(entity.getContent());
			ArrayList<String> pics = entity.getPics();
			// getPics must not return null. Each bind installs a fresh grid adapter over this
			// row's picture list.
			if (pics.size() > 0) {
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview.setAdapter(new mRecordGridAdapter(pics, context,options));

			} else {
				holder.gridview.setVisibility(View.GONE);
			}	
			// An empty or null region falls back to a fixed city text.
			if(TextUtils.isEmpty(entity.getRegion())){
				holder.tvRegion.setText("济南市");
			} else{
				holder.tvRegion.setText(entity.getRegion());
			}
			// Bonus must be a decimal integer string; anything else throws NumberFormatException
			// out of getView.
			int bonus = Integer.parseInt(entity.getBonus()); 
			holder.tvLV.setText("LV" + Utils.getLV(bonus));
			// An empty status, 0 or any unlisted code shows the first label. Code 1 shows a
			// pregnancy week and day count, and code 2 shows the baby's age.
			if(TextUtils.isEmpty(entity.getUserStatus())){
				holder.tvStatus.setText("备孕");
			} else{
				switch(Integer.parseInt(entity.getUserStatus())){
				case 0:
					holder.tvStatus.setText("备孕");
					break;
			    case 1:
			    	// 365 is added to the helper's value before it is split into weeks and days.
			    	// For example, a helper result of -300 gives 65, which shows as 9 weeks 2
			    	// days. A multiple of 7 such as 70 is overwritten as 10 weeks only, and values
			    	// below 7 show as plain days.
			    	int shiyuelings = Utils.getShiNianLing(entity.getUserDays());
			    	shiyuelings+=365;
					if(shiyuelings<7){
				    	holder.tvStatus.setText("孕"+shiyuelings+"天");
					} else{
				    	holder.tvStatus.setText("孕"+shiyuelings/7+"周"+shiyuelings%7+"天");
						if(shiyuelings%7==0){
					    	holder.tvStatus.setText("孕"+shiyuelings/7+"周");
						}
					}

			    	break;
			    case 2:
			    	// Ages under 31 days show as days. Under 365 they show as 30-day months, so
			    	// 100 shows as 3. Otherwise they show as whole years, so 800 shows as 2.
			    	int nianling = 0;
			    	nianling = Utils.getShiNianLing(entity.getUserDays());
			    	if(nianling<31){
			    		holder.tvStatus.setText("宝宝"+nianling+"天");
			    	} else if(nianling<365){
			    		holder.tvStatus.setText("宝宝"+nianling/30+"个月");
			    	} else{
			    		holder.tvStatus.setText("宝宝"+nianling/365+"岁");
			    	}
			    	break;
		    	default:
					holder.tvStatus.setText("备孕");
					break;
				}
			}
			// A nonzero rpUid means this floor quotes another floor. The quote block must be
			// hidden explicitly in the else branch, or a recycled view would keep showing the
			// previous row's quote.
			if(entity.getRpUid()!=0){
				holder.rlToReply.setVisibility(View.VISIBLE);
				holder.tvToReply.setText(entity.getrUsername());
				holder.tvToReplyPos.setText(String.valueOf(entity.getRpPosition())+"楼");
				holder.tvToReplyCont.setText(entity.getRpContent());
			}  else{
				holder.rlToReply.setVisibility(View.GONE);
			}
			/**
			 * 点击回复
			 */
			final String pid= String.valueOf(entity.getrPid());
			// Captured as finals so the click listener below sends this row's values even after
			// the view is rebound to another row.
			final String toPid = String.valueOf(entity.getId());
			final String username=entity.getUserName();
			final String qid=entity.getQid();
			// A new listener is set on every bind, replacing the one left by the recycled row.
			holder.reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(TextUtils.isEmpty(uid)){
						isLogin();
					} else{
						Intent intent = new Intent(context, Quanzi_ReplyActivity.class);
						intent.putExtra("pid",pid);
						intent.putExtra("uid",uid);
						intent.putExtra("toPid", toPid);
						intent.putExtra("username", username);
						intent.putExtra("qid", qid);
						// Request code 0 is shared with the login dialog, so the host Activity
						// cannot tell the two results apart by code alone.
						context.startActivityForResult(intent, 0);
					}
				}
			});
			holder.position.setText(String.valueOf(entity.getPosition())+"楼");
			holder.username_tv.setText(entity.getUserName());
			Date date = new Date();
			Date now = new Date();
			// createTime is treated as epoch milliseconds here.
			date.setTime(entity.getCreateTime());
			String dateLine = (sdf.format(date));
			long minusTime = now.getTime() - date.getTime();
			// Over three days (259200000 ms) shows the date. Under one minute shows the "just now"
			// text, and under one hour shows minutes, so 150000 ms gives 2. Under one day shows
			// hours, and otherwise whole days, which can only be 1 or 2. A future createTime gives
			// a negative difference and also lands in the first relative case.
			if (minusTime > 259200000) {
				holder.date_tv.setText(dateLine);
			} else if (minusTime < 60000) {
				holder.date_tv.setText("刚刚");
			} else if (minusTime < 3600000) {
				holder.date_tv.setText(minusTime / 1000 / 60 + "分钟前");
			} else if (minusTime < 86400000) {
				holder.date_tv.setText(minusTime / 1000 / 60 / 60 + "小时前");
			} else{
				holder.date_tv.setText(minusTime / 1000 / 60 / 60/24 + "天前");
			}
			bitmapUtils.display(holder.img, entity.getAvatar());
			// Avatar and username each get a new listener carrying this row's uid and name.
			holder.img.setOnClickListener(new MyOnClickListener(entity.getUid(),entity.getUserName()));
			holder.username_tv.setOnClickListener(new MyOnClickListener(entity.getUid(),entity.getUserName()));
		} else {
			ViewHolder2 holder2;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.quan_postsdetail_title, parent, false);
				holder2 = new ViewHolder2();
				holder2.title_tv=(TextView) convertView.findViewById(R.id.id_ll_title_tv);
				holder2.img=(ImageView) convertView.findViewById(R.id.id_im);
				holder2.username_tv = (TextView) convertView.findViewById(R.id.id_ll_title_username);
				holder2.date_tv = (TextView) convertView.findViewById(R.id.id_ll_title_date);
				holder2.tvLV = (TextView) convertView.findViewById(R.id.id_tvLV);
				holder2.title = (TextView) convertView.findViewById(R.id.id_ll_title);
				holder2.gridview = (GridView) convertView.findViewById(R.id.gridview);
				holder2.tvRegion = (TextView) convertView.findViewById(R.id.tv_position);
				holder2.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				holder2.tvViews = (TextView) convertView.findViewById(R.id.click_counts);
				holder2.top_img=(ImageView) convertView.findViewById(R.id.top_img);
				holder2.jing_img=(ImageView) convertView.findViewById(R.id.jing_img);
				holder2.img_img=(ImageView) convertView.findViewById(R.id.img_img);
				holder2.ibLike = (ImageButton) convertView.findViewById(R.id.ib_like);
				holder2.tvCount = (TextView) convertView.findViewById(R.id.tv_likecount);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
				// These values are copied at bind time, so a like sends the uid read when the row
				// was last bound.
				final String uidString = uid;
				final String pidString = String.valueOf(entity.getId());
				final String titleString = entity.getTitle();
				final ImageButton ibLike = holder2.ibLike;
				final TextView tvCount = holder2.tvCount;
				String otherAttr = entity.getOtherAttr();
				// Only an otherAttr of exactly "1" shows the like button and count. Any other
				// value, including null, hides both.
				if("1".equals(otherAttr)){
					holder2.ibLike.setVisibility(View.VISIBLE);
					holder2.tvCount.setText(String.valueOf(entity.getLikecount()));
					holder2.tvCount.setVisibility(View.VISIBLE);
				} else{
					holder2.tvCount.setVisibility(View.GONE);
					holder2.ibLike.setVisibility(View.GONE);
				}
				final long startTime = entity.getStartTime();
				final long endTime = entity.getEndTime();
				// Attached on every bind, even when the button is hidden.
				holder2.ibLike.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						// The current time in seconds is compared with startTime and endTime,
						// inclusive at both ends, so those two values are taken as epoch seconds.
						long curTime = System.currentTimeMillis() / 1000;
						
						// likes are only accepted while the activity is running
						if(curTime >= startTime && curTime <= endTime){
					        HttpUtils http = new HttpUtils();
							// The server host comes from the "IP" property in the network config
							// loaded by Utils.
							String ip = Utils.getNetConfigProperties().getProperty("IP");
							String url = "http://"+ ip + "/MaBao/likerecord/add.shtml";
							RequestParams rParams = new RequestParams();
							rParams.addBodyParameter("uid",uidString);
							rParams.addBodyParameter("pid", pidString);
							try {
								// The title is URL-encoded before being added as a form field. If
								// encoding throws, the catch only logs and the field is left out.
								rParams.addBodyParameter("posttitle", URLEncoder.encode(titleString, "UTF-8"));
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							http.send(HttpRequest.HttpMethod.POST, url, rParams, new RequestCallBack<String>() {

								// A transport failure shows nothing to the user.
								@Override
								public void onFailure(HttpException error, String errorMsg) {
									
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {

									String result = responseInfo.result;
									try {
										// The reply must be JSON with a string "msg". "success"
										// confirms the like, any other msg is shown as is, and
										// unparsable JSON or a missing key shows a network error
										// toast.
										JSONObject jb = new JSONObject(result);
										String msg = (String) jb.get("msg");
										if(TextUtils.equals("success", msg)){

											if(mToast!=null){
												mToast.setText("点赞成功");
												mToast.setDuration(Toast.LENGTH_SHORT);
											}else{
												mToast = Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT);
											}
											mToast.show();
											
											// The count is incremented locally from the TextView's
											// current text, which must still hold the number set
											// at bind time or after an earlier like.
											long likecount = Long.parseLong(tvCount.getText().toString());
											tvCount.setText(String.valueOf(likecount+1));
										} else{
											if(mToast!=null){
												mToast.setText(msg);
												mToast.setDuration(Toast.LENGTH_SHORT);
											}else{
												mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
											}
											mToast.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										if(mToast!=null){
											mToast.setText("网络不给力");
											mToast.setDuration(Toast.LENGTH_SHORT);
										}else{
											mToast = Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT);
										}
										mToast.show();
									}
									
								}
								
							});
						} else{
							if(mToast!=null){
								mToast.setText("当前活动已结束~");
								mToast.setDuration(Toast.LENGTH_SHORT);
							}else{
								mToast = Toast.makeText(context, "当前活动已结束~", Toast.LENGTH_SHORT);
							}
							mToast.show();
						}
					}
				});
			final MyImageGetter mImgGetter = new MyImageGetter(holder2.title_tv);

			final MyTagHandler tagHandler = new MyTagHandler(context);

			// The content is parsed as HTML, with images loaded through MyImageGetter into
			// title_tv and custom tags handled by MyTagHandler.
			Spanned spanned = Html.fromHtml(entity.getContent(), mImgGetter, tagHandler);
			holder2.title_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			// This call replaces the scrolling method set on the line above, so LinkMovementMethod
			// is the one in effect and links in the content respond to taps.
			holder2.title_tv.setMovementMethod(LinkMovementMethod.getInstance());
			holder2.title_tv.setClickable(true);
			holder2.title_tv.setText(spanned);
			ArrayList<String> pics = entity.getPics();
			if (pics.size() > 0) {
				holder2.gridview.setVisibility(View.VISIBLE);
					holder2.gridview.setAdapter(new mRecordGridAdapter(pics, context,options));

			} else {
				holder2.gridview.setVisibility(View.GONE);
			}	
			holder2.username_tv.setText(entity.getUserName());
			holder2.title.setText(entity.getTitle());
			int bonus = Integer.parseInt(entity.getBonus());
			holder2.tvLV.setText("LV" + Utils.getLV(bonus));
			holder2.tvViews.setText(entity.getClick_counts());
			// After trimming, only "1" shows the featured or pinned badge; other values leave the
			// badge's visibility unchanged.
			if (entity.getIf_jiajing().trim().equals("1")) {
				holder2.jing_img.setVisibility(View.VISIBLE);
			} 
			if (entity.getIf_zhiding().trim().equals("1")) {
				holder2.top_img.setVisibility(View.VISIBLE);
			}
			// A pic string longer than 10 characters counts as having an image and shows the image
			// indicator.
			if(entity.getPic().length()>10){
				holder2.img_img.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(entity.getUserStatus())){
				holder2.tvStatus.setText("备孕");
			} else{
				// Same status rules as the reply row, including the +365 offset before the week
				// and day split.
				switch(Integer.parseInt(entity.getUserStatus())){
				case 0:
					holder2.tvStatus.setText("备孕");
					break;
			    case 1:
			    	int shiyuelings = Utils.getShiNianLing(entity.getUserDays());
			    	shiyuelings+=365;
					if(shiyuelings<7){
				    	holder2.tvStatus.setText("孕"+shiyuelings+"天");
					} else{
				    	holder2.tvStatus.setText("孕"+shiyuelings/7+"周"+shiyuelings%7+"天");
						if(shiyuelings%7==0){
					    	holder2.tvStatus.setText("孕"+shiyuelings/7+"周");
						}
					}

			    	break;
			    case 2:
			    	int nianling = 0;
			    	nianling = Utils.getShiNianLing(entity.getUserDays());
			    	if(nianling<31){
			    		holder2.tvStatus.setText("宝宝"+nianling+"天");
			    	} else if(nianling<365){
			    		holder2.tvStatus.setText("宝宝"+nianling/30+"个月");
			    	} else{
			    		holder2.tvStatus.setText("宝宝"+nianling/365+"岁");
			    	}
			    	break;
		    	default:
					holder2.tvStatus.setText("备孕");
					break;
				}
			}
			// An empty region falls back to a fixed city text that differs slightly from the reply
			// row's fallback.
			if(TextUtils.isEmpty(entity.getRegion())){
				holder2.tvRegion.setText("济南");
			} else{
				holder2.tvRegion.setText(entity.getRegion());
			}
			bitmapUtils.display(holder2.img, entity.getAvatar());
			Date date = new Date();
			Date now = new Date();
			date.setTime(entity.getCreateTime());
			String dateLine = (sdf.format(date));
			// Same relative-time thresholds as the reply row: date after three days, then just
			// now, minutes, hours and days.
			long minusTime = now.getTime() - date.getTime();
			if (minusTime > 259200000) {
				holder2.date_tv.setText(dateLine);
			} else if(minusTime<60000){
				holder2.date_tv.setText("刚刚");
			}  else if (minusTime < 3600000) {
				holder2.date_tv.setText(minusTime / 1000 / 60 + "分钟前");
			} else if (minusTime < 86400000) {
				holder2.date_tv.setText(minusTime / 1000 / 60 / 60 + "小时前");
			} else{
				holder2.date_tv.setText(minusTime / 1000 / 60 / 60/24 + "天前");
			}
			holder2.img.setOnClickListener(new MyOnClickListener(entity.getUid(),entity.getUserName()));
			holder2.username_tv.setOnClickListener(new MyOnClickListener(entity.getUid(),entity.getUserName()));
		}
		return convertView;
	}

	/**
	 * Caches the reply row's child views, including the quoted-reply block and the reply button.
	 */
	class ViewHolder {
		ImageView img;
		TextView title_tv;
		GridView gridview;
		TextView username_tv, date_tv, position;
		TextView tvToReply;
		TextView tvToReplyCont;
		TextView tvLV,tvRegion,tvStatus;
		RelativeLayout rlToReply;
		TextView tvToReplyPos;
		TextView reply;
	}
	/**
	 * Caches the opening post's child views; the like callback updates ibLike's row count directly
	 * through tvCount.
	 */
	class ViewHolder2 {
		ImageView img;
		TextView title_tv,title;
		ImageView top_img,jing_img,img_img;
		TextView tvViews;
		GridView gridview;
		TextView username_tv, date_tv;
		TextView tvLV, tvRegion , tvStatus;
		ImageButton ibLike;
		TextView tvCount;
	}
	/**
	 * Opens the user info screen with the uid passed as a decimal string plus the display name.
	 */
	class MyOnClickListener implements View.OnClickListener{
		private long id;
		private String username;
		public MyOnClickListener(long id,String username){
			this.id=id;
			this.username=username;
		}
		@Override
		public void onClick(View view) {
				Intent intent=new Intent(context,Quanzi_UserInfoActivity.class);
				intent.putExtra("id",String.valueOf(id));
				intent.putExtra("username", username);
				context.startActivity(intent);
		}
		
	}

	/**
	 * Prompts for login. The positive button starts Main_LoginActivity for result with request
	 * code 0, and the negative button only dismisses the dialog.
	 */
	public void isLogin(){
		new AlertDialog.Builder(context).setTitle("登陆后才能使用这个功能哦~")
		.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, Main_LoginActivity.class);
				context.startActivityForResult(intent, 0);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}

}
