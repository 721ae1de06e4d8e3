package org.selrivo;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvorio.wsy.UtilsMe;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.server.StubServer;

public class RulesTest extends AppTestBase {
	private static final String RES = "http://app.example:80/YAChatManage/resources/";
	private static final String CROP = "http://app.example:80/YAChatManage/clientAPI/getCropImage?url=u.png&w=";

	@Test
	public void utilsMePreferencesAndUrls() {
		assertEquals(CROP + "100&h=100", UtilsMe.getImgCrop("u.png", 100));
		assertEquals(CROP + "50&h=50", UtilsMe.getImgCrop("u.png", 50));
		assertEquals("u.png", UtilsMe.getImgCrop("u.png", 60));
		assertEquals(CROP + "750&h=410", UtilsMe.getImgCrop("u.png", 750, 410));
		assertEquals("u.png", UtilsMe.getImgCrop("u.png", 0, 410));
		assertEquals("http://x.example/a.png", UtilsMe.getImgUrl("http://x.example/a.png"));
		assertEquals(RES + "uploads/a.png", UtilsMe.getImgUrl("uploads/a.png"));

		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(app, 1002));
		UtilsMe.setMiantimoshiYonghu(app, 1002, true);
		UtilsMe.setMiantimoshiYonghu(app, 1002, true);
		UtilsMe.setMiantimoshiYonghu(app, 1003, true);
		assertTrue(UtilsMe.isSetMiantiFalseByUserIdx(app, 1002));
		UtilsMe.setMiantimoshiYonghu(app, 1002, false);
		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(app, 1002));
		assertTrue(UtilsMe.isSetMiantiFalseByUserIdx(app, 1003));

		UtilsMe.setGonggaoInfoJArr(app, "{}");
		assertEquals("", UtilsMe.getGonggaoImgUrl(app));
		UtilsMe.setGonggaoInfoJArr(app, "{\"filePath\":\"uploads/splash/notice.png\"}");
		assertEquals(RES + "uploads/splash/notice.png", UtilsMe.getGonggaoImgUrl(app));

		assertEquals("女", UtilsMe.getSex(app, 0));
		assertEquals("男", UtilsMe.getSex(app, 1));
		assertEquals("", UtilsMe.getSex(app, 7));
		assertEquals("已婚", UtilsMe.getMarryState(app, 2));
		assertEquals("单身", UtilsMe.getMarryState(app, 1));
		assertEquals("保密", UtilsMe.getMarryState(app, 7));

		UtilsMe.setTabInfoJObj(app, "{\"title\":\"商城\"}");
		UtilsMe.setTabInfoJObj(app, null);
		assertEquals("{\"title\":\"商城\"}", UtilsMe.getTabInfoJObj(app));
	}

	@Test
	public void errorResultsAndParsing() {
		for (String code : new String[] { "-1", "-102", "-103", "-104" }) {
			assertTrue(code, MyUtil.processErrorResult(app, code, "m" + code));
			assertEquals("m" + code, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(MyUtil.processErrorResult(app, "-104", ""));
		assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		assertFalse(MyUtil.processErrorResult(app, "1", "ok"));
		assertFalse(MyUtil.processErrorResult(app, "-5", "x"));
		assertEquals(shown, ShadowToast.shownToastCount());

		assertEquals(12, MyUtil.getIntFromString(" 12 "));
		assertEquals(0, MyUtil.getIntFromString("1a"));
		assertEquals(0, MyUtil.getIntFromString(null));
		assertEquals(9999999999L, MyUtil.getLongFromString("9999999999"));
		assertEquals(0, MyUtil.getLongFromString("x"));
		assertEquals(0, MyUtil.getLongFromString(null));
	}

	@Test
	public void networkFailureGivesState1() throws Exception {
		login();
		final List<Integer> states = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				states.add(m.getData().getInt("state"));
			}
		};
		RequestParams p = new RequestParams();
		p.put("userToken", app.user.getUserToken());
		StubServer.start().stop();
		try {
			new MyHttpConnection().post(app, 311, p, h);
			waitFor(() -> !states.isEmpty());
		} finally {
			StubServer.start();
		}
		assertEquals(1, (int) states.get(0));
		new MyHttpConnection().post(app, 311, p, h);
		waitFor(() -> states.size() == 2);
		assertEquals(0, (int) states.get(1));
	}
}
