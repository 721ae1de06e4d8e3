/*
 * Holds one row of the conversation list and carries it between components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the twelve fields in exactly the same order and
 * with the same types, because a Parcel stores no field names. Adding or reordering a field in
 * only one of them shifts every later read.
 */
package com.elvorio.wsy.items;

import android.os.Parcel;
import android.os.Parcelable;

// 会话列表的一项（一个好友或一个群的最后一条消息）
public class NewsItem implements Parcelable {
	public int isGroup;
	public long userIdx;
	public long targetIdx;
	public int fileType;
	public String name;
	public String content;
	public String extra;
	public String msgDate;
	public int chatType;
	public int pushType;
	public String friendComment;
	public int unreadCount;

	public NewsItem() {
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them. CREATOR calls this for each
	 * item unpacked from an Intent extra.
	 */
	protected NewsItem(Parcel in) {
		isGroup = in.readInt();
		userIdx = in.readLong();
		targetIdx = in.readLong();
		fileType = in.readInt();
		name = in.readString();
		content = in.readString();
		extra = in.readString();
		msgDate = in.readString();
		chatType = in.readInt();
		pushType = in.readInt();
		friendComment = in.readString();
		unreadCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isGroup);
		dest.writeLong(userIdx);
		dest.writeLong(targetIdx);
		dest.writeInt(fileType);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeString(extra);
		dest.writeString(msgDate);
		dest.writeInt(chatType);
		dest.writeInt(pushType);
		dest.writeString(friendComment);
		dest.writeInt(unreadCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
		@Override
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		@Override
		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};
}
