/*
 * Checks the app's SQLite layer: the fresh schema and DBAdapter's basic calls, and an upgrade from
 * a version-1 file that adds friendComment to the first three tables. It also covers DBUtil's
 * unread counting and its handling of repeated messages. The upgrade test drops the adapter
 * already opened on app.dbAdp and opens its own over a hand-built file.
 */
package org.selrivo.db;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvorio.wsy.items.Macro;
import com.elvorio.wsy.items.MessageItem;
import com.elvorio.wsy.items.NewsItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.selrivo.AppTestBase;

public class DatabaseTest extends AppTestBase {
	private static final String[] TABLES = { "tb_news", "tb_msg_friend", "tb_msg_group", "tb_msg_platform", "tb_msg_platform_news" };

	private static List<String> cols(SQLiteDatabase db, String table) {
		List<String> l = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) l.add(c.getString(1));
		c.close();
		return l;
	}

	@Test
	public void freshSchemaAndAdapterCalls() {
		DBAdapter a = app.dbAdp;
		for (String t : TABLES) assertFalse(t, cols(a.getDB(), t).isEmpty());
		for (int i = 0; i < 3; i++) assertTrue(cols(a.getDB(), TABLES[i]).contains("friendComment"));

		// Inserts one column value and reads the generated id back. The second delete of the same
		// id returns false, so DeleteRecord reports whether a row was removed.
		long id = a.InsertRecord("tb_msg_platform", "content", "hi");
		assertTrue(id > 0);
		Cursor c = a.FetchRequiredData("tb_msg_platform", new String[] { "id", "content" });
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getLong(0));
		assertEquals("hi", c.getString(1));
		c.close();
		assertTrue(a.DeleteRecord("tb_msg_platform", (int) id));
		assertFalse(a.DeleteRecord("tb_msg_platform", (int) id));
		c = a.execQuery("SELECT COUNT(*) FROM tb_msg_platform");
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
		// For a missing table, execQuery returns null and execRawQuery returns false.
		assertNull(a.execQuery("SELECT * FROM tb_missing"));
		assertTrue(a.execRawQuery("INSERT INTO tb_msg_platform (content) VALUES ('x')"));
		assertFalse(a.execRawQuery("INSERT INTO tb_missing (content) VALUES ('x')"));
	}

	@Test
	public void upgradeFromVersion1AddsFriendComment() {
		// Closes and drops the shared adapter and deletes the file first, so the new adapter meets
		// only the version-1 file built here.
		app.dbAdp.close();
		app.dbAdp = null;
		app.deleteDatabase(Macro.DB_NAME);
		File f = app.getDatabasePath(Macro.DB_NAME);
		f.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		for (int i = 0; i < 3; i++)
			v1.execSQL("CREATE TABLE " + TABLES[i] + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userIdx INTEGER, name VARCHAR)");
		v1.execSQL("INSERT INTO tb_news (userIdx, name) VALUES (1001, 'old')");
		// The file is at version 1 with three tables lacking friendComment. Opening it through
		// DBAdapter is expected to raise the version to 2, add the column and keep the old row
		// with null in the new column.
		v1.setVersion(1);
		v1.close();

		DBAdapter a = new DBAdapter(app).open();
		assertEquals(2, a.getDB().getVersion());
		for (int i = 0; i < 3; i++) assertTrue(TABLES[i], cols(a.getDB(), TABLES[i]).contains("friendComment"));
		Cursor c = a.execQuery("SELECT name, friendComment FROM tb_news");
		assertTrue(c.moveToFirst());
		assertEquals("old", c.getString(0));
		assertNull(c.getString(1));
		c.close();
		a.close();
	}

	/**
	 * msgDate is the same for every item built here.
	 */
	private static NewsItem news(long user, int isGroup, long target) {
		NewsItem n = new NewsItem();
		n.userIdx = user;
		n.isGroup = isGroup;
		n.targetIdx = target;
		n.msgDate = "100";
		return n;
	}

	private static MessageItem msg(long msgIdx) {
		MessageItem m = new MessageItem();
		m.msgIdx = msgIdx;
		m.userIdx = 1001;
		m.senderIdx = 1002;
		m.receiverIdx = 1001;
		m.msgDate = "100";
		return m;
	}

	@Test
	public void unreadCountingAndDuplicateMessages() {
		NewsItem f = news(1001, 0, 1002), g = news(1001, 1, 501);
		// Adding the same friend news twice with -1 gives 2 unread. Adding the group item with 5
		// and then 3 leaves 3, so an explicit count replaces the stored one. News of user 1002 is
		// not counted, so 1001 totals 2 + 3 = 5.
		DBUtil.addNews(app, f, -1);
		DBUtil.addNews(app, f, -1);
		assertEquals(2, DBUtil.getNewsList(app, 1001).get(0).unreadCount);
		DBUtil.addNews(app, g, 5);
		DBUtil.addNews(app, g, 3);
		DBUtil.addNews(app, news(1002, 0, 1001), -1);
		assertEquals(5, DBUtil.getTotalUnreadCount(app, 1001));
		// Updating with count 0 and false resets that row's unread but keeps it, leaving 3 unread
		// over 2 rows. With true the row is removed, leaving 1 row and 0 unread.
		DBUtil.updateNewsItem(app, 1001, 0, 1002, 0, false);
		assertEquals(3, DBUtil.getTotalUnreadCount(app, 1001));
		assertEquals(2, DBUtil.getNewsList(app, 1001).size());
		DBUtil.updateNewsItem(app, 1001, 1, 501, 0, true);
		assertEquals(1, DBUtil.getNewsList(app, 1001).size());
		assertEquals(0, DBUtil.getTotalUnreadCount(app, 1001));

		// A repeated nonzero msgIdx is refused, while msgIdx 0 is inserted each time, giving three
		// messages.
		assertTrue(DBUtil.addMessage(app, msg(2001)));
		assertFalse(DBUtil.addMessage(app, msg(2001)));
		assertTrue(DBUtil.addMessage(app, msg(0)));
		assertTrue(DBUtil.addMessage(app, msg(0)));
		assertEquals(3, DBUtil.getMessageList(app, 1001, 0, 1002, 0).size());
	}
}
