/*
 * Chat message record filled from a server JSON object in either a private or a group form, and
 * Serializable so it can travel as an intent extra, as chattingActivity reads it under msgItem.
 */
package com.elvorio.wsy.items;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.selrivo.MyUtil;

// 一条聊天消息；name 为发送者名，群聊时 receiverIdx 为群索引
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long msgIdx;
	public long senderIdx;
	public long receiverIdx;
	public int isGroup;
	/**
	 * The local user the record belongs to, set from myIdx.
	 */
	public long userIdx;
	public int fileType;
	public String name;
	public String content;
	public String extra;
	public String msgDate;
	public int chatType;
	public String friendComment;

	// 私聊
	public void setPropertys(JSONObject msgInfo, long myIdx) {
		// The Null variant fills only the header fields; this method adds file type, content,
		// extra and date on top.
		setPropertysNull(msgInfo, myIdx);
		fileType = MyUtil.getIntFromString(msgInfo.getString("fileType"));
		content = MyUtil.getStrFromObj(msgInfo.get("content"));
		extra = MyUtil.getStrFromObj(msgInfo.get("extra"));
		msgDate = MyUtil.getStrFromObj(msgInfo.get("msgDate"));
	}

	public void setPropertysNull(JSONObject msgInfo, long myIdx) {
		msgIdx = MyUtil.getLongFromString(msgInfo.getString("msgIdx"));
		senderIdx = MyUtil.getLongFromString(msgInfo.getString("senderIdx"));
		receiverIdx = MyUtil.getLongFromString(msgInfo.getString("receiverIdx"));
		// 0 marks a private message, and chattingActivity then keys the conversation by senderIdx.
		isGroup = 0;
		userIdx = myIdx;
		chatType = MyUtil.getIntFromString(msgInfo.getString("chatType"));
		name = MyUtil.getStrFromObj(msgInfo.get("senderName"));
		friendComment = MyUtil.getStrFromObj(msgInfo.get("friendComment"));
	}

	// 群聊
	public void setPropertys2(JSONObject msgInfo, long myIdx) {
		setPropertys2Null(msgInfo, myIdx);
		fileType = MyUtil.getIntFromString(msgInfo.getString("fileType"));
		content = MyUtil.getStrFromObj(msgInfo.get("content"));
		extra = MyUtil.getStrFromObj(msgInfo.get("extra"));
		msgDate = MyUtil.getStrFromObj(msgInfo.get("msgDate"));
	}

	public void setPropertys2Null(JSONObject msgInfo, long myIdx) {
		msgIdx = MyUtil.getLongFromString(msgInfo.getString("msgIdx"));
		senderIdx = MyUtil.getLongFromString(msgInfo.getString("senderIdx"));
		// Group messages take the group index from groupIdx into receiverIdx, which is how
		// chattingActivity matches them to a group conversation.
		receiverIdx = MyUtil.getLongFromString(msgInfo.getString("groupIdx"));
		isGroup = 1;
		userIdx = myIdx;
		chatType = MyUtil.getIntFromString(msgInfo.getString("chatType"));
		name = MyUtil.getStrFromObj(msgInfo.get("senderName"));
		friendComment = MyUtil.getStrFromObj(msgInfo.get("friendComment"));
	}
}
