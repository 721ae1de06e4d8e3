/*
 * Chat screen for the conversation passed as the "sel_item" extra. onCreate loads its stored
 * messages from the local database, marks it read and publishes this screen, its item and its
 * handler in MyGlobal so code elsewhere can reach it; onDestroy withdraws them. Incoming messages
 * arrive by broadcast and are appended only when they belong here. A picked video is copied to the
 * temp folder and handed to the main activity's handler; progress and the outcome return to this
 * handler, which saves a successful upload as a local message.
 */
package com.elvorio.wsy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.items.MessageItem;
import com.elvorio.wsy.items.NewsItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.selrivo.MyGlobal;
import org.selrivo.MyUtil;
import org.selrivo.db.DBUtil;

/**
 * 聊天画面 ("sel_item" NewsItem): 本地保存的消息, 新消息广播追加, 视频上传(经 MainActivity 的 handler).
 */
public class chattingActivity extends MyBaseActivity2 {

	/**
	 * Request code for the video picker, checked again in onActivityResult.
	 */
	private static final int REQ_VIDEO = 1;

	private NewsItem item;
	private ArrayList<MessageItem> arrItems = new ArrayList<MessageItem>();
	private MsgAdapter adapter;
	private ListView lvList;
	private View llUpload;
	private TextView tvProgress;
	private MyBroadcastReceiver myReceiver;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			// Drops messages that arrive after onDestroy has set mContext to null.
			if (mContext == null) return;

