/*
 * Stores one platform message, filled from a server JSON object by setPropertys. arrNews holds its
 * article entries and starts empty; Idx is not set here.
 */
package com.elvorio.wsy.items;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.selrivo.MyUtil;

// 平台消息；fileType 10 为图文，content 为图文索引
public class PlatformMsgItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long Idx;
	public long msgIdx;
	public long userIdx;
	public int fileType;
	public String content;
	public String msgDate;
	public ArrayList<PlatformNewsItem> arrNews = new ArrayList<PlatformNewsItem>();

	/**
	 * A missing or non-numeric msgIdx or fileType becomes 0, and missing text becomes "". userIdx
	 * comes from the caller, not from the JSON.
	 */
	public void setPropertys(JSONObject msgInfo, long myIdx) {
		msgIdx = MyUtil.getLongFromString(msgInfo.getString("msgIdx"));
		userIdx = myIdx;
		fileType = MyUtil.getIntFromString(msgInfo.getString("fileType"));
		content = MyUtil.getStrFromObj(msgInfo.get("content"));
		msgDate = MyUtil.getStrFromObj(msgInfo.get("msgDate"));
	}
}
