/*
 * Stores the app's small persistent settings and builds its server resource URLs. Every read and
 * write goes through the same private SharedPreferences file, "preference_wsy", which is opened
 * again in each call. A value written by one setter is therefore seen by the matching getter
 * anywhere in the app, and each setter uses commit(), which writes before returning. The URL
 * builders only format strings over fixed server prefixes and need no Context. initStorage creates
 * the temp directory that getGonggaoFilePath points into.
 */
package com.elvorio.wsy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.selrivo.MyUtil;

/**
 * All members are static, and the class keeps no state of its own beyond the preferences file.
 */
public class UtilsMe {


	/**=============================================================================
	 * 主要使用preference中获取和保存数据。
	 * ============================================================================
	 * */


	public static void initStorage(){
		// mkdir creates only the last path element and its boolean result is not checked, so a
		// missing parent leaves the folder uncreated with no error raised.
		File dirURL = new File(GlobalConst.CACHE_DIR);
		if(!dirURL.exists()){
			//不存再缓存目录，把他建立一下。
			dirURL.mkdir();
		}
		File dirUTmp = new File(GlobalConst.DIR_TEMP);
		if(!dirUTmp.exists()){
			//不存再缓存目录，把他建立一下。
			dirUTmp.mkdir();
		}
	}

	// 设置我的屏幕宽
	public static void setScreenW(Context context, int nW){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE );
		Editor editor = _pref.edit();
		editor.putInt("my_screen_w_", nW);				        // 保存 屏幕宽
		// commit() writes synchronously; its boolean success result is ignored here and in every
		// other setter.
		editor.commit();
	}

	// 获取我的屏幕宽
	public static int getScreenW(Context context){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE );
		// Returns 0 until setScreenW has stored a width; getScreenH behaves the same way for the
		// height.
		return _pref.getInt("my_screen_w_", 0);
	}

	// 设置我的屏幕高
	public static void setScreenH(Context context, int nH){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE );
		Editor editor = _pref.edit();
		editor.putInt("my_screen_h_", nH);				        // 保存 屏幕高
		editor.commit();
	}

	// 获取我的屏幕高
	public static int getScreenH(Context context){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE );
		return _pref.getInt("my_screen_h_", 0);
	}

	public static String getSex(Context context, int nType){
		// Only codes 0 and 1 map to labels; any other code gives an empty string, unlike
		// getMarryState.
		if(nType == 0){
			return context.getResources().getString(R.string.label_nv);
		}else if(nType == 1){
			return context.getResources().getString(R.string.label_nan);
		}
		return "";
	}

	public static String getMarryState(Context context, int nType){
		if(nType == 0){
			return context.getResources().getString(R.string.label_baomi);
		}else if(nType == 1){
			return context.getResources().getString(R.string.label_danshen);
		}else if(nType == 2){
			return context.getResources().getString(R.string.label_yihun);
		}
		// Unknown codes fall back to the same label as code 0.
		return context.getResources().getString(R.string.label_baomi);
	}

	// 设置免提用户列表---添加或移除
	public static void setMiantimoshiYonghu(Context context, long m_lIdx, boolean bAdd) {
		try {
			SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
			// The list is kept as a JSON array string of ids, defaulting to "[]", for example
			// "[12,57]".
			String strJsonUserList = _pref.getString("_miantiimoshi_user_list", "[]");
			JSONArray jArrUser = (JSONArray) JSONArray.parse(strJsonUserList);
			if (bAdd) {
				// Adding skips an id already present, so this path never creates duplicates;
				// adding 57 to [12,57] returns before anything is written.
				for (int i = 0; i < jArrUser.size(); i++) {
					if (m_lIdx == jArrUser.getLongValue(i)) {
						return;
					}
				}
				jArrUser.add(m_lIdx);
			} else {
				// Removal drops only the first match; removing an absent id still rewrites the
				// unchanged array.
				for (int i = 0; i < jArrUser.size(); i++) {
					if (m_lIdx == jArrUser.getLongValue(i)) {
						jArrUser.remove(i);
						break;
					}
				}
			}
			Editor editor = _pref.edit();
			editor.putString("_miantiimoshi_user_list", jArrUser.toJSONString());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断用户的免提和默认免提状态
	public static boolean isSetMiantiFalseByUserIdx(Context context, long m_lIdx) {

		// Returns true only when the id is in the stored list; an empty list, a missing key or a
		// parse failure all give false.
		try {
			SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
			String strJsonUserList = _pref.getString("_miantiimoshi_user_list", "[]");
			JSONArray jArrUser = (JSONArray) JSONArray.parse(strJsonUserList);
			for (int i = 0; i < jArrUser.size(); i++) {
				if (m_lIdx == jArrUser.getLongValue(i)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获取图片路径完成URL
	public static String getImgUrl(String strFile){
		// The check looks for the text anywhere in the string, not only at its start; a value
		// without it, such as "a/b.png", gets the resources prefix. A null argument throws.
		if(strFile.indexOf("http://") < 0){
			// 没有HTTP://这样的开关
			return String.format("%s%s", "http://app.example:80/YAChatManage/resources/", strFile);
		}else{
			return strFile;
		}
	}

	// 获取图片路径完成URL--图片裁切
	public static String getImgCrop(String strImgUrl, int nW, int nH){
		// A zero width or height means no cropping, and the URL comes back unchanged.
		if(nW == 0 || nH == 0){
			return strImgUrl;
		}
		// The source URL is inserted as is, without encoding; getUserBannerCrop, for example, asks
		// for w=750 and h=410.
		return String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, nW, nH);
	}

	// 获取图片路径完成URL--图片裁切
	public static String getImgCrop(String strImgUrl, int nType){
		// Each known size constant maps to a square crop of that many pixels, so IMG_100 gives 100
		// by 100; any other type returns the URL untouched.
		if(nType == GlobalConst.IMG_100){
			strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 100, 100);
		}else if(nType == GlobalConst.IMG_150){
			strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 150, 150);
		}else if(nType == GlobalConst.IMG_200){
			strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 200, 200);
		}else if(nType == GlobalConst.IMG_50){
			strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 50, 50);
		}else if(nType == GlobalConst.IMG_80){
			strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 80, 80);
		}
		return strImgUrl;
	}

	// 获取用户是否登录
	public static boolean isLogin(Context context){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		return _pref.getBoolean("user_is_login", false);
	}
	// 设置用户登录State
	public static void setIsLogin(Context context, boolean bFlag){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putBoolean("user_is_login", bFlag);
		editor.commit();
	}

	// 获取头像的完整的URL
	public static String getUserImg(long lUserIdx, boolean bRefresh){
		String url = null;
		// With bRefresh the ts parameter makes the URL differ from the plain one, so caches keyed
		// on the full URL fetch the image again whenever the timestamp value changes.
		if(bRefresh == false){
			url = String.format("%suploads/user/%s/photo.png",  "http://app.example:80/YAChatManage/resources/", "" + lUserIdx);
		}else{
			long timestamp = MyUtil.getTodayTimestamp();
			url = String.format("%suploads/user/%s/photo.png?ts=%s",  "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, "" + timestamp);
		}
		return url;
	}

	// 获取管理员头像
	public static String getAdminImg(long lAdminIdx, boolean bRefresh){
		String url = null;
		if(bRefresh == false){
			// Same layout as getUserImg, but under the manager folder and with a jpg file name.
			url = String.format("%suploads/manager/%s/portrait.jpg",  "http://app.example:80/YAChatManage/resources/", "" + lAdminIdx);
		}else{
			long timestamp = MyUtil.getTodayTimestamp();
			url = String.format("%suploads/manager/%s/portrait.jpg?ts=%s",  "http://app.example:80/YAChatManage/resources/", "" + lAdminIdx, "" + timestamp);
		}
		return url;
	}

	// 获取原始大小头像的完整URL
	public static String getUserImgRaw(long lUserIdx, boolean bRefresh){
		String url = null;
		if(bRefresh == false){
			url = String.format("%suploads/user/%s/photo_raw.png", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx);
		}else{
			long timestamp = MyUtil.getTodayTimestamp();
			url = String.format("%suploads/user/%s/photo_raw.png?ts=%s", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, "" + timestamp);
		}
		return url;
	}

	// 获取用户背景
	public static String getUserBannerURL(long lUserIdx, String strFilename){
		// Full URLs are passed through; bare names go under the user's portrait folder, so id 7
		// and "b.jpg" give a path ending uploads/user/7/portrait/b.jpg. A null name throws.
		if(strFilename.indexOf("http://") < 0){
			return String.format("%suploads/user/%s/portrait/%s", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, strFilename);
		}else{
			return strFilename;
		}
	}
	// 获取背景图片的完成URL
	public static String getUserBannerCrop(long lUserIdx, String strFilename){
		// The banner URL, whether passed through or built, is wrapped in a 750 by 410 crop
		// request.
		return getImgCrop(getUserBannerURL(lUserIdx, strFilename), 750, 410);
	}

	// 获取用户朋友圈大背景的Url
	public static String getUserPengyouquanBannerUrl(long lUserIdx, boolean bRefresh){
		String url = null;
		if(bRefresh == false){
			url = String.format("%suploads/user/%s/photo_action.png",  "http://app.example:80/YAChatManage/resources/", "" + lUserIdx);
		}else{
			long timestamp = MyUtil.getTodayTimestamp();
			url = String.format("%suploads/user/%s/photo_action.png?ts=%s",   "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, "" + timestamp);
		}
		return url;
	}

	// 获取群组头像
	public static String getGroupImg(long lGroupIdx, int nType, boolean bRefresh){
		String url = null;
		if(bRefresh == false){
			// nType picks the folder: type 2 with group 7 gives uploads/group2/group7.png.
			url = String.format("%suploads/group%d/group%s.png", "http://app.example:80/YAChatManage/resources/", nType, "" + lGroupIdx);
		}else{
			long timestamp = MyUtil.getTodayTimestamp();
			url = String.format("%suploads/group%d/group%s.png?ts=%s", "http://app.example:80/YAChatManage/resources/", nType, "" + lGroupIdx, "" + timestamp);
		}
		return url;
	}
	// 获取二维码链接
	public static String getQrcodeUrl(int nKind, long lIdx){
		// The long id is turned into text by concatenation and filled into a %s slot; the platform
		// id is a fixed value.
		return String.format("%scheckQRCodeUrl?platformId=%s&kind=%d&idx=%s", "http://app.example:80/YAChatManage/clientAPI/", "41", nKind, "" + lIdx);
	}

	// 设置平台管理员
	public static void setPingtaiAdminIdx(Context context, long lIdx){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putLong("pingtai_admin_idx", lIdx);
		editor.commit();
	}
	public static long getPingtaiAdminIdx(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		// Returns 0 when no admin id has been stored; getPingtaiOldAdminIdx behaves the same way.
		return _pref.getLong("pingtai_admin_idx", 0);
	}

	// 设置平台老管理员
	public static void setPingtaiOldAdminIdx(Context context, long lIdx){
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putLong("pingtai_old_admin_idx", lIdx);
		editor.commit();
	}
	public static long getPingtaiOldAdminIdx(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		return _pref.getLong("pingtai_old_admin_idx", 0);
	}

	// 设置tabInfo
	public static void setTabInfoJObj(Context context, String strInfo) {
		// A null value is ignored, so the previously stored tab info stays in place.
		if(strInfo == null) return;
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putString("tab_info_jsonobj_info", strInfo);
		editor.commit();
	}
	public static String getTabInfoJObj(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		return _pref.getString("tab_info_jsonobj_info", "{}");
	}

	// 设置通知信息
	public static void setGonggaoInfoJArr(Context context, String strInfo) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		// There is no null check here; in SharedPreferences, putting null removes the key, after
		// which the getter returns "{}".
		editor.putString("gonggao_info_json_info", strInfo);
		editor.commit();
	}
	public static String getGonggaoInfoJArr(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		// The default "{}" and the reader getGonggaoImgUrl both treat this value as a JSON object,
		// not an array.
		return _pref.getString("gonggao_info_json_info", "{}");
	}

	// 获取公告信息的图片URL
	public static String getGonggaoImgUrl(Context context) {
		try {
			String strJsonInfo = getGonggaoInfoJArr(context);
			// An empty string or "{}" means no announcement and gives ""; a missing filePath key
			// makes getImgUrl throw, which the empty catch also turns into "".
			if(strJsonInfo.equals("") == false && strJsonInfo.equals("{}") == false){
				JSONObject jinfo = JSONObject.parseObject(strJsonInfo);
				String strFilePath = jinfo.getString("filePath");
				return getImgUrl(strFilePath);
			}
		} catch (Exception e) {
		}
		return "";
	}
	// 获取文件路径--代表公告文件
	public static String getGonggaoFilePath(boolean bLoading){
		// The file name is appended directly to DIR_TEMP with no separator added, and the loading
		// file and the final file are kept under separate names.
		if(bLoading){
			return String.format("%s%s", GlobalConst.DIR_TEMP, "gonggao_loading.jpg");
		}else{
			return String.format("%s%s", GlobalConst.DIR_TEMP, "gonggao.jpg");
		}
	}

	// 设置BLock
	public static void setBlockMenu(Context context, String strInfo) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putString("block_menu_info_json_info", strInfo);
		editor.commit();
	}
	public static String getBlockMenu(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		return _pref.getString("block_menu_info_json_info", "{}");
	}
	// 从缓存数据中查找是否存在Block的项目。
	public static boolean isBlockUrl(Context context, String url) {
		try {
			String strBlockMenu = getBlockMenu(context);
			// Entries are separated by ';' and trimmed before matching. With nothing stored, the
			// default "{}" is a single entry, so only URLs containing "{}" match. An empty or
			// blank entry, for example from a trailing ';', matches every URL. A null url throws
			// inside the try and yields false.
			String lstBlockMenu[] = strBlockMenu.split(";");

			for(int i = 0; i < lstBlockMenu.length; i ++){
				// The URL is blocked when it contains one of the stored entries.
				if(url.contains(lstBlockMenu[i].trim())){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 设置新朋友数量
	public static void setXinpengyouBadge(Context context, int nCnt) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putInt("xinpengyou_badge_cnt", nCnt);
		editor.commit();
	}
	// 获取新朋友数量
	public static int getXinpengyouBadge(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		// Returns 0 until a count is stored; getPengyouquanBadge behaves the same way.
		return _pref.getInt("xinpengyou_badge_cnt", 0);
	}

	// 设置朋友圈数量
	public static void setPengyouquanBadge(Context context, int nCnt) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putInt("pengyouquan_badge_cnt", nCnt);
		editor.commit();
	}
	// 获取朋友圈数量
	public static int getPengyouquanBadge(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		return _pref.getInt("pengyouquan_badge_cnt", 0);
	}

	// 设置语言
	public static void setLanguage(Context context, String strInfo) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putString("_app_language", strInfo);
		editor.commit();
	}
	// 获取语言
	public static String getLanguage(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		// Defaults to "zh" when no language has been stored.
		return _pref.getString("_app_language", "zh");
	}

	// 设置souyePage的Url
	public static void setSouyePageUrl(Context context, String strInfo) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		Editor editor = _pref.edit();
		editor.putString("souye_page_url", strInfo);
		editor.commit();
	}
	public static String getSouyePageUrl(Context context) {
		SharedPreferences _pref = context.getSharedPreferences("preference_wsy", Context.MODE_PRIVATE);
		// An empty string means no home page URL has been stored.
		return _pref.getString("souye_page_url", "");
	}

}