			switch (type) {
				// 群已解散或被移出
				case 502:
					finish();
					break;

				// 上传进度
				case 601:
					llUpload.setVisibility(View.VISIBLE);
					tvProgress.setText(getString(R.string.scr_shangchuan_zhong, state));
					break;

				// 上传结果
				case 14:
					llUpload.setVisibility(View.GONE);
					JSONObject jsContentObj = null;
					// Only state 0 is parsed; any other state, or text that fails to parse, leaves
					// jsContentObj null and shows the failure toast.
					if (state == 0) {
						try {
							jsContentObj = JSON.parseObject(response);
						} catch (Exception e) {}
					}
					if (jsContentObj == null) {
						shortToast(mContext, getString(R.string.scr_msg_shangchuan_shibai));
						break;
					}
					String result = jsContentObj.getString("result");
					String message = jsContentObj.getString("msg");
					// A true return from processErrorResult ends handling; otherwise result "1"
					// turns the returned filePath into a video message.
					if (MyUtil.processErrorResult(mContext, result, message)) break;
					if ("1".equals(result)) {
						addVideoMessage(jsContentObj.getString("filePath"));
					} else {
						shortToast(mContext, getString(R.string.scr_msg_shangchuan_shibai));
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);

		// Everything below depends on the conversation item, so without it the screen closes at
		// once.
		item = getIntent().getParcelableExtra("sel_item");
		if (item == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.tvTitle)).setText(MyUtil.isEmpty(item.friendComment) ? item.name : item.friendComment);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnVideo).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		llUpload = findViewById(R.id.llUpload);
		tvProgress = (TextView) findViewById(R.id.tvProgress);

		lvList = (ListView) findViewById(R.id.lvList);
		// Loads the stored messages for the current user, keyed by group flag, target index and
		// chat type.
		arrItems.addAll(DBUtil.getMessageList(mContext, myglobal.user.getUserIdx(), item.isGroup, item.targetIdx, item.chatType));
		adapter = new MsgAdapter();
		lvList.setAdapter(adapter);
		lvList.setSelection(arrItems.size() - 1);

		// Publishing this screen lets other code find the open chat and post to its handler;
		// onDestroy undoes it.
		myglobal.chatWindow = this;
		myglobal.chat_item = item;
		myglobal.chatHandler = handler;
		MyGlobal.IS_CHATTING_ACTIVITY_OPEN = true;

		// 标为已读
		DBUtil.updateNewsItem(mContext, myglobal.user.getUserIdx(), item.isGroup, item.targetIdx, item.chatType, false);
		// Broadcast after the unread flag is cleared in the database, so receivers that re-read it
		// see the new state.
		sendBroadcast(new Intent("com.elvorio.wsy.action.RedrawMessageCount"));

		myReceiver = new MyBroadcastReceiver();
		// Registered with a permission, so only senders holding that permission can deliver to
		// this receiver.
		registerReceiver(myReceiver, new IntentFilter("com.elvorio.wsy.action.NewChatMessage"),
				Manifest.permission.qianchenggou, null);
	}

	@Override
	protected void onDestroy() {
		// Guarded because onCreate may finish early, before the receiver exists.
		if (myReceiver != null) unregisterReceiver(myReceiver);
		// Clears the globals only if they still point to this screen, so a newer chat screen that
		// replaced them keeps its registration.
		if (myglobal.chatWindow == this) {
			myglobal.chatWindow = null;
			myglobal.chat_item = null;
			myglobal.chatHandler = null;
			MyGlobal.IS_CHATTING_ACTIVITY_OPEN = false;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnVideo:
				Intent it = new Intent(Intent.ACTION_GET_CONTENT);
				it.setType("video/*");
				startActivityForResult(it, REQ_VIDEO);
				break;
			case R.id.btnCancel:
				llUpload.setVisibility(View.GONE);
				if (myglobal.mainActivity != null) {
					// Passes type 602 to the main activity's handler, the same handler that
					// received the upload request; without a registered main activity only the
					// panel is hidden.
					MyUtil.gotoHandler(602, 0, "", myglobal.mainActivity.handler);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		if (mContext == null) return;

		Uri uri = data.getData();
		String mime = getContentResolver().getType(uri);
		// The extension comes from the content's MIME type, e.g. video/mp4 gives mp4; an unknown
		// or missing type falls back to mp4, giving a name like video_<millis>.mp4.
		String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
		String filename = "video_" + System.currentTimeMillis() + "." + (MyUtil.isEmpty(ext) ? "mp4" : ext);
		String path = GlobalConst.DIR_TEMP + filename;

		try {
			// Creates the temp folder if needed, then copies the picked content into it in 8 KB
			// chunks.
			new File(GlobalConst.DIR_TEMP).mkdirs();
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			shortToast(mContext, getString(R.string.scr_msg_xuanze_shipin_shibai));
			return;
		}

		// The upload runs through the main activity's handler, so without it nothing can be sent.
		if (myglobal.mainActivity == null) {
			shortToast(mContext, getString(R.string.scr_msg_shangchuan_shibai));
			return;
		}

		Handler h = myglobal.mainActivity.handler;
		Message msg = h.obtainMessage();
		Bundle b = new Bundle();
		// Type 600 carries the copied file's path and name plus the group flag as text, e.g. "1"
		// for a group chat.
		b.putInt("type", 600);
		b.putString("upload_video_path", path);
		b.putString("upload_video_filename", filename);
		b.putString("upload_video_isGroup", "" + item.isGroup);
		msg.setData(b);
		h.sendMessage(msg);

		// Shows the panel at zero right away; later progress reaches this screen's handler as type
		// 601.
		llUpload.setVisibility(View.VISIBLE);
		tvProgress.setText(getString(R.string.scr_shangchuan_zhong, 0));
	}

	// 上传成功的视频保存为本地消息并显示
	private void addVideoMessage(String filePath) {
		MessageItem m = new MessageItem();
		m.msgIdx = -System.currentTimeMillis();	// 本地编号
		m.senderIdx = myglobal.user.getUserIdx();
		m.receiverIdx = item.targetIdx;
		m.isGroup = item.isGroup;
		m.userIdx = myglobal.user.getUserIdx();
		// File type 3 marks a video here; the adapter appends the file name for this type.
		m.fileType = 3;
		m.name = myglobal.user.getUserName();
		m.content = filePath;
		m.extra = "";
		m.msgDate = "" + MyUtil.getNowTimestamp();
		m.chatType = item.chatType;
		m.friendComment = "";
		// Stored before it is shown, so the message is still there when the list is loaded again.
		DBUtil.addMessage(mContext, m);
		appendMessage(m);
	}

	private void appendMessage(MessageItem m) {
		arrItems.add(m);
		adapter.notifyDataSetChanged();
		lvList.setSelection(arrItems.size() - 1);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mContext == null) return;
			MessageItem m = (MessageItem) intent.getSerializableExtra("msgItem");
			// Only messages of the same kind, private or group, are considered.
			if (m == null || m.isGroup != item.isGroup) return;
			// For a group message the conversation is the group index in receiverIdx; for a
			// private one it is the sender, e.g. a private chat with target 42 takes messages
			// whose senderIdx is 42.
			long targetIdx = m.isGroup == 1 ? m.receiverIdx : m.senderIdx;
			if (targetIdx == item.targetIdx) {
				appendMessage(m);
			}
		}
	}

	private class MsgAdapter extends BaseAdapter {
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_chat, parent, false);
			}
			MessageItem m = arrItems.get(position);
			String name;
			// Own messages use the scr_wo string; others use the friend comment when set, else the
			// sender name.
			if (m.senderIdx == myglobal.user.getUserIdx()) name = getString(R.string.scr_wo);
			else name = MyUtil.isEmpty(m.friendComment) ? m.name : m.friendComment;
			String content = xiaoxiActivity.getContentText(mContext, m.fileType, m.content);
			if (m.fileType == 3 && !MyUtil.isEmpty(m.content)) {
				// For a video the file name after the last slash is appended, e.g.
				// /sdcard/tmp/video_1.mp4 gives video_1.mp4; with no slash lastIndexOf is -1 and
				// the whole string is used.
				content = content + " " + m.content.substring(m.content.lastIndexOf('/') + 1);
			}
			((TextView) convertView.findViewById(R.id.tvName)).setText(name);
			((TextView) convertView.findViewById(R.id.tvContent)).setText(content);
			((TextView) convertView.findViewById(R.id.tvDate)).setText(
					MyUtil.isEmpty(m.msgDate) ? "" : MyUtil.getDateYMD(MyUtil.getLongFromString(m.msgDate)));
			return convertView;
		}
	}
}
