/*
 * The Application object holds state that screens share: the signed-in user, the live main and
 * chat screens, a pending notification target, and the database adapter opened once here. onCreate
 * loads the user from preferences before the other start-up work, so screens created afterwards
 * see it. onTerminate closes the database and resets the shared fields.
 */
package org.selrivo;

import android.app.Application;
import android.os.Handler;
import android.os.Vibrator;

import com.elvorio.wsy.MainActivity;
import com.elvorio.wsy.chattingActivity;
import com.elvorio.wsy.items.NewsItem;
import com.elvorio.wsy.items.UserItem;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.selrivo.db.DBAdapter;
import org.selrivo.getui.GetuiPushIntentService;

public class MyGlobal extends Application {
	public static boolean IS_CHATTING_ACTIVITY_OPEN = false;
	public static Vibrator VIBE = null;

	/**
	 * Replaced as a whole, not edited, by MyUtil.loadUserInfo on start, login and logout.
	 */
	public UserItem user = new UserItem();
	public MainActivity mainActivity = null;
	public chattingActivity chatWindow = null;
	public NewsItem chat_item = null;
	public Handler chatHandler = null;

	public boolean pingtaiTab = false;
	public int pingtaiNewCount = 0;

	// 通知点击后，由MainActivity按pushType跳转
	public boolean splash_force = false;
	/**
	 * Set together with splash_force by notifyActionActivity before MainActivity is recreated.
	 */
	public NewsItem splash_item = null;

	public boolean logout = false;
	public boolean isCrashedDating = false;

	public DBAdapter dbAdp = null;

	public ArrayList<String> arrBlockFriend = new ArrayList<String>();
	public ArrayList<String> arrNoNotifyGroup = new ArrayList<String>();

	/**
	 * Initialised here from the display metrics and overwritten by splashActivity from its window
	 * metrics.
	 */
	public int SCR_WIDTH = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		SCR_WIDTH = getResources().getDisplayMetrics().widthPixels;

		MyUtil.loadUserInfo(this);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		dbAdp = new DBAdapter(this).open();

		// 个推：初始化并注册接收消息的服务
		PushManager.getInstance().initialize(this);
		PushManager.getInstance().registerPushIntentService(this, GetuiPushIntentService.class);
	}

	@Override
	public void onTerminate() {
		if (dbAdp != null) {
			dbAdp.close();
			dbAdp = null;
		}
		mainActivity = null;
		chatWindow = null;
		chat_item = null;
		chatHandler = null;
		pingtaiNewCount = 0;
		splash_force = false;
		splash_item = null;
		logout = false;
		IS_CHATTING_ACTIVITY_OPEN = false;

		super.onTerminate();
	}
}
