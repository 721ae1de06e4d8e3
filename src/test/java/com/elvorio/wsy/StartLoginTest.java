/*
 * Walks the launch path from the splash activity. With the server up, it stores tab and notice
 * info and moves to the notice screen, whose countdown, skip label and image click all lead to
 * MainActivity. With the server down, it keeps the old tab info and goes straight to MainActivity.
 * The login form refuses empty fields and a wrong password before a correct one logs in. The
 * static helpers next and is are imported by the other tests in this package.
 */
package com.elvorio.wsy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.AppTestBase;
import org.selrivo.server.StubServer;

public class StartLoginTest extends AppTestBase {

	/**
	 * Polls through waitFor because the splash activity picks its next screen after a network
	 * reply on another thread; getNextStartedActivity then consumes that intent.
	 */
	static Intent next(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Compares class names because the intent holds only a component name, not a Class object.
	 */
	static void is(Class<?> c, Intent it) {
		assertEquals(c.getName(), it.getComponent().getClassName());
	}

	Activity build(Class<? extends Activity> c, Intent it) {
		return Robolectric.buildActivity(c, it).setup().get();
	}

	Activity launch() {
		// Uses the package's launcher intent, the same start a user gets from the home screen.
		return build(splashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@Test
	public void startStoresInfoAndShowsNotice() throws Exception {
		Activity s = launch();
		Intent it = next(s);
		is(GonggaoActivity.class, it);
		assertTrue(s.isFinishing());
		assertTrue(UtilsMe.getTabInfoJObj(app).contains("商城"));
		assertEquals("http://app.example:80/YAChatManage/resources/uploads/splash/notice.png", UtilsMe.getGonggaoImgUrl(app));

		Activity g = build(GonggaoActivity.class, it);
		TextView skip = g.findViewById(R.id.tvTiaoguo);
		// The skip label counts down from 5. After 4500 ms it reads 1 and nothing has started; one
		// more second reaches the end and starts MainActivity.
		assertEquals("跳过5s", skip.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals("跳过1s", skip.getText().toString());
		assertNull(shadowOf(g).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		is(MainActivity.class, shadowOf(g).getNextStartedActivity());
		assertTrue(g.isFinishing());

		g = build(GonggaoActivity.class, it);
		g.findViewById(R.id.tvTiaoguo).performClick();
		is(MainActivity.class, shadowOf(g).getNextStartedActivity());
		assertTrue(g.isFinishing());

		// getNextStartedActivity: 最后的先出
		g = build(GonggaoActivity.class, it);
		// Clicking the notice image starts two activities, the notice page in webviewActivity and
		// MainActivity, so both are taken off the queue here.
		g.findViewById(R.id.ivImg).performClick();
		Intent web = shadowOf(g).getNextStartedActivity();
		is(webviewActivity.class, web);
		assertEquals("http://shop.example/weixinpl/mshop/notice.php?id=1", web.getStringExtra("page_url"));
		is(MainActivity.class, shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void serverDownKeepsInfoGoesToMainAndLoginSaysNetwork() throws Exception {
		// Starting and then stopping the server leaves nothing listening, so each request from the
		// app fails to connect.
		StubServer.start().stop();
		UtilsMe.setTabInfoJObj(app, "{\"title\":\"旧\"}");
		is(MainActivity.class, next(launch()));
		// The tab info saved before launch is expected to survive unchanged when the start request
		// fails.
		assertEquals("{\"title\":\"旧\"}", UtilsMe.getTabInfoJObj(app));

		Activity a = login("13800000001", "123456");
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UtilsMe.isLogin(app));
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	Activity login(String phone, String pw) {
		// call_type 1 makes the splash activity show its login form, which the helper fills and
		// submits with one click.
		Activity a = build(splashActivity.class, new Intent(app, splashActivity.class).putExtra("call_type", 1));
		((EditText) a.findViewById(R.id.etPhone)).setText(phone);
		((EditText) a.findViewById(R.id.etPassword)).setText(pw);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	@Test
	public void loginRefusesEmptyAndWrongThenLogsIn() throws Exception {
		// An empty phone and an empty password are each refused locally with a toast, checked
		// right after the click without waiting on the network.
		Activity a = login("", "123456");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		EditText pw = a.findViewById(R.id.etPassword);
		((EditText) a.findViewById(R.id.etPhone)).setText("13800000001");
		pw.setText("");
		a.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		pw.setText("654321");
		a.findViewById(R.id.btnLogin).performClick();
		// A wrong password needs a server round trip, so its toast is awaited; the login state
		// stays off and no activity starts.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UtilsMe.isLogin(app));
		assertNull(shadowOf(a).peekNextStartedActivity());

		pw.setText("123456");
		a.findViewById(R.id.btnLogin).performClick();
		is(MainActivity.class, next(a));
		assertTrue(UtilsMe.isLogin(app));
		// A successful login is expected to store the token and third-party user index from the
		// server's reply, then finish the form.
		assertEquals("tok-1001-a7f3", app.user.getUserToken());
		assertEquals(5001, app.user.getThird_userIdx());
		assertTrue(a.isFinishing());
	}
}
