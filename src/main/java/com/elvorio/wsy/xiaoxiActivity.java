/*
 * Lists the current user's conversations read from the local database. The list is rebuilt in
 * onResume and again whenever the RedrawMessageCount broadcast arrives, each time by refilling
 * arrItems and notifying the adapter. The adapter only reads arrItems. Tapping a row opens
 * chattingActivity with that NewsItem as the "sel_item" parcel.
 */
package com.elvorio.wsy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvorio.wsy.items.NewsItem;

import java.util.ArrayList;

import org.selrivo.MyUtil;
import org.selrivo.db.DBUtil;

/**
 * 消息Tab: 本地保存的会话列表和未读数, 点击进入聊天.
 */
public class xiaoxiActivity extends MyBaseActivity2 {

	private ArrayList<NewsItem> arrItems = new ArrayList<NewsItem>();
	private NewsAdapter adapter;
	private MyBroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoxi);

		ListView lvList = (ListView) findViewById(R.id.lvList);
		lvList.setEmptyView(findViewById(R.id.tvEmpty));
		adapter = new NewsAdapter();
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(mContext, chattingActivity.class);
				it.putExtra("sel_item", arrItems.get(position));
				startActivity(it);
			}
		});

		IntentFilter filter = new IntentFilter("com.elvorio.wsy.action.RedrawMessageCount");
		myReceiver = new MyBroadcastReceiver();
		// Only broadcasts from senders holding this permission are delivered. The receiver lives
		// from onCreate to onDestroy, so it also redraws while the tab is paused.
		registerReceiver(myReceiver, filter, Manifest.permission.qianchenggou, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		redraw();
	}

	private void redraw() {
		// Clearing and refilling the same list keeps the adapter's reference valid, and a clicked
		// position maps straight into arrItems.
		arrItems.clear();
		arrItems.addAll(DBUtil.getNewsList(mContext, myglobal.user.getUserIdx()));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (myReceiver != null) unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	// 消息内容: 文字以外显示类型
	static String getContentText(Context ctx, int fileType, String content) {
		// Example: fileType 2 shows the scr_yinpin label instead of the text. Any type outside 1
		// to 4 shows content, with null shown as "".
		if (fileType == 1) return ctx.getString(R.string.scr_tupian);
		if (fileType == 2) return ctx.getString(R.string.scr_yinpin);
		if (fileType == 3) return ctx.getString(R.string.scr_shipin);
		if (fileType == 4) return ctx.getString(R.string.scr_weizhi);
		return content == null ? "" : content;
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered this way runs on the main thread, so redraw can touch the
			// adapter directly.
			if (mContext == null) return;
			redraw();
		}
	}

	private class NewsAdapter extends BaseAdapter {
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
			// Rows are recycled, so every field, including the badge visibility, is set on each
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_xiaoxi, parent, false);
			}
			// A non-empty friend remark replaces the name. msgDate is read as seconds and shown as
			// yyyy-MM-dd.
			NewsItem item = arrItems.get(position);
			((TextView) convertView.findViewById(R.id.tvName)).setText(
					MyUtil.isEmpty(item.friendComment) ? item.name : item.friendComment);
			((TextView) convertView.findViewById(R.id.tvContent)).setText(getContentText(mContext, item.fileType, item.content));
			((TextView) convertView.findViewById(R.id.tvDate)).setText(
					MyUtil.isEmpty(item.msgDate) ? "" : MyUtil.getDateYMD(MyUtil.getLongFromString(item.msgDate)));
			TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			if (item.unreadCount > 0) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText("" + item.unreadCount);
			} else {
				tvCount.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
