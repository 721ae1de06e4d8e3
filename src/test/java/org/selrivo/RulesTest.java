/*
 * Checks UtilsMe and MyUtil helpers against fixed inputs. It covers crop and image URLs, the
 * per-user hands-free list, the notice image URL, sex and marriage labels, tab info storage, and
 * which server result codes are treated as account errors with a toast.
 */
package org.selrivo;

import static org.junit.Assert.*;

import com.elvorio.wsy.UtilsMe;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTestBase {
	private static final String RES = "http://app.example:80/YAChatManage/resources/";
	private static final String CROP = "http://app.example:80/YAChatManage/clientAPI/getCropImage?url=u.png&w=";

	@Test
	public void utilsMePreferencesAndUrls() {
		// Crop URLs are built for 100 and 50, but 60 returns the input unchanged; in the two-size
		// form a zero width also returns the input unchanged.
		assertEquals(CROP + "100&h=100", UtilsMe.getImgCrop("u.png", 100));
		assertEquals(CROP + "50&h=50", UtilsMe.getImgCrop("u.png", 50));
		assertEquals("u.png", UtilsMe.getImgCrop("u.png", 60));
		assertEquals(CROP + "750&h=410", UtilsMe.getImgCrop("u.png", 750, 410));
		assertEquals("u.png", UtilsMe.getImgCrop("u.png", 0, 410));
		assertEquals("http://x.example/a.png", UtilsMe.getImgUrl("http://x.example/a.png"));
		// A path without a scheme gets the resources prefix, while a full URL is kept as given.
		assertEquals(RES + "uploads/a.png", UtilsMe.getImgUrl("uploads/a.png"));

		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(app, 1002));
		// Adding 1002 twice and removing it once is expected to clear it, while 1003 stays set.
		UtilsMe.setMiantimoshiYonghu(app, 1002, true);
		UtilsMe.setMiantimoshiYonghu(app, 1002, true);
		UtilsMe.setMiantimoshiYonghu(app, 1003, true);
		assertTrue(UtilsMe.isSetMiantiFalseByUserIdx(app, 1002));
		UtilsMe.setMiantimoshiYonghu(app, 1002, false);
		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(app, 1002));
		assertTrue(UtilsMe.isSetMiantiFalseByUserIdx(app, 1003));

		UtilsMe.setGonggaoInfoJArr(app, "{}");
		// Notice info without filePath gives an empty URL.
		assertEquals("", UtilsMe.getGonggaoImgUrl(app));
		UtilsMe.setGonggaoInfoJArr(app, "{\"filePath\":\"uploads/splash/notice.png\"}");
		assertEquals(RES + "uploads/splash/notice.png", UtilsMe.getGonggaoImgUrl(app));

		assertEquals("女", UtilsMe.getSex(app, 0));
		assertEquals("男", UtilsMe.getSex(app, 1));
		// Unknown codes give an empty sex label but a marriage label of 保密.
		assertEquals("", UtilsMe.getSex(app, 7));
		assertEquals("已婚", UtilsMe.getMarryState(app, 2));
		assertEquals("单身", UtilsMe.getMarryState(app, 1));
		assertEquals("保密", UtilsMe.getMarryState(app, 7));

		UtilsMe.setTabInfoJObj(app, "{\"title\":\"商城\"}");
		// Passing null is expected to keep the tab info saved before.
		UtilsMe.setTabInfoJObj(app, null);
		assertEquals("{\"title\":\"商城\"}", UtilsMe.getTabInfoJObj(app));
	}

	@Test
	public void processErrorResultTellsAccountErrors() {
		// Codes -1, -102, -103 and -104 return true and toast the server's message, and an empty
		// message falls back to a fixed format-error text. Codes 1 and -5 return false and show no
		// toast.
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
	}
}
