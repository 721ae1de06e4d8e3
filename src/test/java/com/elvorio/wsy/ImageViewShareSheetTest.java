/*
 * Robolectric tests for the full-screen image viewer and the share action sheet. The viewer is
 * tested in list mode (call_type 1), where the page dots depend on the image count and an empty
 * list closes it. It is also tested in portrait mode (call_type 2), where a tap closes it. The
 * sheet is tested for the choice each row returns, for cancelling through secMain, and for how the
 * Refresh row differs between the web view and QR-code sources.
 */
package com.elvorio.wsy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.AppTestBase;
import org.selrivo.MyUtil;

public class ImageViewShareSheetTest extends AppTestBase {
	static final String RES = "http://api.server.example:80/YAChatManage/resources/uploads/sucai/";

	ImageViewActivity viewer(String... urls) {
		// current is the last index, so three URLs select position 2, as asserted below.
		Intent it = new Intent(app, ImageViewActivity.class).putExtra("call_type", 1).putExtra("current", urls.length - 1)
				.putExtra("image_list", new ArrayList<>(Arrays.asList(urls)));
		return Robolectric.buildActivity(ImageViewActivity.class, it).setup().get();
	}

	@Test
	public void viewerListShowsDotsSingleNoneEmptyCloses() {
		ImageViewActivity a = viewer(RES + "1.png", RES + "2.png", RES + "3.png");
		View navi = a.findViewById(R.id.navi);
		assertEquals(View.VISIBLE, navi.getVisibility());
		navi.measure(0, 0);
		// The expected width grows with the count: three images give 3·2·3dp plus 2·7dp, each part
		// converted to pixels separately.
		assertEquals(3 * 2 * MyUtil.convertDipToPixels(a, 3) + 2 * MyUtil.convertDipToPixels(a, 7), navi.getMeasuredWidth());
		Gallery g = a.findViewById(R.id.gallery);
		assertEquals(3, g.getAdapter().getCount());
		assertEquals(2, g.getSelectedItemPosition());
		assertFalse(a.isFinishing());

		// A single image hides the dots entirely, and an empty list finishes the viewer at once.
		assertEquals(View.GONE, viewer(RES + "1.png").findViewById(R.id.navi).getVisibility());
		assertTrue(viewer().isFinishing());
	}

	@Test
	public void portraitHidesDotsAndClosesOnTap() {
		Intent it = new Intent(app, ImageViewActivity.class).putExtra("call_type", 2).putExtra("image_url", RES + "1.png");
		ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, it).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.navi).getVisibility());
		assertEquals(1, ((Gallery) a.findViewById(R.id.gallery)).getAdapter().getCount());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.secBody).performClick();
		assertTrue(a.isFinishing());
	}

	ActionSheetShareActivity sheet(int from) {
		Intent it = new Intent(app, ActionSheetShareActivity.class).putExtra("IT_KEY_FROME_TYPE", from);
		ActionSheetShareActivity a = Robolectric.buildActivity(ActionSheetShareActivity.class, it).setup().get();
		// This lets posted and delayed main-looper work finish before the sheet is used or
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	/** Taps the view and lets the hide animation end; answers the result the sheet set. */
	ShadowActivity tap(ActionSheetShareActivity a, int id) {
		a.findViewById(id).performClick();
		// Without idling, the sheet would not yet be finishing when the result is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(a.isFinishing());
		return shadowOf(a);
	}

	@Test
	public void sheetRowsReturnTheirChoice() {
		int[][] rows = {{R.id.llWechat, ActionSheetShareActivity.WECHAT}, {R.id.llWechatMoment, ActionSheetShareActivity.WECHAT_MOMENT},
				{R.id.llSina, ActionSheetShareActivity.SINA}, {R.id.llQQ, ActionSheetShareActivity.QQ},
				{R.id.llBrowser, ActionSheetShareActivity.BROWSER}, {R.id.llCopyLink, ActionSheetShareActivity.COPYLINK},
				{R.id.llRefresh, ActionSheetShareActivity.REFRESH}};
		for (int[] r : rows) {
			// A fresh sheet is built for each row because every tap finishes the activity.
			ShadowActivity s = tap(sheet(ActionSheetShareActivity.FROM_TYPE_WEBVIEW), r[0]);
			assertEquals(Activity.RESULT_OK, s.getResultCode());
			// A missing extra reads as 0, so each row must put its own constant under "selected".
			assertEquals(r[1], s.getResultIntent().getIntExtra("selected", 0));
		}
	}

	@Test
	public void sheetOutsideTapCancelsAndQrHidesRefresh() {
		ActionSheetShareActivity a = sheet(ActionSheetShareActivity.FROM_TYPE_WEBVIEW);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llRefresh).getVisibility());
		// A tap on secMain finishes the sheet with RESULT_CANCELED and no choice.
		assertEquals(Activity.RESULT_CANCELED, tap(a, R.id.secMain).getResultCode());
		// For the QR-code source, Refresh stays in the layout but is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, sheet(ActionSheetShareActivity.FROM_TYPE_QRCORD).findViewById(R.id.llRefresh).getVisibility());
	}
}
