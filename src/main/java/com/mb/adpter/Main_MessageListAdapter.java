/*
 * Binds each PersonalMsg of the caller's list to a reused message_list_item row. The avatar URL is
 * loaded asynchronously through xUtils BitmapUtils; name, text and time are shown as received.
 */
package com.mb.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mb.bean.PersonalMsg;
import com.welbeno.mom.R;

import java.util.List;

/** One conversation a row: the other user's avatar and name, the last message, its time and the unread count. */
public class Main_MessageListAdapter extends AbsListAdapter<PersonalMsg> {
	private BitmapUtils bitmapUtils;

	public Main_MessageListAdapter(Activity activity, List<PersonalMsg> list) {
		super(activity, list);
		// One BitmapUtils serves every row of this adapter, so its cache is shared while the list
		// scrolls.
		bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
		}
		PersonalMsg msg = list.get(position);
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.im_pic), msg.getFrom_avatar());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(msg.getFrom_name());
		((TextView) convertView.findViewById(R.id.tv_msg)).setText(msg.getMessage());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(msg.getCreate_time());
		TextView count = (TextView) convertView.findViewById(R.id.tv_count);
		count.setText(String.valueOf(msg.getCount()));
		// Visibility is set in both branches because rows are recycled; a count of 0 hides a badge
		// left from an earlier row, while 3 shows "3".
		count.setVisibility(msg.getCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
