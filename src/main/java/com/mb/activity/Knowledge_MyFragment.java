/*
 * Loads the child categories of one upid from category.shtml on the configured host and shows them
 * in a grid. Each instance owns two lists, each paired with its own adapter and GridView. getTitle
 * sends the request, and on success getCats refills the list chosen by upid before the matching
 * adapter is notified. upid travels in the fragment arguments, so a fragment rebuilt through the
 * no-argument constructor still finds it in onCreateView.
 */
package com.mb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.adpter.KnowLedge_CategroyAdapter;
import com.mb.bean.Category;
import com.mb.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the categories of its upid in one of two grids. The "91" response fills the first grid,
 * and any other upid fills the second.
 */
public class Knowledge_MyFragment extends Fragment {

	public Context context;

	public String ip;

	public String upid;

	public KnowLedge_CategroyAdapter mAdapter;
	
	public KnowLedge_CategroyAdapter mAdapter2;

	public GridView mGridView;

	public GridView mGridView2;

	ArrayList<Category> cats = new ArrayList<Category>();
	ArrayList<Category> cats2 = new ArrayList<Category>();

	/**
	 * Besides the fields, upid is saved in the arguments, because onCreateView reads it from there
	 * and overwrites the field.
	 */
	public Knowledge_MyFragment(Context context, String upid) {

		this.context = context;
		this.upid = upid;
		Bundle args = new Bundle();
		args.putString("upid", upid);
		setArguments(args);
	}

	public Knowledge_MyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.knowledge_category, container, false);
		// Replaces the constructor's context with the hosting activity, which is also set when the
		// fragment was recreated.
		context = getActivity();
		upid = getArguments().getString("upid");

		mGridView = (GridView) view.findViewById(R.id.GridView1);
		mGridView2 = (GridView) view.findViewById(R.id.GridView2);
		 // Each adapter wraps one of the two lists; getCats mutates these same instances, so they
		 // must not be reassigned.
		 mAdapter = new KnowLedge_CategroyAdapter(context, cats);
		 mAdapter2 = new KnowLedge_CategroyAdapter(context, cats2);
		 
		 mGridView2.setAdapter(mAdapter2);
		 mGridView.setAdapter(mAdapter);

		ip = Utils.getNetConfigProperties().getProperty("IP");

		// Only this page's categories are loaded.
		getTitle(upid);
		
		return view;
	}

	/**
	 * upid is final so the callback can use it to choose which adapter to notify.
	 */
	public void getTitle(final String upid) {

		String url = "http://" + ip + "/MaBao/article/category.shtml?upid=" + upid;

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, url,

		new RequestCallBack<String>() {

			public void onLoading(long total, long current,boolean isUploading) {

			}

	        // 响应成功就是请求数据
			public void onSuccess(ResponseInfo<String> responseInfo) {
                
				getCats(responseInfo.result,upid);
				// Picks the adapter whose list getCats just refilled for this upid.
				if(upid.equals("91")){
					mAdapter.notifyDataSetChanged();
				}else{
					
					mAdapter2.notifyDataSetChanged();
				}
			}

			public void onStart() {

			}

			public void onFailure(HttpException error, String msg) {

				// On failure the grids keep whatever data they already showed.
				Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
			}

		});

	}

	public void getCats(String catsJson, String upid) {
		
		if("91".equals(upid)){
			
			// Only the list for this upid is cleared, so a reload replaces its rows rather than
			// duplicating them.
			cats.clear();
		}else{
			
			cats2.clear();
		}
		try {
			JSONArray ary = new JSONArray(catsJson);

			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);

				Category entity = new Category();

				// A missing "catid" or "catname" throws JSONException, so the list keeps only the
				// entries parsed before it.
				entity.setCatid(bean.getLong("catid"));
				entity.setCatname(bean.getString("catname"));
				if(("91").equals(upid)){
				cats.add(entity);
				}else{
					
					cats2.add(entity);
				}
				
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}

}
