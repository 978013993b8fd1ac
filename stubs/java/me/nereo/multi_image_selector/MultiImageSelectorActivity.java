// Stand-in for the multi-image-selector library (not served by any registry): lists the images on external
// storage and returns the chosen absolute paths, with only the members this app calls.
package me.nereo.multi_image_selector;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class MultiImageSelectorActivity extends Activity {
	/**
	 * This stub never reads EXTRA_SHOW_CAMERA, so no camera entry appears, unlike the library,
	 * which offers taking a photo from the picker when it is true.
	 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private final ArrayList<String> files = new ArrayList<String>();
	private ListView list;
	private Button done;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		final boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
		// Unlike the library, which queries the MediaStore, this stub walks external storage
		// itself on the main thread, skipping dot-named entries and keeping only .jpg, .jpeg and
		// .png files.
		scan(Environment.getExternalStorageDirectory());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		done = new Button(this);
		done.setText("完成");
		list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, files));
		list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!multi) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(files.get(position));
					finishWith(one);
					return;
				}
				if (list.getCheckedItemCount() > max) {
					list.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				}
				done.setText("完成(" + list.getCheckedItemCount() + "/" + max + ")");
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> chosen = new ArrayList<String>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; checked != null && i < files.size(); i++)
					if (checked.get(i))
						chosen.add(files.get(i));
				finishWith(chosen);
			}
		});
		root.addView(done);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void scan(File dir) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			String name = f.getName().toLowerCase();
			if (name.startsWith("."))
				continue;
			if (f.isDirectory())
				scan(f);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				files.add(f.getAbsolutePath());
		}
	}

	private void finishWith(ArrayList<String> paths) {
		if (paths.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, paths);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
