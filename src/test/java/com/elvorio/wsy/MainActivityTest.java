/*
 * Drives MainActivity under Robolectric with a logged-in user and saved tab info. It checks which
 * activity each of the five tabs opens, which tab starts selected and whether the tab bar shows.
 * It also covers how app-wide broadcasts change the tabs, the unread badge, vibration and the
 * login state, the back-twice exit rule, and how a pending notification item is routed once the
 * activity starts. The static helpers main, spec, tab and barShown are reused by WebTabTest, which
 * opens the home tab's intent from here.
 */
package com.elvorio.wsy;

import static com.elvorio.wsy.StartLoginTest.is;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvorio.wsy.faxian.SpListActivity;
import com.elvorio.wsy.haoyou.*;
import com.elvorio.wsy.items.NewsItem;
import com.elvorio.wsy.wode.WodeMainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.AppTestBase;
import org.selrivo.MyGlobal;
import org.selrivo.MyUtil;
import org.selrivo.db.DBUtil;

public class MainActivityTest extends AppTestBase {

	/**
	 * Builds through setup (create, start, resume), so whatever the activity does on start has
	 * already run when the instance is returned.
	 */
	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	static TabHost.TabSpec spec(MainActivity m, String tag) {
		return shadowOf(m.getTabHost()).getSpecByTag(tag);
	}

	/**
	 * Returns the intent a tab was registered with, so the tests learn which activity a tab opens
	 * without starting it.
	 */
	static Intent tab(MainActivity m, String tag) {
		return shadowOf(spec(m, tag)).getContentAsIntent();
	}

	static boolean barShown(MainActivity m) {
		return m.findViewById(android.R.id.tabs).isShown();
	}

	/**
	 * Sends a global broadcast with the app's action prefix, then runs the main looper so the
	 * receiver has handled it before any assertion.
	 */
	void send(String action) {
		app.sendBroadcast(new Intent("com.elvorio.wsy.action." + action));
		idle();
	}

