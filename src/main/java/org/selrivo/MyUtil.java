/*
 * Static helpers used across the app: Handler delivery, one private preferences file, the
 * signed-in user, string and time conversion, files, clipboard, and shop and share URLs.
 * saveUserInfo and processLogout both commit preferences first and then call loadUserInfo, so
 * MyGlobal.user matches what was just stored. Timestamps here are in seconds.
 */
package org.selrivo;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.GlobalConst;
import com.elvorio.wsy.R;
import com.elvorio.wsy.UtilsMe;
import com.elvorio.wsy.items.UserItem;
import com.elvorio.wsy.splashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyUtil {

	// 发送消息给Handler：Bundle里放 type, state, content
	public static void gotoHandler(int type, int state, String content, Handler handler) {
		// A null handler drops the result silently.
		if (handler == null) return;
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putInt("state", state);
		b.putString("content", content);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreferences(Context context, String key) {
		return getPref(context).getBoolean(key, false);
	}

	public static void setBooleanPreferences(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is stored before the method returns.
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static String readSecurePrefer(Context context, String key) {
		// A missing key reads as "", not null.
		return getPref(context).getString(key, "");
	}

	public static void saveSecurePrefer(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	// 从preference读取用户信息到 myglobal.user
	public static void loadUserInfo(Context context) {
		MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
		UserItem user = new UserItem();
		// Missing or non-numeric ids become 0, so a signed-out user has userIdx 0 and empty
		// strings.
		user.setUserIdx(getLongFromString(readSecurePrefer(context, "user_idx")));
		user.setUserToken(readSecurePrefer(context, "user_token"));
		user.setUserPhone(readSecurePrefer(context, "user_phone"));
		user.setUserName(readSecurePrefer(context, "user_name"));
		user.setUserPassword(readSecurePrefer(context, "user_password"));
		user.setThird_userIdx(getLongFromString(readSecurePrefer(context, "third_user_idx")));
		user.setThird_weixin_openid(readSecurePrefer(context, "third_weixin_openid"));
		myglobal.user = user;
	}

	// 登录成功后保存用户信息
	public static void saveUserInfo(Context context, JSONObject info, String password) {
		SharedPreferences.Editor editor = getPref(context).edit();
		// Fields absent from info are stored as "". The password comes from the caller.
		editor.putString("user_idx", getStrFromObj(info.get("userIdx")));
		editor.putString("user_token", getStrFromObj(info.get("userToken")));
		editor.putString("user_phone", getStrFromObj(info.get("userPhone")));
		editor.putString("user_name", getStrFromObj(info.get("userName")));
		editor.putString("user_password", password);
		editor.putString("third_user_idx", getStrFromObj(info.get("third_userIdx")));
		editor.putString("third_weixin_openid", getStrFromObj(info.get("third_weixin_openid")));
		editor.commit();
		loadUserInfo(context);
	}

	public static void clearUserPassword(Context context) {
		// Clears both the stored copy and the in-memory user so the two stay in step.
		saveSecurePrefer(context, "user_password", "");
		((MyGlobal) context.getApplicationContext()).user.setUserPassword("");
	}

	// 退出登录：清除登录状态和用户，显示登录画面
	public static void processLogout(Context context) {
		UtilsMe.setIsLogin(context, false);
		SharedPreferences.Editor editor = getPref(context).edit();
		// user_phone is not removed, so after logout MyGlobal.user keeps the phone while both ids
		// read 0.
		editor.remove("user_idx").remove("user_token").remove("user_name").remove("user_password");
		editor.remove("third_user_idx").remove("third_weixin_openid");
		editor.commit();
		loadUserInfo(context);

		Intent it = new Intent(context, splashActivity.class);
		it.putExtra("call_type", 1);
		// NEW_TASK lets this start an activity from a context that is not an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	// 处理服务器返回的账号错误, 已处理时返回true
	public static boolean processErrorResult(Context context, String result, String msg) {
		// Only these four codes count as account errors. Any other result returns false and is
		// left to the caller.
		if (GlobalConst.RESULT_ERROR_PARAM.equals(result) || GlobalConst.RESULT_ERROR_DONGJIE.equals(result)
				|| GlobalConst.RESULT_ERROR_BUCUNZAI.equals(result) || GlobalConst.RESULT_ERROR_OTHER.equals(result)) {
			Toast.makeText(context, isEmpty(msg) ? context.getString(R.string.error_msg_content) : msg,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int getIntFromString(String str) {
		try {
			// Example: " 12 " gives 12. null, "", "abc" or a value beyond int range throw inside
			// and give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLongFromString(String str) {
		try {
			// Same rules as getIntFromString, for long: null, blank, non-numeric or overflowing
			// text gives 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getStrFromObj(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static long getNowTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static long getTodayTimestamp() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Zeroes the time fields of the current local date, giving local midnight in seconds.
		return cal.getTimeInMillis() / 1000;
	}

	public static String getDateYMD(long timestamp) {
		// Expects seconds and formats in the device's default time zone. A new formatter is made
		// per call, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp * 1000));
	}

	public static int convertDipToPixels(Context context, float dip) {
		// Example: 10 dip at density 2.0 gives 20 px. The result is truncated, not rounded.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void copy(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read reports the end of the file. The streams are closed
			// in finally.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	// 保存媒体文件的月份目录: <缓存目录>/<用户>/<类型>/<yyyyMM>/ (time 0: 当前)
	public static String getMonthPath(Context context, long userIdx, int type, long time) {
		long ts = time == 0 ? getNowTimestamp() : time;
		// The month folder is the timestamp formatted as yyyyMM in local time. mkdirs creates any
		// missing levels, and the returned path ends with a separator so a file name can be
		// appended.
		String month = new SimpleDateFormat("yyyyMM").format(new Date(ts * 1000));
		File dir = new File(GlobalConst.CACHE_DIR + "/" + userIdx + "/" + type + "/" + month);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static void gotoIntentCallPhone(Context context, String url) {
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		context.startActivity(it);
	}

	public static void gotoIntentCallEmail(Context context, String url, String subject, String body) {
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
		if (subject != null) it.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null) it.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(it);
	}

	public static boolean isAppIsInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Returns false only when a process of foreground importance lists this package. A
				// null process list counts as background.
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& info.pkgList != null) {
					for (String pkg : info.pkgList) {
						if (pkg.equals(context.getPackageName())) return false;
					}
				}
			}
		}
		return true;
	}

	// 结束下拉刷新动画（放到下一次消息循环，刷新状态设置完成后）
	public static void postRefreshComplete(final PullToRefreshListView listView) {
		listView.post(new Runnable() {
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

	private static String getShopUrl(String linkPath) {
		// A blank path gives link_url itself. A path starting with "http" is used unchanged, and
		// anything else is appended to link_url.
		if (isEmpty(linkPath)) return GlobalConst.link_url;
		if (linkPath.startsWith("http")) return linkPath;
		return GlobalConst.link_url + linkPath;
	}

	// 主页Tab访问的页面：经转发地址带上用户的商城身份
	public static String getFangwenUrl(Context context, String linkPath, String platformId, long thirdUserIdx,
			String openid, String unionid, String password) {
		// The shop URL is encoded as one value, so its own ? and & stay inside the redirect's
		// first parameter. The ids are appended raw and the text values encoded.
		return GlobalConst.redirect_url + encode(getShopUrl(linkPath)) + "&customer_id=" + platformId
				+ "&user_id=" + thirdUserIdx + "&openid=" + encode(openid) + "&unionid=" + encode(unionid)
				+ "&password=" + encode(password);
	}

	// 分享链接：带上分享者
	public static String getFenxiangUrl(Context context, String url, long thirdUserIdx, String platformId) {
		String link = getShopUrl(url);
		// Example: "item/5" becomes link_url + "item/5?customer_id=41&fromuser=9". A link already
		// holding "?" gets "&customer_id=..." instead.
		return link + (link.indexOf('?') < 0 ? "?" : "&") + "customer_id=" + platformId + "&fromuser=" + thirdUserIdx;
	}

	private static String encode(String str) {
		try {
			// null is encoded as the empty string.
			return URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
