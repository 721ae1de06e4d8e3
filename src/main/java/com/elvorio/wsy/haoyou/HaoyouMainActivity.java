/*
 * Friends tab: shows a badge with the stored count of pending friend requests and a list of
 * friends fetched with request 311. The list loads in onCreate and again whenever the local
 * refresh broadcast arrives, while the request broadcast and onResume only redraw the badge. The
 * busy flag from the base class blocks a second list request while one is pending, and the handler
 * clears it when the reply comes. Tapping a friend opens the profile screen with that friend's
 * userIdx.
 */
package com.elvorio.wsy.haoyou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.GlobalConst;
import com.elvorio.wsy.MyBaseActivity2;
import com.elvorio.wsy.R;
import com.elvorio.wsy.UtilsMe;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.MyHttpConnection;
import org.selrivo.MyUtil;

/**
 * 好友Tab: "新的朋友"(申请数) 和好友列表(311), 点击好友打开资料.
 */
public class HaoyouMainActivity extends MyBaseActivity2 {

	private ArrayList<JSONObject> arrItems = new ArrayList<JSONObject>();
	private FriendAdapter adapter;
	private TextView tvBadge;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			if (mContext == null) return;
			JSONObject jsContentObj = null;
			// State 1 is kept as a network error; any other state becomes 2 unless the content
			// parses to a JSON object, which sets 0. E.g. state 0 with unparsable text ends as 2
			// and shows the content error toast.
			if (state != 1) {
				state = 2;
				try {
					jsContentObj = JSON.parseObject(response);
					if (jsContentObj != null) state = 0;
				} catch (Exception e) {}
			}

			switch (type) {
				case 311:
					// Cleared before any early exit so a failed request does not block later
					// reloads.
					setThread_flag(false);
					if (state == 1) {
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == 2) {
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
						break;
					}
					String result = jsContentObj.getString("result");
					String message = jsContentObj.getString("msg");
					if (MyUtil.processErrorResult(mContext, result, message)) break;
					if ("1".equals(result)) {
						// Result "1" replaces the whole list; a reply without a list leaves it
						// empty.
						arrItems.clear();
						JSONArray list = jsContentObj.getJSONArray("list");
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								arrItems.add(list.getJSONObject(i));
							}
						}
						adapter.notifyDataSetChanged();
					} else if (!MyUtil.isEmpty(message)) {
						shortToast(mContext, message);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_haoyou_main);

		tvBadge = (TextView) findViewById(R.id.tvBadge);
		findViewById(R.id.rlXinpengyou).setOnClickListener(this);

		ListView lvList = (ListView) findViewById(R.id.lvList);
		lvList.setEmptyView(findViewById(R.id.tvEmpty));
		adapter = new FriendAdapter();
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(mContext, YonghuZhiliaoActivity.class);
				// Passes the friend's userIdx, which the profile screen reads with default 0.
				it.putExtra(GlobalConst.IT_KEY_IDX, arrItems.get(position).getLongValue("userIdx"));
				startActivity(it);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConst.BROADCAST_XINPENGYOU_SHENQING);
		filter.addAction(GlobalConst.BROADCAST_HAOYOU_LIEBIAO_REFRESH);
		// Local broadcasts: a new friend request redraws the badge, a refresh reloads the list;
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceive, filter);

		loadList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every return to this tab, so a count reset by the request list screen shows
		// at once.
		showBadge();
	}

	private void showBadge() {
		int count = UtilsMe.getXinpengyouBadge(mContext);
		// Zero or a negative count hides the badge.
		if (count < 1) {
			tvBadge.setVisibility(View.GONE);
		} else {
			tvBadge.setVisibility(View.VISIBLE);
			tvBadge.setText("" + count);
		}
	}

	private void loadList() {
		// Skips the call while a list request is pending; the flag is cleared in the handler's
		// case 311.
		if (getThread_flag()) return;
		setThread_flag(true);
		RequestParams params = new RequestParams();
		params.put("userToken", myglobal.user.getUserToken());
		params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
		new MyHttpConnection().post(mContext, 311, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlXinpengyou:
				startActivity(new Intent(mContext, HaoyouShenqingListActivity.class));
				break;
		}
	}

	private BroadcastReceiver myReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent it) {
			if (mContext == null) return;
			if (GlobalConst.BROADCAST_XINPENGYOU_SHENQING.equals(it.getAction())) {
				showBadge();
			} else if (GlobalConst.BROADCAST_HAOYOU_LIEBIAO_REFRESH.equals(it.getAction())) {
				loadList();
			}
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceive);
		super.onDestroy();
	}

	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrItems.size();
		}

		@Override
		public Object getItem(int position) {
			return arrItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_haoyou, parent, false);
			}
			JSONObject info = arrItems.get(position);
			// The friend comment, when not empty, is shown instead of the user name.
			String comment = info.getString("friendComment");
			((TextView) convertView.findViewById(R.id.tvName)).setText(
					MyUtil.isEmpty(comment) ? info.getString("userName") : comment);
			((TextView) convertView.findViewById(R.id.tvPhone)).setText(info.getString("userPhone"));
			// The default icon is set first, then the loader replaces it with the picture at the
			// URL built from userIdx.
			showImageByLoader(UtilsMe.getUserImg(info.getLongValue("userIdx"), false),
					(ImageView) convertView.findViewById(R.id.ivPhoto), optionsIcon, R.drawable.default_icon);
			return convertView;
		}
	}
}
