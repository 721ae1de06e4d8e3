/*
 * Robolectric tests for the chat flows after login(). They cover a notification tap routed through
 * MainActivity into the chat screen, and the chat screen showing stored messages, appending
 * broadcasts and clearing the unread count. They also cover a video upload with progress and
 * cancel, and the messages tab's unread badges. The data is seeded through DBUtil as user 1001
 * chatting with friend 1002, and list rows are read by building adapter views directly.
 */
package com.elvorio.wsy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvorio.wsy.items.MessageItem;
import com.elvorio.wsy.items.NewsItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.AppTestBase;
import org.selrivo.db.DBUtil;

public class ChatTest extends AppTestBase {
	@Before
	public void setUp() {
		login();
	}

	private static NewsItem friend() {
		NewsItem n = new NewsItem();
		// pushType 100 is checked after the notification hop to show the same item reached
		// MainActivity.
		n.userIdx = 1001; n.targetIdx = 1002; n.name = "李文静"; n.msgDate = "20"; n.pushType = 100;
		return n;
	}

	private static MessageItem msg(long idx, long from, String text) {
		MessageItem m = new MessageItem();
		// The receiver is 1002 when 1001 sends and 1001 otherwise, so a message from 1003 still
		// lands in user 1001's data but outside the 1002 conversation.
		m.msgIdx = idx; m.userIdx = 1001; m.senderIdx = from; m.receiverIdx = from == 1001 ? 1002 : 1001;
		// msgDate is the message index as a string, so higher indices sort later in
		// getMessageList.
		m.name = "李文静"; m.content = text; m.msgDate = "" + idx;
		return m;
	}

	private chattingActivity open(Intent it) {
		return Robolectric.buildActivity(chattingActivity.class, it).setup().get();
	}

	private Intent chatIntent() {
		return new Intent(app, chattingActivity.class).putExtra("sel_item", friend());
	}

	private static String row(Activity a, int i, int id) {
		ListView lv = a.findViewById(R.id.lvList);
		TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
		// A hidden TextView reads as "", so asserting "" covers both an empty badge and a hidden
		// one.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.lvList)).getAdapter().getCount();
	}

	@Test
	public void notificationTapOpensMainWhichRoutesToChat() {
		Intent tap = new Intent(app, notifyActionActivity.class).putExtra("item", friend());
		notifyActionActivity n = Robolectric.buildActivity(notifyActionActivity.class, tap).setup().get();
		assertTrue(n.isFinishing());
		// The item travels to MainActivity through app.splash_item while splash_force is set, and
		// MainActivity clears the flag when it takes the item.
		assertTrue(app.splash_force);
		assertEquals(100, app.splash_item.pushType);
		Intent next = shadowOf(n).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertFalse(app.splash_force);
		// This advances the main looper by 500 ms so posted or delayed routing work runs before
		// the started chat intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(chattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1002, ((NewsItem) chat.getParcelableExtra("sel_item")).targetIdx);

		// MainActivity 已在运行: 它被重建，新的 MainActivity 转到聊天
		n = Robolectric.buildActivity(notifyActionActivity.class, tap).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After the second tap the old MainActivity must be destroyed and app.mainActivity must
		// point to a new, live instance that does the routing.
		assertTrue(main.isDestroyed());
		assertNotSame(main, app.mainActivity);
		assertFalse(app.mainActivity.isDestroyed());
		chat = shadowOf(app.mainActivity).getNextStartedActivity();
		assertEquals(chattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1002, ((NewsItem) chat.getParcelableExtra("sel_item")).targetIdx);
	}

