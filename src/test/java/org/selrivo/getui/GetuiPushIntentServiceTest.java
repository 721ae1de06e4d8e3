/*
 * Drives the app's Getui push service the way the push SDK would. setUp logs in and creates the
 * registered service. Each test then feeds JSON payloads to onReceiveMessageData through push()
 * and checks three results: the database rows DBUtil returns for user 1001, the single posted
 * notification, and the broadcasts the service sends. The four tests cover chat messages, platform
 * messages, group membership with force logout, and material and friend-request pushes. Some
 * results arrive later, so those tests poll with waitFor; the others only drain the main looper
 * with idle() or check right after the push.
 */
package org.selrivo.getui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elvorio.wsy.GlobalConst;
import com.elvorio.wsy.MainActivity;
import com.elvorio.wsy.R;
import com.elvorio.wsy.UtilsMe;
import com.elvorio.wsy.chattingActivity;
import com.elvorio.wsy.items.MessageItem;
import com.elvorio.wsy.items.NewsItem;
import com.elvorio.wsy.items.PlatformMsgItem;
import com.elvorio.wsy.items.PlatformNewsItem;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.selrivo.AppTestBase;
import org.selrivo.MyUtil;
import org.selrivo.db.DBUtil;

public class GetuiPushIntentServiceTest extends AppTestBase {
	/**
	 * Created once per test in setUp; the tests call its SDK callbacks directly instead of going
	 * through the push SDK.
	 */
	private GetuiPushIntentService svc;

	/**
	 * login() comes first. Asserting the registered class means a change in which service the app
	 * registers fails here rather than deep inside a test. create() runs the service's onCreate.
	 */
	@Before
	@SuppressWarnings("unchecked")
	public void setUp() {
		login();
		Class<?> cls = PushManager.getInstance().getPushIntentService();
		assertEquals(GetuiPushIntentService.class, cls);
		svc = Robolectric.buildService((Class<GetuiPushIntentService>) cls).create().get();
	}

