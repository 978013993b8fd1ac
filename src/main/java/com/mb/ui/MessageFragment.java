/*
 * Shows the user's private messages in a pull-to-refresh list. After view injection, init wires
 * the list, adapter and listeners and then starts a refresh. getUserList fetches a JSON array for
 * uid from the configured server, and setData turns each element into a PersonalMsg in mListItems,
 * the list the adapter also holds. Tapping a row opens the detail screen; a long press asks
 * whether to delete that conversation on the server and drops the row if the request succeeds.
 */
package com.mb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_MessageDetailActivity;
import com.mb.adpter.Main_MessageListAdapter;
import com.mb.bean.PersonalMsg;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

    /**
     * Backing list shared with mAdapter; every change here is followed by
     * mAdapter.notifyDataSetChanged so the list view matches it.
     */
    private List<PersonalMsg> mListItems;
    private ListView mListView;
    private Main_MessageListAdapter mAdapter;
    /**
     * Header label format: for example, 14:05 on 7 March gives 03-07 14:05.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    /**
     * uid comes from the saved userId preference and ip from the network config; both are spliced
     * into every request URL.
     */
    private String uid,ip;
    /**
     * True for a pull-down refresh, which replaces the list, and false for pull-up, which appends;
     * getUserList's success callback reads it.
     */
    private boolean mIsStart;
    private Activity activity;
    private android.content.Context context;

    public MessageFragment(android.content.Context context) {
        this.context = context;
    }

    /**
     * Public no-argument constructor the framework uses when it re-creates the fragment; context
     * then stays null.
     */
    public MessageFragment() {
    }

    @ViewInject(R.id.postslist)
    private PullToRefreshListView mPullListView;
    @ViewInject(R.id.comm_title)
    private TextView tvTitle;
    @ViewInject(R.id.ll_title)
    private LinearLayout title;
    @ViewInject(R.id.none_text)
    private TextView tvNoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quan_posts, container, false);
        ip=Utils.getNetConfigProperties().getProperty("IP");
        // Injection must run before init, which uses the @ViewInject fields right away.
        ViewUtils.inject(this, view);
        init();
        return view;
    }


    /**
     * Reads a colour string such as #FF3366 saved under color; Color.parseColor throws
     * IllegalArgumentException if it is malformed, and activity is set only once init has run.
     */
    public void setcolor() {
        int color2 = Color.parseColor(Utils.SharedGet(activity,"color"));

        title.setBackgroundColor(color2);
    }

    private void init() {
        activity = this.getActivity();
        title.setVisibility(View.GONE);
        ip=Utils.getNetConfigProperties().getProperty("IP");

        uid = Utils.SharedGet(activity, "userId");

        tvTitle.setText("我的私信");
        mListItems = new ArrayList<PersonalMsg>();

        // Loading more by pulling up or by scrolling to the end is turned off, so refreshes come
        // from pulling down.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);

        mListView = mPullListView.getRefreshableView();
        mListView.setHeaderDividersEnabled(false);
        mListView.setDivider(null);
        mListView.setFooterDividersEnabled(false);

        mAdapter = new Main_MessageListAdapter(activity, mListItems);

        mListView.setAdapter(mAdapter);

        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        mIsStart = true;
                        getUserList();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        mIsStart = false;
                        getUserList();
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(activity, Main_MessageDetailActivity.class);
                // The detail screen gets both ids of the conversation plus the sender's name.
                intent.putExtra("toid", mListItems.get(position).getToid());
                intent.putExtra("fromid", mListItems.get(position).getFromid());
                System.out.println(mListItems.get(position).getToid() + "toid" + "," + mListItems.get(position).getFromid() + "fromid");
                intent.putExtra("fromname", mListItems.get(position).getFrom_name());

                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so it is not also handled as a click.
                isDelete(position,mListItems.get(position));
                return true;
            }
        });
        // Runs a refresh from code so that the first load goes through the refresh listener just
        // like a manual pull.
        mPullListView.doPullRefreshing(true, 200);
    }

    /**
     * Asks for confirmation before deleting. On confirm it sends a GET naming the conversation by
     * fromid and toid, and it removes the row at position on any successful response, whatever the
     * body says; the negative button just closes the dialog.
     */
    public void isDelete(final int position, final PersonalMsg msg) {
        new AlertDialog.Builder(activity).setTitle("是否要删除此条记录")
                .setPositiveButton("删除",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url="http://"+ip+"/MaBao/chat/delete_message.shtml?fromid="+msg.getFromid()+
                                "&toid="+msg.getToid();
                        HttpUtils http=new HttpUtils();
                        http.send(HttpRequest.HttpMethod.GET, url,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        mListItems.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        // On failure the row stays and only a toast is shown.
                                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).show();
    }

    @OnClick(R.id.back)
    public void back(View v) {
        // Closes the hosting activity, not just this fragment.
        activity.finish();
    }



    /**
     * Fetches the message list for uid; the callbacks stop the refresh indicator and then replace
     * or extend mListItems depending on mIsStart.
     */
    private void getUserList() {
        Date date=new Date();
        // the timestamp keeps the response from being served from a cache
        String url = "http://" + ip + "/MaBao/chat/get_unread_message.shtml?uid=" + uid+ "&temp="+date.getTime();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Both completion calls are made so that whichever indicator is active,
                        // top or bottom, gets stopped.
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        if (mIsStart) {
                            // Removing the list from itself empties it in place, keeping the same
                            // object the adapter holds.
                            mListItems.removeAll(mListItems);
                        }
                        setData(responseInfo.result);
                        mAdapter.notifyDataSetChanged();
                        // Only a successful load updates the last-updated label.
                        setLastUpdateTime();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Parses the response as a JSON array of message objects and appends one PersonalMsg per
     * element. A JSONException is logged and swallowed, so elements parsed before the bad one stay
     * in the list and the rest are dropped.
     */
    private void setData(String string) {
        try {
            JSONArray ary = new JSONArray(string);
            // Fewer than 15 results is treated as the last page: 9 items turns off further
            // loading, while 15 leaves it on.
            if (ary.length() < 15) {
                mPullListView.setHasMoreData(false);
            }
            // Visibility is reset first so that a non-empty load hides the empty text again; an
            // empty array shows none_text instead of the list.
            mListView.setVisibility(View.VISIBLE);
            tvNoText.setVisibility(View.GONE);
            if(ary.length()==0){
                mListView.setVisibility(View.GONE);
                tvNoText.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < ary.length(); i++) {
                JSONObject bean = ary.getJSONObject(i);
                PersonalMsg entity = new PersonalMsg();
                // getInt and getString throw when a key is missing or has the wrong type, which
                // ends the loop through the catch below.
                entity.setId(bean.getInt("id"));
                entity.setCreate_time(bean.getString("create_time"));
                entity.setFrom_avatar(bean.getString("from_avatar"));
                entity.setFrom_name(bean.getString("from_name"));
                entity.setFromid(bean.getString("fromid"));
                entity.setMessage(bean.getString("message"));
                entity.setState(bean.getInt("state"));
                entity.setToid(bean.getString("toid"));
                entity.setCount(bean.getInt("count"));
                mListItems.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label instead of the epoch date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }
}
