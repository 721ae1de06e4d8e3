/*
 * Static helpers over one local SQLite database that stores the conversation list, private and
 * group messages, and platform messages for each logged-in user. Each public method gets the
 * database through getDB, which keeps a single DBAdapter on the MyGlobal application object and
 * reopens it when needed, so all callers share that connection. Conversation rows in tb_news are
 * identified by (userIdx, isGroup, targetIdx, chatType) and carry an unread count that addNews
 * raises or sets and updateNewsItem clears. Messages go to the friend or group table chosen by
 * isGroup, and msgWhere and msgArgs build the matching filter for one conversation. Dates are
 * stored as strings and cast to integers wherever they are compared or sorted.
 */
package org.selrivo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvorio.wsy.items.MessageItem;
import com.elvorio.wsy.items.NewsItem;
import com.elvorio.wsy.items.PlatformMsgItem;
import com.elvorio.wsy.items.PlatformNewsItem;

import java.util.ArrayList;

import org.selrivo.MyGlobal;

// 本地消息库的读写（会话列表、私聊/群聊消息、平台消息）
public class DBUtil {
	private static final String TB_NEWS = "tb_news";
	private static final String TB_MSG_FRIEND = "tb_msg_friend";
	private static final String TB_MSG_GROUP = "tb_msg_group";
	private static final String TB_MSG_PLATFORM = "tb_msg_platform";
	private static final String TB_MSG_PLATFORM_NEWS = "tb_msg_platform_news";

	/**
	 * This is the key of one conversation row; addNews and updateNewsItem bind it through
	 * newsKeyArgs, whose order must match these placeholders.
	 */
	private static final String NEWS_KEY = "userIdx=? AND isGroup=? AND targetIdx=? AND chatType=?";

	/**
	 * The cast requires the application class to be MyGlobal. A new adapter is opened when none is
	 * stored or its database is missing or closed. No method here closes the returned database, so
	 * the adapter stays open for later calls.
	 */
	private static SQLiteDatabase getDB(Context ctx) {
		MyGlobal myglobal = (MyGlobal) ctx.getApplicationContext();
		if (myglobal.dbAdp == null || myglobal.dbAdp.getDB() == null || !myglobal.dbAdp.getDB().isOpen()) {
			myglobal.dbAdp = new DBAdapter(ctx.getApplicationContext());
			myglobal.dbAdp.open();
		}
		return myglobal.dbAdp.getDB();
	}

	private static String[] newsKeyArgs(long userIdx, int isGroup, long targetIdx, int chatType) {
		return new String[] { "" + userIdx, "" + isGroup, "" + targetIdx, "" + chatType };
	}

	// 一个会话的消息：私聊为双方互发的消息，群聊为发往该群的消息
	private static String msgWhere(int isGroup) {
		if (isGroup == 1)
			return "userIdx=? AND chatType=? AND receiverIdx=?";
		// A group message matches on receiverIdx alone, so messages from any sender to that group
		// belong to it. A private message matches in either direction between the two users.
		return "userIdx=? AND chatType=? AND ((senderIdx=? AND receiverIdx=?) OR (senderIdx=? AND receiverIdx=?))";
	}

	private static String[] msgArgs(long userIdx, int isGroup, long targetIdx, int chatType) {
		if (isGroup == 1)
			return new String[] { "" + userIdx, "" + chatType, "" + targetIdx };
		// The private-chat arguments name both directions: user 1001 and target 1002 give (1001,
		// chatType, 1002, 1001, 1001, 1002), which matches 1002→1001 and 1001→1002.
		return new String[] { "" + userIdx, "" + chatType, "" + targetIdx, "" + userIdx, "" + userIdx, "" + targetIdx };
	}

	private static String msgTable(int isGroup) {
		return isGroup == 1 ? TB_MSG_GROUP : TB_MSG_FRIEND;
	}

