/*
 * Opens the home tab's web page activity from the intent MainActivity registered for "主页" and
 * drives its web view through Robolectric shadows. It covers the first URL built from the user
 * info, what is reloaded on resume, and how the web view client routes URL schemes. It also covers
 * the share sheet results, the login call from the page's script interface, and the bell button.
 * The controller c is kept so tests can pause and resume the same instance.
 */
package com.elvorio.wsy;

import static com.elvorio.wsy.StartLoginTest.is;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.AppTestBase;
import org.selrivo.MyUtil;
import org.selrivo.X5WebView;

public class WebTabTest extends AppTestBase {
	/**
	 * PAGE is the URL the tab is expected to load first for user 1001. It carries the shop index
	 * percent-encoded as redirect_url, followed by that user's ids and password as query
	 * parameters.
	 */
	static final String SHOP = "http://shop.example/weixinpl/mshop/", CART = SHOP + "cart.php",
			PAGE = "http://shop.example/weixinpl/common_shop/jiushop/forward.php?redirect_url=http%3A%2F%2Fshop.example%2Fweixinpl%2Fmshop%2Findex.php"
					+ "&customer_id=41&user_id=5001&openid=oWx-5001&unionid=oWx-5001&password=123456";
	MainActivity main;
	ActivityController<WebviewTabPageActivity> c;
	Activity tab;
	WebView web;

	@Before
	public void setUp() {
		login();
		UtilsMe.setTabInfoJObj(app, "{\"title\":\"商城\",\"extra\":\"Shop\",\"linkPath\":\"index.php\"}");
		main = MainActivityTest.main();
		c = Robolectric.buildActivity(WebviewTabPageActivity.class, MainActivityTest.tab(main, "主页")).setup();
		tab = c.get();
		// The X5WebView wraps a view; its getView result is cast to WebView so Robolectric's web
		// view shadow can be queried.
		web = (WebView) ((X5WebView) tab.findViewById(R.id.webView)).getView();
	}

