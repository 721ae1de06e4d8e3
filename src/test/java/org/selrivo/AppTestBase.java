package org.selrivo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.Manifest;
import com.elvorio.wsy.UtilsMe;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selrivo.server.StubServer;

/** Host side shared by the tests: the server replacement, the installed app's permission, a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MyGlobal app;

	@Before
	public void setUpHost() {
		// start() comes before reset() because an earlier test may have stopped the server; reset
		// drops state left by earlier tests.
		StubServer.start().reset();
		app = (MyGlobal) RuntimeEnvironment.getApplication();
		// Grants the app's own permission so code that checks it can proceed.
		shadowOf(app).grantPermissions(Manifest.permission.qianchenggou);
	}

	/** Logs in user 1001 (13800000001) as a finished login leaves it. */
	protected void login() {
		JSONObject info = new JSONObject();
		info.put("userIdx", "1001");
		info.put("userToken", "tok-1001-a7f3");
		info.put("userPhone", "13800000001");
		info.put("userName", "张晓明");
		info.put("third_userIdx", "5001");
		info.put("third_weixin_openid", "oWx-5001");
		// The password is saved separately; tests expect "123456" in the built URLs.
		MyUtil.saveUserInfo(app, info, "123456");
		UtilsMe.setIsLogin(app, true);
	}

	/** Runs the main looper until the condition holds (network replies arrive on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 100 tries, 50 ms apart: gives up with an AssertionError after about 5 s.
		for (int i = 0; i < 100; i++) {
			// Idles before each check so replies posted from network threads have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
