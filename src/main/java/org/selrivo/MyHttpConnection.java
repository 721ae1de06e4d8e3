/*
 * Sends every API request as an asynchronous POST through one shared static client and hands the
 * outcome to the caller's Handler. The integer type selects the endpoint name that is appended to
 * the API base. The same type comes back in the reply, so one Handler can serve several requests.
 */
package org.selrivo;

import android.content.Context;
import android.os.Handler;

import com.elvorio.wsy.GlobalConst;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;

import cz.msebera.android.httpclient.Header;

public class MyHttpConnection {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	// 请求类型 -> 接口名
	private static String getApiName(int type) {
		switch (type) {
		case 301: return "getTabMenuInfo";			// 精品素材、个人中心模块信息
		case 302: return "getSplashInfo";			// 启动页公告信息
		case 303: return "userLogin";				// 登录
		case 305: return "getSucaiList";			// 素材列表
		case 311: return "getMsgFriendList";		// 好友列表
		case 312: return "requestMsgFriendList";	// 好友申请列表
		case 313: return "permitAddMsgFriend";		// 好友申请同意
		case 314: return "getUserInfo";				// 用户资料
		default: return null;
		}
	}

	public static String getAbsoluteUrl(int server, String relativeUrl) {
		// server 1 selects the API base; any other value selects the resource base.
		return (server == 1 ? GlobalConst.SERVER_API : GlobalConst.SERVER_RESOURCE) + relativeUrl;
	}

	public static String getImageURL(String path) {
		if (path == null) return "";
		// Absolute http and https paths pass through unchanged, relative paths get the resource
		// base prefixed, and null becomes "".
		if (path.startsWith("http://") || path.startsWith("https://")) return path;
		return GlobalConst.SERVER_RESOURCE + path;
	}

	// 异步POST，结果通过 handler 的 type/state/content 返回 (state 0: 成功, 1: 网络错误)
	public void post(Context context, final int type, RequestParams params, final Handler handler) {
		client.post(context, getAbsoluteUrl(1, getApiName(type)), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// The body is decoded as UTF-8, and a null body is reported as "".
				MyUtil.gotoHandler(type, 0, body == null ? "" : new String(body, Charset.forName("UTF-8")), handler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				MyUtil.gotoHandler(type, 1, "", handler);
			}
		});
	}
}