	@Test
	public void chatShowsStoredAppendsOwnConversationAndMarksRead() {
		DBUtil.addMessage(app, msg(2001, 1002, "你好，在吗？"));
		DBUtil.addMessage(app, msg(2002, 1001, "在的"));
		// The badge is set to 2, so opening the chat must bring the user's total unread count down
		// to 0.
		DBUtil.addNews(app, friend(), 2);
		chattingActivity chat = open(chatIntent());
		assertEquals(2, rows(chat));
		assertEquals("你好，在吗？", row(chat, 0, R.id.tvContent));
		// The user's own message shows the scr_wo label in the name field instead of the sender's
		// name.
		assertEquals(chat.getString(R.string.scr_wo), row(chat, 1, R.id.tvName));
		assertEquals(0, DBUtil.getTotalUnreadCount(app, 1001));

		String act = "com.elvorio.wsy.action.NewChatMessage";
		app.sendBroadcast(new Intent(act).putExtra("msgItem", msg(2003, 1002, "新消息")));
		// The message from 1003 belongs to another conversation, so only 2003 is appended and the
		// row count goes from 2 to 3.
		app.sendBroadcast(new Intent(act).putExtra("msgItem", msg(2004, 1003, "别人")));
		idle();
		assertEquals(3, rows(chat));
		assertEquals("新消息", row(chat, 2, R.id.tvContent));
	}

	@Test
	public void videoUploadShowsProgressStoresReplyAndCancels() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chattingActivity chat = open(chatIntent());
		chat.findViewById(R.id.btnVideo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File f = new File(app.getCacheDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(f);
		// 4096 zero bytes give the picker a real file to return; the content is not checked.
		out.write(new byte[4096]);
		out.close();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		View box = chat.findViewById(R.id.llUpload);
		assertEquals(View.VISIBLE, box.getVisibility());

		// This waits until the uploaded video has been stored and shown as the only row; by then
		// the upload box is hidden and the progress text reads 100.
		waitFor(() -> rows(chat) == 1);
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(chat.getString(R.string.scr_shangchuan_zhong, 100), ((TextView) chat.findViewById(R.id.tvProgress)).getText().toString());
		MessageItem v = DBUtil.getMessageList(app, 1001, 0, 1002, 0).get(0);
		assertEquals(3, v.fileType);
		// substring(12) drops the 12-character "uploads/msg/" prefix, so the row only has to end
		// with the stored file name.
		assertTrue(v.content, v.content.matches("uploads/msg/.*\\.mp4"));
		assertTrue(row(chat, 0, R.id.tvContent).endsWith(v.content.substring(12)));

		assertNotNull(main.httpClient);
		// httpClient is non-null after the upload and must be null once cancel has been handled.
		chat.findViewById(R.id.btnCancel).performClick();
		idle();
		assertNull(main.httpClient);
	}

	@Test
	public void messagesTabShowsUnreadAndOpeningMarksRead() {
		DBUtil.addNews(app, friend(), 2);
		NewsItem g = new NewsItem();
		// The group row's msgDate 10 is below the friend row's 20, so the friend is row 0 and the
		// group is row 1.
		g.isGroup = 1; g.userIdx = 1001; g.targetIdx = 501; g.chatType = 1; g.name = "好友交流群"; g.msgDate = "10";
		DBUtil.addNews(app, g, 1);
		xiaoxiActivity x = Robolectric.buildActivity(xiaoxiActivity.class).setup().get();
		assertEquals("李文静", row(x, 0, R.id.tvName));
		assertEquals("2", row(x, 0, R.id.tvCount));
		assertEquals("1", row(x, 1, R.id.tvCount));

		ListView lv = x.findViewById(R.id.lvList);
		// Opening the friend's chat clears only its count; the group keeps 1, so both its badge
		// and the total unread count read 1.
		lv.performItemClick(null, 0, 0);
		Intent it = shadowOf(x).getNextStartedActivity();
		assertEquals(1002, ((NewsItem) it.getParcelableExtra("sel_item")).targetIdx);
		open(it);
		idle();
		assertEquals("", row(x, 0, R.id.tvCount));
		assertEquals("1", row(x, 1, R.id.tvCount));
		assertEquals(1, DBUtil.getTotalUnreadCount(app, 1001));
	}
}
