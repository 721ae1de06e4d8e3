/*
 * Pending friend requests: the list comes from request 312 sent in onCreate, and accepting one
 * sends request 313 with that user's index. A single handler checks network, parsing and result
 * for both replies before its switch; then 312 replaces the list and 313 removes the accepted row
 * and broadcasts a local refresh so the friends tab reloads. Opening this screen resets the stored
 * request badge to zero.
 */
package com.elvorio.wsy.haoyou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 新的朋友: 好友申请列表(312), 接受(313)后从列表去掉并通知好友列表刷新.
 */
public class HaoyouShenqingListActivity extends MyBaseActivity2 {

	private ArrayList<JSONObject> arrItems = new ArrayList<JSONObject>();
	private RequestAdapter adapter;
	/**
	 * Set in accept and read by the 313 case to find which row to remove.
	 */
	private long m_lAcceptIdx = 0;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			if (mContext == null) return;
			JSONObject jsContentObj = null;
			// Same decoding as the other screens: 1 stays a network error, a parsed JSON object
			// gives 0, anything else 2.
			if (state != 1) {
				state = 2;
				try {
					jsContentObj = JSON.parseObject(response);
					if (jsContentObj != null) state = 0;
				} catch (Exception e) {}
			}

			// The busy flag is cleared for every reply, before any check, so an error never leaves
			// accept blocked.
			setThread_flag(false);
			if (state == 1) {
				Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
				return;
			}
			if (state == 2) {
				Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
				return;
			}
			String result = jsContentObj.getString("result");
			String message = jsContentObj.getString("msg");
			if (MyUtil.processErrorResult(mContext, result, message)) return;
			// Any result other than "1" only shows the server message, if any, and changes no
			// list.
			if (!"1".equals(result)) {
				if (!MyUtil.isEmpty(message)) shortToast(mContext, message);
				return;
			}

			switch (type) {
				case 312:
					arrItems.clear();
					JSONArray list = jsContentObj.getJSONArray("list");
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							arrItems.add(list.getJSONObject(i));
						}
					}
					adapter.notifyDataSetChanged();
					break;

				case 313:
					for (int i = 0; i < arrItems.size(); i++) {
						// Only the first row with the accepted index is removed; if none matches
						// the list stays as is but the refresh is still broadcast.
						if (arrItems.get(i).getLongValue("userIdx") == m_lAcceptIdx) {
							arrItems.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							new Intent(GlobalConst.BROADCAST_HAOYOU_LIEBIAO_REFRESH));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_haoyou_shenqing);

		// Reset on open, so HaoyouMainActivity shows no badge when it resumes.
		UtilsMe.setXinpengyouBadge(mContext, 0);

		findViewById(R.id.btnBack).setOnClickListener(this);
		ListView lvList = (ListView) findViewById(R.id.lvList);
		lvList.setEmptyView(findViewById(R.id.tvEmpty));
		adapter = new RequestAdapter();
		lvList.setAdapter(adapter);

		// Set without checking, since no request can be pending yet on a new screen.
		setThread_flag(true);
		RequestParams params = new RequestParams();
		params.put("userToken", myglobal.user.getUserToken());
		params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
		new MyHttpConnection().post(mContext, 312, params, handler);
	}

	private void accept(long friendIdx) {
		// One request at a time: a tap while a reply is pending does nothing.
		if (getThread_flag()) return;
		setThread_flag(true);
		m_lAcceptIdx = friendIdx;
		RequestParams params = new RequestParams();
		params.put("userToken", myglobal.user.getUserToken());
		params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
		params.put("friendIdx", "" + friendIdx);
		new MyHttpConnection().post(mContext, 313, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnAccept:
				// The tag holds the request's userIdx, set in getView as a boxed long.
				accept((Long) v.getTag());
				break;
		}
	}

	private class RequestAdapter extends BaseAdapter {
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_shenqing, parent, false);
			}
			JSONObject info = arrItems.get(position);
			((TextView) convertView.findViewById(R.id.tvName)).setText(info.getString("userName"));
			((TextView) convertView.findViewById(R.id.tvPhone)).setText(info.getString("userPhone"));
			View btnAccept = convertView.findViewById(R.id.btnAccept);
			// The tag is set each time a row view is bound, so a recycled view carries the index
			// of the row it now shows.
			btnAccept.setTag(info.getLongValue("userIdx"));
			btnAccept.setOnClickListener(HaoyouShenqingListActivity.this);
			return convertView;
		}
	}
}