	/**
	 * Asks the installed web view client whether it handles the URL itself, asserts that answer,
	 * and returns the activity this caused to start, or null.
	 */
	Intent route(String url, boolean handled) {
		assertEquals(handled, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(tab).getNextStartedActivity();
	}

	String last() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void homeTabLoadsShopPageForUser() {
		assertEquals(PAGE, last());
		assertEquals("商城", ((TextView) tab.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void resumeShowsSavedPageOrNewUsersPage() {
		// Routing CART returns true and loads it, so it becomes the saved page; after the view is
		// blanked, resume is expected to reload CART.
		route(CART, true);
		c.pause();
		web.loadUrl("about:blank");
		c.resume();
		assertEquals(CART, last());

		c.pause();
		// Saving a different user's info while paused makes resume build a fresh page from the new
		// third-party ids instead of reloading the saved one.
		JSONObject u = new JSONObject();
		u.put("userIdx", "1002");
		u.put("third_userIdx", "5002");
		u.put("third_weixin_openid", "oWx-5002");
		MyUtil.saveUserInfo(app, u, "123456");
		c.resume();
		assertTrue(last(), last().endsWith("&user_id=5002&openid=oWx-5002&unionid=oWx-5002&password=123456"));
	}

	@Test
	public void clientRoutesSchemes() {
		// Each scheme is expected to become an intent with its matching action and the original
		// URL as data.
		String[][] cases = { { "tel:10086", Intent.ACTION_DIAL }, { "mailto:kf@shop.example", Intent.ACTION_SENDTO },
				{ "weixin://dl/business", Intent.ACTION_VIEW } };
		for (String[] k : cases) {
			Intent it = route(k[0], true);
			assertEquals(k[1], it.getAction());
			assertEquals(k[0], it.getDataString());
		}
		// alipays: 同一个地址不再路由
		assertNotNull(route("alipays://platformapi/pay", true));
		// The repeat returns false, so the web view would load that URL itself, and no activity
		// starts.
		assertNull(route("alipays://platformapi/pay", false));
		// A plain http URL is handled by loading it into the web view rather than starting an
		// activity.
		assertNull(route(CART, true));
		assertEquals(CART, last());
	}

	/**
	 * Opens the option menu and checks that it starts the share sheet marked as coming from a web
	 * view. It then feeds back RESULT_OK with the chosen index and returns whatever activity the
	 * tab starts in response.
	 */
	Intent choose(int selected) {
		tab.findViewById(R.id.loOption).performClick();
		ShadowActivity sa = shadowOf(tab);
		Intent req = sa.getNextStartedActivity();
		is(ActionSheetShareActivity.class, req);
		assertEquals(ActionSheetShareActivity.FROM_TYPE_WEBVIEW, req.getIntExtra("IT_KEY_FROME_TYPE", -1));
		sa.receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("selected", selected));
		return sa.getNextStartedActivity();
	}

	@Test
	public void shareSheetChoices() {
		route(CART, true);
		int[] sel = { ActionSheetShareActivity.WECHAT, ActionSheetShareActivity.WECHAT_MOMENT, ActionSheetShareActivity.SINA,
				ActionSheetShareActivity.QQ, ActionSheetShareActivity.QZONE };
		String[] names = { "Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone" };
		for (int i = 0; i < sel.length; i++) {
			Intent it = choose(sel[i]);
			assertEquals(Intent.ACTION_CHOOSER, it.getAction());
			Intent send = it.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(names[i], send.getStringExtra("platform"));
			// Each platform share carries the current page with customer_id and fromuser=5001
			// appended.
			assertEquals(CART + "?customer_id=41&fromuser=5001", send.getStringExtra("url"));
		}
		Intent it = choose(ActionSheetShareActivity.BROWSER);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(CART, it.getDataString());

		// Copy link starts nothing. The clipboard gets the shop index URL with the same two
		// parameters, not the cart page currently shown.
		assertNull(choose(ActionSheetShareActivity.COPYLINK));
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(SHOP + "index.php?customer_id=41&fromuser=5001", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// Refresh reloads the user's start page PAGE rather than the current page.
		assertNull(choose(ActionSheetShareActivity.REFRESH));
		assertEquals(PAGE, last());
	}

	@Test
	public void pageAsksForLoginOnlyOnBlockedUrlAndConfirmAnswersAtOnce() throws Exception {
		UtilsMe.setIsLogin(app, false);
		UtilsMe.setBlockMenu(app, "cart.php;my_order.php");
		// The page's "android" script object is reached by reflection; setAccessible lets the
		// method be invoked even if its class is not public.
		Object js = shadowOf(web).getJavascriptInterface("android");
		Method login = js.getClass().getMethod("androidLogin");
		login.setAccessible(true);
		// With the user logged out and cart.php on the block list, the script login call starts
		// nothing on the index page. It starts the splash activity once the current URL is CART.
		route(SHOP + "index.php", true);
		login.invoke(js);
		assertNull(shadowOf(tab).getNextStartedActivity());
		route(CART, true);
		login.invoke(js);
		is(splashActivity.class, shadowOf(tab).getNextStartedActivity());

		// onJsConfirm with a null result is expected to return false within one second, without
		// waiting on an answer.
		long t = System.nanoTime();
		assertFalse(shadowOf(web).getWebChromeClient().onJsConfirm(web, CART, "确定?", null));
		assertTrue(System.nanoTime() - t < 1000000000L);
	}

	@Test
	public void bellShowsTabsWhenLoggedInElseLogin() {
		// While logged in, the bell is expected to switch the main activity to tab 0 once the main
		// looper runs, and to start nothing. Logged out, it opens the login form (call_type 1).
		tab.findViewById(R.id.btnBell).performClick();
		idle();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertNull(shadowOf(tab).getNextStartedActivity());

		UtilsMe.setIsLogin(app, false);
		tab.findViewById(R.id.btnBell).performClick();
		Intent it = shadowOf(tab).getNextStartedActivity();
		is(splashActivity.class, it);
		assertEquals(1, it.getIntExtra("call_type", 0));
	}
}