	static void idleMs(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Before
	public void setUp() {
		login();
		// The saved tab info holds both a title and an extra, so tests can tell which of the two
		// the home tab picks for the current language.
		UtilsMe.setTabInfoJObj(app, "{\"title\":\"商城\",\"extra\":\"Shop\",\"linkPath\":\"index.php\"}");
	}

	@Test
	public void fiveTabsHomeHidesBarWithTabInfo() {
		MainActivity m = main();
		String[] tags = { "消息", "好友", "发现", "我的", "主页" };
		Class<?>[] to = { xiaoxiActivity.class, HaoyouMainActivity.class, SpListActivity.class, WodeMainActivity.class, WebviewTabPageActivity.class };
		for (int i = 0; i < 5; i++) is(to[i], tab(m, tags[i]));
		// Index 4 is the last tag in the array, so the activity is expected to open on the home
		// tab with the bar hidden.
		assertEquals(4, m.getTabHost().getCurrentTab());
		assertFalse(barShown(m));
		assertEquals("商城", tab(m, "主页").getStringExtra("IT_KEY_1"));
		assertEquals("index.php", tab(m, "主页").getStringExtra("IT_KEY_2"));

		// After switching the language to "en", a fresh activity is expected to label the home tab
		// with the extra field ("Shop") instead of the title.
		UtilsMe.setLanguage(app, "en");
		assertEquals("Shop", tab(main(), "主页").getStringExtra("IT_KEY_1"));
	}

	@Test
	public void broadcastsShowTabsCountUnreadAndForceLogout() {
		// Clears the vibrator global so the later null checks show whether a redraw created one.
		MyGlobal.VIBE = null;
		MyGlobal.IS_CHATTING_ACTIVITY_OPEN = false;
		MainActivity m = main();
		send("ShowTabbar");
		// Showing the tab bar is expected to switch to tab 0 as well as make the bar visible.
		assertEquals(0, m.getTabHost().getCurrentTab());
		assertTrue(barShown(m));

		TextView badge = shadowOf(spec(m, "消息")).getIndicatorAsView().findViewById(R.id.tvItemTip);
		// The raw value 8 is View.GONE and 0 is View.VISIBLE, so the badge starts hidden while no
		// unread rows exist.
		assertEquals(8, badge.getVisibility()); // GONE
		NewsItem n = new NewsItem();
		n.userIdx = 1001;
		n.targetIdx = 1002;
		DBUtil.addNews(app, n, -1);
		send("RedrawMessageCount");
		assertEquals("1", badge.getText().toString());
		assertEquals(0, badge.getVisibility());
		// With the vibrateMode preference not yet set, this redraw leaves VIBE null.
		assertNull(MyGlobal.VIBE);

		MyUtil.setBooleanPreferences(app, "vibrateMode", true);
		// While the chat screen is flagged open, a redraw with vibrateMode on still leaves VIBE
		// null. Only after the flag is cleared and the count rises does the pattern 0, 200, 300,
		// 500 play.
		MyGlobal.IS_CHATTING_ACTIVITY_OPEN = true;
		send("RedrawMessageCount");
		assertNull(MyGlobal.VIBE);
		MyGlobal.IS_CHATTING_ACTIVITY_OPEN = false;
		DBUtil.addNews(app, n, -1);
		send("RedrawMessageCount");
		assertEquals("2", badge.getText().toString());
		assertArrayEquals(new long[] { 0, 200, 300, 500 }, shadowOf(MyGlobal.VIBE).getPattern());

		app.pingtaiNewCount = 3;
		send("RedrawPingtaiMessageCount");
		// The badge shows the database unread count (2) plus the platform count (3), giving 5.
		assertEquals("5", badge.getText().toString());

		// ForceLogout is expected to clear the login state, the user index and the stored
		// password, then start the splash activity with call_type 1, the extra StartLoginTest uses
		// to open the login form.
		send("ForceLogout");
		assertFalse(UtilsMe.isLogin(app));
		assertEquals(0, app.user.getUserIdx());
		assertEquals("", MyUtil.readSecurePrefer(app, "user_password"));
		Intent it = shadowOf(app).getNextStartedActivity();
		is(splashActivity.class, it);
		assertEquals(1, it.getIntExtra("call_type", 0));
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		MainActivity m = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press returns false and only shows the toast. Idling 3000 ms lets that
		// window pass, so the next press counts as a first press again, and the press right after
		// it finishes the activity and sets app.logout.
		assertFalse(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		idleMs(3000);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(m.isFinishing());
		assertTrue(app.logout);
	}

	@Test
	public void notificationRoutedByPushType() {
		// 100 (聊天) 在 ChatTest
		int[] types = { 108, 109, 110, 102 };
		// There are three classes for four push types: the first three types are expected to start
		// these activities. The last type (102) starts nothing and instead selects tab 2 with the
		// bar shown.
		Class<?>[] to = { SpListActivity.class, HaoyouShenqingListActivity.class, YonghuZhiliaoActivity.class };
		for (int i = 0; i < types.length; i++) {
			NewsItem n = new NewsItem();
			n.pushType = types[i];
			n.targetIdx = 1002;
			// The pending item and the force flag are read when the activity starts. The flag is
			// expected to clear at once, while the routed activity starts only after a delay,
			// hence the empty peek before idling 500 ms.
			app.splash_item = n;
			app.splash_force = true;
			MainActivity m = main();
			assertFalse(app.splash_force);
			assertNull(shadowOf(m).peekNextStartedActivity());
			idleMs(500);
			Intent it = shadowOf(m).getNextStartedActivity();
			if (i < to.length) is(to[i], it);
			else {
				assertNull(it);
				assertEquals(2, m.getTabHost().getCurrentTab());
				assertTrue(barShown(m));
			}
			// Only the profile case (index 2) is checked for the target user index under
			// IT_KEY_IDX.
			if (i == 2) assertEquals(1002, it.getLongExtra("IT_KEY_IDX", 0));
		}
	}
}
