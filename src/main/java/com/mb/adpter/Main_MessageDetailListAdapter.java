/*
 * Turns a list of PersonalMsg entries into chat-style rows. A row uses the right-side layout when
 * its sender id matches the userId read through Utils.SharedGet, and the other layout otherwise.
 * Each row shows the creation time, the message text and the sender's avatar, loaded through
 * xUtils BitmapUtils. When a message has a non-empty pid, tapping its text opens
 * Quanzi_ProDetailActivity with that pid and the message as its title. Every getView call inflates
 * a new row instead of reusing convertView, because the layout depends on who sent the message.
 */
package com.mb.adpter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.mb.activity.Quanzi_ProDetailActivity;
import com.mb.bean.PersonalMsg;
import com.mb.util.Utils;

import java.util.List;

public class Main_MessageDetailListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	BitmapUtils bitmapUtils;
	private String uid;
	private List<PersonalMsg> list;

	public Main_MessageDetailListAdapter(Context context,
			List<PersonalMsg> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		// The user id is read again for every row. A null id throws at equals.
		uid=Utils.SharedGet(context, "userId");
		
		final PersonalMsg entity = list.get(position);

		// A recycled row may have come from the other side's layout, so the holder and the view
		// are built again each time.
		ViewHolder holder = new ViewHolder();
		// 自己发送的消息使用右侧布局
		if (uid.equals(list.get(position).getFromid())) {
			convertView = layoutInflater.inflate(
					R.layout.message_detailview_right, null);
			
		}else{
			convertView = layoutInflater.inflate(
					R.layout.message_detailview, null);
		}
		holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
		holder.imPhoto = (ImageView) convertView.findViewById(R.id.im_pic);
		
		convertView.setTag(holder);
		holder.tvDate.setText(entity.getCreate_time());
		final String pid=entity.getPid();
		// TextUtils.isEmpty is true for both null and "", and in either case the text gets no
		// click listener.
		if(TextUtils.isEmpty(pid)){
			holder.tvMsg.setText(entity.getMessage());}
		else{
			// pid and msg are final locals, so the anonymous listener can still read them after
			// getView returns.
			final String msg=entity.getMessage();
			holder.tvMsg.setText(entity.getMessage());
			holder.tvMsg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Quanzi_ProDetailActivity.class);
	    			intent.putExtra("pid", pid);
	    			intent.putExtra("title", msg);
	    			context.startActivity(intent);
				}
			});
		}

		// The avatar shown is always the sender's, on both the left and the right layout.
		bitmapUtils.display(holder.imPhoto, entity.getFrom_avatar());
		return convertView;
	}

	class ViewHolder {
		TextView tvDate;
		TextView tvMsg;
		ImageView imPhoto;
	}
}
