/*
 * Stores one article of a platform article message. setPropertys fills it from server JSON, and
 * parentIdx is left for the caller to set.
 */
package com.elvorio.wsy.items;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.selrivo.MyUtil;

// 平台图文消息中的一篇；parentIdx 为所属平台消息的本地 id
public class PlatformNewsItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long parentIdx;
	public long newsIdx;
	public long userIdx;
	public String title;
	public String filePath;
	public String linkPath;

	/**
	 * Absent text fields become "" and an unparsable newsIdx becomes 0, so no field is left null.
	 */
	public void setPropertys(JSONObject newsInfo, long myIdx) {
		newsIdx = MyUtil.getLongFromString(newsInfo.getString("newsIdx"));
		userIdx = myIdx;
		title = MyUtil.getStrFromObj(newsInfo.get("title"));
		filePath = MyUtil.getStrFromObj(newsInfo.get("filePath"));
		linkPath = MyUtil.getStrFromObj(newsInfo.get("linkPath"));
	}
}