	// 该用户是否已存有这条消息 (msgIdx)
	private static boolean isStored(SQLiteDatabase db, String table, long msgIdx, long userIdx) {
		Cursor c = db.query(table, new String[] { "id" }, "msgIdx=? AND userIdx=?",
				new String[] { "" + msgIdx, "" + userIdx }, null, null, null);
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	public static int getTotalUnreadCount(Context ctx, long userIdx) {
		int count = 0;
		// SUM returns one row even when the user has no conversations, with a NULL value instead
		// of an empty result.
		Cursor c = getDB(ctx).rawQuery("SELECT SUM(unreadCount) FROM " + TB_NEWS + " WHERE userIdx=?", new String[] { "" + userIdx });
		if (c.moveToFirst())
			count = c.getInt(0);
		c.close();
		return count;
	}

	// n == -1: 未读数加一；否则未读数设为 n
	public static void addNews(Context ctx, NewsItem item, int n) {
		SQLiteDatabase db = getDB(ctx);
		String[] args = newsKeyArgs(item.userIdx, item.isGroup, item.targetIdx, item.chatType);

		ContentValues cv = new ContentValues();
		cv.put("fileType", item.fileType);
		cv.put("name", item.name);
		cv.put("content", item.content);
		cv.put("extra", item.extra);
		cv.put("msgDate", item.msgDate);
		cv.put("pushType", item.pushType);
		cv.put("friendComment", item.friendComment);

		// The cursor is read and closed before any write. A matching row keeps its id and key
		// columns and gets the new preview fields; otherwise a new row is inserted with the key
		// columns added.
		Cursor c = db.query(TB_NEWS, new String[] { "id", "unreadCount" }, NEWS_KEY, args, null, null, null);
		if (c.moveToFirst()) {
			long id = c.getLong(0);
			int unread = c.getInt(1);
			c.close();
			// Example: a stored count of 2 becomes 3 when n is -1, and 0 when n is 0.
			cv.put("unreadCount", n == -1 ? unread + 1 : n);
			db.update(TB_NEWS, cv, "id=?", new String[] { "" + id });
		} else {
			c.close();
			cv.put("userIdx", item.userIdx);
			cv.put("isGroup", item.isGroup);
			cv.put("targetIdx", item.targetIdx);
			cv.put("chatType", item.chatType);
			// A new conversation starts at 1 when n is -1, otherwise at n, so addNews(ctx, item,
			// 2) stores 2.
			cv.put("unreadCount", n == -1 ? 1 : n);
			db.insert(TB_NEWS, null, cv);
		}
	}

	// bRemove: 删除该会话；否则清零未读数
	public static void updateNewsItem(Context ctx, long userIdx, int isGroup, long targetIdx, int chatType, boolean bRemove) {
		SQLiteDatabase db = getDB(ctx);
		String[] args = newsKeyArgs(userIdx, isGroup, targetIdx, chatType);
		if (bRemove) {
			db.delete(TB_NEWS, NEWS_KEY, args);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("unreadCount", 0);
			// Only unreadCount changes, so the row and its preview stay in getNewsList.
			db.update(TB_NEWS, cv, NEWS_KEY, args);
		}
	}

	// msgDate 为 null 时删除全部，否则只删除 msgDate 及以前的消息
	public static void clearMessageList(Context ctx, long userIdx, int isGroup, long targetIdx, String msgDate, int chatType) {
		String where = msgWhere(isGroup);
		String[] args = msgArgs(userIdx, isGroup, targetIdx, chatType);
		if (msgDate != null) {
			where = "(" + where + ") AND CAST(msgDate AS INTEGER) <= CAST(? AS INTEGER)";
			String[] args2 = new String[args.length + 1];
			System.arraycopy(args, 0, args2, 0, args.length);
			// The date argument goes last because its placeholder comes after all the base
			// placeholders in the where clause.
			args2[args.length] = msgDate;
			args = args2;
		}
		getDB(ctx).delete(msgTable(isGroup), where, args);
	}

	// 已存有该 msgIdx 时返回 false（msgIdx 为 0 的本地消息不查重）
	public static boolean addMessage(Context ctx, MessageItem item) {
		SQLiteDatabase db = getDB(ctx);
		// isGroup is not a column: the table records it, and getMessageList restores it from its
		// argument.
		String table = msgTable(item.isGroup);
		// A msgIdx of 0 or below skips the check, so such messages can be stored more than once. A
		// positive msgIdx this user already holds returns false without writing.
		if (item.msgIdx > 0 && isStored(db, table, item.msgIdx, item.userIdx))
			return false;
		ContentValues cv = new ContentValues();
		cv.put("msgIdx", item.msgIdx);
		cv.put("userIdx", item.userIdx);
		cv.put("senderIdx", item.senderIdx);
		cv.put("receiverIdx", item.receiverIdx);
		cv.put("fileType", item.fileType);
		cv.put("name", item.name);
		cv.put("content", item.content);
		cv.put("extra", item.extra);
		cv.put("msgDate", item.msgDate);
		cv.put("chatType", item.chatType);
		cv.put("friendComment", item.friendComment);
		// insert returns -1 when it fails, so true means a row was written.
		return db.insert(table, null, cv) != -1;
	}

	// 私聊：更新该发送者消息的名字和备注；群聊：更新该群中该发送者消息的名字
	public static void updateMessageName(Context ctx, MessageItem item) {
		ContentValues cv = new ContentValues();
		cv.put("name", item.name);
		if (item.isGroup == 1) {
			getDB(ctx).update(TB_MSG_GROUP, cv, "userIdx=? AND receiverIdx=? AND senderIdx=?",
					new String[] { "" + item.userIdx, "" + item.receiverIdx, "" + item.senderIdx });
		} else {
			cv.put("friendComment", item.friendComment);
			// This update is not filtered by receiverIdx or chatType, so every private message
			// this user holds from that sender is renamed.
			getDB(ctx).update(TB_MSG_FRIEND, cv, "userIdx=? AND senderIdx=?", new String[] { "" + item.userIdx, "" + item.senderIdx });
		}
	}

	// 群会话的名字是群名 (由 addNews 写入), 不随发送者改
	public static void updateNewsName(Context ctx, MessageItem item) {
		if (item.isGroup == 1) return;
		ContentValues cv = new ContentValues();
		cv.put("name", item.name);
		cv.put("friendComment", item.friendComment);
		// In a private chat the sender is the conversation target, so senderIdx is matched against
		// targetIdx. Rows of every chatType for that friend are updated.
		getDB(ctx).update(TB_NEWS, cv, "userIdx=? AND isGroup=0 AND targetIdx=?", new String[] { "" + item.userIdx, "" + item.senderIdx });
	}

	public static boolean addPlatformMessage(Context ctx, PlatformMsgItem item) {
		SQLiteDatabase db = getDB(ctx);
		// Unlike addMessage, the check runs for any msgIdx, including 0.
		if (isStored(db, TB_MSG_PLATFORM, item.msgIdx, item.userIdx))
			return false;

		ContentValues cv = new ContentValues();
		cv.put("msgIdx", item.msgIdx);
		cv.put("userIdx", item.userIdx);
		cv.put("fileType", item.fileType);
		cv.put("content", item.content);
		cv.put("msgDate", item.msgDate);
		return db.insert(TB_MSG_PLATFORM, null, cv) != -1;
	}

	// 最新一条平台消息，Idx 为其本地 id
	public static PlatformMsgItem getLastPlatformMessage(Context ctx, long userIdx) {
		PlatformMsgItem item = null;
		Cursor c = getDB(ctx).query(TB_MSG_PLATFORM, new String[] { "id", "msgIdx", "userIdx", "fileType", "content", "msgDate" },
				"userIdx=?", new String[] { "" + userIdx }, null, null, "id DESC", "1");
		if (c.moveToFirst()) {
			item = new PlatformMsgItem();
			item.Idx = c.getLong(0);
			item.msgIdx = c.getLong(1);
			item.userIdx = c.getLong(2);
			item.fileType = c.getInt(3);
			item.content = c.getString(4);
			item.msgDate = c.getString(5);
		}
		c.close();
		return item;
	}

	public static void addPlatformNewsMessage(Context ctx, PlatformNewsItem item) {
		ContentValues cv = new ContentValues();
		cv.put("parentIdx", item.parentIdx);
		cv.put("newsIdx", item.newsIdx);
		cv.put("userIdx", item.userIdx);
		cv.put("title", item.title);
		cv.put("filePath", item.filePath);
		cv.put("linkPath", item.linkPath);
		// This inserts without any stored-check, unlike the two add methods above that return
		// false for a msgIdx already held.
		getDB(ctx).insert(TB_MSG_PLATFORM_NEWS, null, cv);
	}

	// 会话列表，最新的在前
	public static ArrayList<NewsItem> getNewsList(Context ctx, long userIdx) {
		ArrayList<NewsItem> list = new ArrayList<NewsItem>();
		Cursor c = getDB(ctx).query(TB_NEWS, new String[] { "isGroup", "userIdx", "targetIdx", "fileType", "name", "content",
				"extra", "msgDate", "chatType", "pushType", "friendComment", "unreadCount" }, "userIdx=?",
				new String[] { "" + userIdx }, null, null, "CAST(msgDate AS INTEGER) DESC, id DESC");
		while (c.moveToNext()) {
			NewsItem item = new NewsItem();
			item.isGroup = c.getInt(0);
			item.userIdx = c.getLong(1);
			item.targetIdx = c.getLong(2);
			item.fileType = c.getInt(3);
			item.name = c.getString(4);
			item.content = c.getString(5);
			item.extra = c.getString(6);
			item.msgDate = c.getString(7);
			item.chatType = c.getInt(8);
			item.pushType = c.getInt(9);
			item.friendComment = c.getString(10);
			item.unreadCount = c.getInt(11);
			list.add(item);
		}
		c.close();
		return list;
	}

	// 一个会话的消息，最早的在前
	public static ArrayList<MessageItem> getMessageList(Context ctx, long userIdx, int isGroup, long targetIdx, int chatType) {
		ArrayList<MessageItem> list = new ArrayList<MessageItem>();
		Cursor c = getDB(ctx).query(msgTable(isGroup), new String[] { "msgIdx", "userIdx", "senderIdx", "receiverIdx", "fileType",
				"name", "content", "extra", "msgDate", "chatType", "friendComment" }, msgWhere(isGroup),
				msgArgs(userIdx, isGroup, targetIdx, chatType), null, null, "CAST(msgDate AS INTEGER) ASC, id ASC");
		while (c.moveToNext()) {
			MessageItem item = new MessageItem();
			// The argument is turned into 0 or 1, so any value other than 1 is reported as a
			// private chat.
			item.isGroup = isGroup == 1 ? 1 : 0;
			item.msgIdx = c.getLong(0);
			item.userIdx = c.getLong(1);
			item.senderIdx = c.getLong(2);
			item.receiverIdx = c.getLong(3);
			item.fileType = c.getInt(4);
			item.name = c.getString(5);
			item.content = c.getString(6);
			item.extra = c.getString(7);
			item.msgDate = c.getString(8);
			item.chatType = c.getInt(9);
			item.friendComment = c.getString(10);
			list.add(item);
		}
		c.close();
		return list;
	}
}