	/**
	 * Every push reuses task id "t1" and message id "m1", so the service has only the JSON to tell
	 * messages apart. The payloads use unquoted keys and single quotes, so the service's parser
	 * must accept that lenient form.
	 */
	private void push(String json) {
		svc.onReceiveMessageData(app, new GTTransmitMessage("t1", "m1", json.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Lists only broadcasts sent through the application context, in the order they were sent.
	 * LocalBroadcastManager broadcasts never show up here, which is why
	 * materialsAndFriendRequestPushes registers its own receiver.
	 */
	private List<Intent> sent(String action) {
		List<Intent> l = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) l.add(i);
		return l;
	}

	/**
	 * Fails unless exactly one notification is posted. Every test that calls it again after a
	 * later push therefore also proves that the new notification replaced the old one.
	 */
	private Notification last() {
		List<Notification> l = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, l.size());
		return l.get(0);
	}

	private String note() {
		return String.valueOf(last().extras.get(Notification.EXTRA_TEXT));
	}

	/**
	 * Returns null when user 1001 has no conversation row with that isGroup and target; the group
	 * tests rely on this to detect deletion.
	 */
	private NewsItem news(int isGroup, long target) {
		for (NewsItem n : DBUtil.getNewsList(app, 1001)) if (n.isGroup == isGroup && n.targetIdx == target) return n;
		return null;
	}

	private int msgs(int isGroup, long target, int chatType) {
		return DBUtil.getMessageList(app, 1001, isGroup, target, chatType).size();
	}

	@Test
	public void clientIdAndChatMessagesStoredOnceBlockedSenderDropped() throws Exception {
		svc.onReceiveClientId(app, "cid-42");
		assertEquals("cid-42", MyUtil.readSecurePrefer(app, "wsy_getui_cid"));

		String friend = "{type:100,name:'李文静',friendIdx:1002,message:'你好',msgIdx:2001,chatType:0}";
		push(friend);
		waitFor(() -> news(0, 1002) != null);
		assertEquals("李文静: 你好，在吗？", note());
		assertEquals("静静", news(0, 1002).friendComment);

		// Re-sends msgIdx 2001. The asserts below still find one message row and an unread count
		// of 1, so a repeated msgIdx is neither stored nor counted again.
		push(friend);
		push("{type:101,name:'李文静',groupIdx:501,message:'大家好',msgIdx:2101,chatType:1}");
		waitFor(() -> news(1, 501) != null);
		assertEquals("好友交流群: 大家好！", note());
		assertEquals(1, msgs(0, 1002, 0));
		assertEquals(1, news(0, 1002).unreadCount);
		assertEquals(1, msgs(1, 501, 1));

		// The blocked list holds friend ids as strings. After this, friend 1002's message 2003
		// must leave no row, while the group message from another sender still counts.
		app.arrBlockFriend.add("1002");
		push("{type:100,name:'李文静',friendIdx:1002,message:'[图片]',msgIdx:2003,chatType:0}");
		push("{type:101,name:'王建国',groupIdx:501,message:'欢迎',msgIdx:2102,chatType:1}");
		// Waits on the group's unread count because the blocked push produces nothing to wait for.
		// Broadcast tally: 2001, 2101 and 2102 give 3; the duplicate 2001 and the blocked 2003
		// give none. Total unread is 1 friend plus 2 group, which is 3.
		waitFor(() -> news(1, 501).unreadCount == 2);
		assertEquals(1, msgs(0, 1002, 0));
		assertEquals(1, news(0, 1002).unreadCount);
		List<Intent> chat = sent("com.elvorio.wsy.action.NewChatMessage");
		assertEquals(3, chat.size());
		assertEquals(2001, ((MessageItem) chat.get(0).getSerializableExtra("msgItem")).msgIdx);
		assertEquals(3, DBUtil.getTotalUnreadCount(app, 1001));

		// 群消息的名字是发送者，会话行保留群名
		chattingActivity group = Robolectric.buildActivity(chattingActivity.class,
				new Intent(app, chattingActivity.class).putExtra("sel_item", news(1, 501))).setup().get();
		ListView lv = group.findViewById(R.id.lvList);
		assertEquals("李文静", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvName)).getText().toString());
		assertEquals("王建国", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvName)).getText().toString());
		assertEquals("好友交流群", news(1, 501).name);
	}

	/**
	 * Sends three platform messages: 3001 with text '新品' and 3002 and 3003 with '图文'. Only the two
	 * '图文' messages gain a news row, and pingtaiNewCount ends at 3.
	 */
	@Test
	public void platformTextAndNewsFollowUpStored() throws Exception {
		push("{type:102,name:'平台',platformId:'41',message:'新品',msgIdx:3001,kind:0}");
		push("{type:102,name:'平台',platformId:'41',message:'图文',msgIdx:3002,kind:0}");
		push("{type:102,name:'平台',platformId:'41',message:'图文',msgIdx:3003,kind:0}");
		waitFor(() -> app.pingtaiNewCount == 3);
		assertTrue(note().endsWith("[图文]"));
		PlatformMsgItem last = DBUtil.getLastPlatformMessage(app, 1001);
		assertEquals(3003, last.msgIdx);
		// 两条图文先后到达: 每篇图文挂在自己的消息下
		Cursor c = app.dbAdp.getDB().rawQuery("SELECT newsIdx, parentIdx FROM tb_msg_platform_news ORDER BY newsIdx", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(4001, c.getLong(0));
		// last.Idx - 1 assumes that the rows for 3002 and 3003 got consecutive local Idx values.
		assertEquals(last.Idx - 1, c.getLong(1));
		c.moveToNext();
		assertEquals(last.Idx, c.getLong(1));
		c.close();
		List<Intent> l = sent("com.elvorio.wsy.action.NewPingtaiMessage");
		assertEquals(3, l.size());
		assertEquals(3001, ((PlatformMsgItem) l.get(0).getSerializableExtra("msgItem")).msgIdx);
		assertEquals(3002, ((PlatformMsgItem) l.get(1).getSerializableExtra("msgItem")).msgIdx);
		// Only the broadcast for 3002 is checked for arrNews; its first element is news 4001.
		assertEquals(4001, ((PlatformNewsItem) ((ArrayList<?>) l.get(1).getSerializableExtra("arrNews")).get(0)).newsIdx);
	}

	/**
	 * Join and dissolve are asserted right after push with no wait, so the service must handle
	 * them synchronously.
	 */
	@Test
	public void groupJoinLeaveDissolveAndForceLogout() {
		String join = "{type:105,platformId:'41',groupIdx:501,groupName:'好友交流群',chatType:1}";
		push(join);
		NewsItem g = news(1, 501);
		assertEquals("加入聊天", g.content);
		assertEquals("好友交流群: 加入聊天", note());
		assertNull(last().sound);
		MessageItem m = new MessageItem();
		// Seeds a stored group message so that the later removal can be shown to delete the
		// group's messages as well as its conversation.
		m.msgIdx = 2101; m.isGroup = 1; m.userIdx = 1001; m.senderIdx = 1002; m.receiverIdx = 501; m.chatType = 1;
		DBUtil.addMessage(app, m);
		chattingActivity chat = Robolectric.buildActivity(chattingActivity.class,
				new Intent(app, chattingActivity.class).putExtra("sel_item", g)).setup().get();

		// Removing user 1003 leaves user 1001's conversation and open chat untouched. Only the
		// removal of 1001 itself deletes both and finishes chattingActivity.
		push("{type:104,platformId:'41',userIdx:1003,groupIdx:501,message:'移出',chatType:1}");
		idle();
		assertNotNull(news(1, 501));
		assertFalse(chat.isFinishing());
		push("{type:104,platformId:'41',userIdx:1001,groupIdx:501,message:'移出',chatType:1}");
		idle();
		assertNull(news(1, 501));
		assertEquals(0, msgs(1, 501, 1));
		assertTrue(chat.isFinishing());

		// Turning voiceMode on is what gives the next join notification a sound; the first join's
		// notification had none.
		MyUtil.setBooleanPreferences(app, "voiceMode", true);
		push(join);
		assertNotNull(news(1, 501));
		assertNotNull(last().sound);
		push("{type:106,platformId:'41',groupIdx:501,message:'解散',chatType:1}");
		assertNull(news(1, 501));

		// Tally: the first logout push comes while app.mainActivity is still unset, and the push
		// for user 1003 targets another user. The final count of 1 shows that neither sends
		// ForceLogout; only userIdx 1001 with a MainActivity present does.
		String out = "{type:103,userIdx:1001,message:'下线'}";
		push(out);
		app.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
		push("{type:103,userIdx:1003,message:'下线'}");
		assertEquals(0, sent("com.elvorio.wsy.action.ForceLogout").size());
		push(out);
		assertEquals(1, sent("com.elvorio.wsy.action.ForceLogout").size());
	}

	@Test
	public void materialsAndFriendRequestPushes() {
		final List<String> got = new ArrayList<String>();
		BroadcastReceiver r = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { got.add(i.getAction()); }
		};
		// Covers the three local broadcasts the service sends; the final assert also fixes their
		// order.
		IntentFilter f = new IntentFilter(GlobalConst.BROADCAST_SUCAI_REFRESH);
		f.addAction(GlobalConst.BROADCAST_XINPENGYOU_SHENQING);
		f.addAction(GlobalConst.BROADCAST_HAOYOU_LIEBIAO_REFRESH);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
		lbm.registerReceiver(r, f);

		push("{type:108,platformId:'41',message:'素材更新了'}");
		idle();
		assertEquals("素材更新了", note());
		push("{type:109,platformId:'41',userIdx:1003,userName:'王建国',friendIdx:1001}");
		// This request is addressed to friendIdx 1002, not the logged-in user, so the badge stays
		// at 1 and only one request broadcast is recorded.
		push("{type:109,platformId:'41',userIdx:1003,userName:'王建国',friendIdx:1002}");
		idle();
		assertEquals(1, UtilsMe.getXinpengyouBadge(app));
		assertEquals("王建国:好友邀请", note());
		push("{type:110,platformId:'41',userIdx:1003,userName:'王建国',friendIdx:1001}");
		idle();
		assertEquals("王建国:好友邀请同意", note());
		lbm.unregisterReceiver(r);
		assertEquals(Arrays.asList(GlobalConst.BROADCAST_SUCAI_REFRESH, GlobalConst.BROADCAST_XINPENGYOU_SHENQING,
				GlobalConst.BROADCAST_HAOYOU_LIEBIAO_REFRESH), got);
	}
}
