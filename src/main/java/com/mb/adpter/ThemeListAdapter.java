/*
 * Binds each MyTheme to a reused theme_item cell with a background colour, an optional picture and
 * a name.
 */
package com.mb.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mb.bean.MyTheme;
import com.welbeno.mom.R;

import java.util.List;

/** Grid cells of ThemeActivity: a colour swatch with the theme's picture; item 0 is the default theme. */
public class ThemeListAdapter extends AbsListAdapter<MyTheme> {
	private BitmapUtils bitmapUtils;

	public ThemeListAdapter(Context context, List<MyTheme> list) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.theme_item, parent, false);
		}
		MyTheme theme = list.get(position);
		ImageView pic = (ImageView) convertView.findViewById(R.id.theme_pic);
		// A null colour falls back to #74D8DA; any other value must parse as a colour, for example
		// "#FF6684".
		pic.setBackgroundColor(Color.parseColor(theme.getColor_size() == null ? "#74D8DA" : theme.getColor_size()));
		// Clearing first keeps a recycled cell from showing the previous theme's picture when this
		// theme has none.
		pic.setImageDrawable(null);
		if (theme.getPicture() != null) {
			bitmapUtils.display(pic, theme.getPicture());
		}
		((TextView) convertView.findViewById(R.id.theme_name)).setText(position == 0 ? "默认主题" : "主题" + theme.getId());
		return convertView;
	}
}
