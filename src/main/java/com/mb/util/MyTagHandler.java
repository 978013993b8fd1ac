/*
 * Makes images in HTML rendered through Html.fromHtml clickable. When the handler sees an img tag,
 * it reads the image source from the ImageSpan at the end of the output and lays a clickable span
 * over that same character. A click on that span opens ImageShower, with the source passed as the
 * "url" extra.
 */
package com.mb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.mb.my.activity.ImageShower;

import java.util.Locale;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {

	private Activity mContext;

	public MyTagHandler(Activity context) {
		mContext = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
			int length = output.length();
			// The image's placeholder character is expected to be the last character of output, so
			// the span between length - 1 and length carries the source.
			String url = output.getSpans(length - 1, length, ImageSpan.class)[0]
					.getSource();
			output.setSpan(new ClickableImage(mContext, url), length - 1,
					length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private class ClickableImage extends ClickableSpan {
		private Activity context;
		private String url;

		public ClickableImage(Context context, String url) {
			super();
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, ImageShower.class);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
		}
	}
}
