/*
 * Exercises the paged list in SpListActivity. Pages load on open and each time the last row is
 * reached, while a pull-to-refresh or a local broadcast resets the list to the first page. Each
 * row's copy, save, share, detail and image actions produce clipboard text, saved files or started
 * activities. getThread_flag is read as true while a page request runs, and a failed request is
 * expected to clear it so later loads still work.
 */
package com.elvorio.wsy.faxian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvorio.wsy.ActionSheetShareActivity;
import com.elvorio.wsy.ImageViewActivity;
import com.elvorio.wsy.R;
import com.elvorio.wsy.webviewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.AppTestBase;
import org.selrivo.MyUtil;
import org.selrivo.server.StubServer;

public class SpListActivityTest extends AppTestBase {
	/**
	 * Image URLs in the server's data are this prefix plus a number and ".png".
	 */
	static final String RES = "http://api.server.example:80/YAChatManage/resources/uploads/sucai/";
	SpListActivity act;
	PullToRefreshListView ptr;
	ListView list;

	/**
	 * Returns -1 before an adapter is set. Otherwise it unwraps the HeaderViewListAdapter the
	 * pull-to-refresh list installs, so header rows are not counted.
	 */
	int count() {
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	void open() {
		login();
		act = Robolectric.buildActivity(SpListActivity.class, new Intent(app, SpListActivity.class)).setup().get();
		ptr = act.findViewById(R.id.lvList);
		list = ptr.getRefreshableView();
	}

	/**
	 * Waits for both the item count and the cleared loading flag, so the page is seen only after
	 * its request has ended.
	 */
	void await(int n) throws Exception {
		waitFor(() -> count() == n && !act.getThread_flag());
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Scrolls so that item i (0-based) is first and answers its row. */
	View row(int i) {
		// Header rows come before item 0, so the position is shifted by the header count. The
		// child index subtracts the first visible position because getChildAt counts only rows on
		// screen.
		list.setSelection(i + list.getHeaderViewsCount());
		idle(100);
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Drags the list down from its top and lets go, as a finger does. */
	void pull() {
		row(0);
		// Moves from y 10 to 600 with events 20 ms apart, far enough to trigger a refresh; the
		// repeated 600 makes the lift happen where the finger stopped.
		drag(10, 50, 70, 600, 600);
	}

	/** A finger down at the first y, moved through the others, lifted at the last. */
	void drag(float... ys) {
		// The first event is DOWN, the last UP and the rest MOVE, all at x 100 with times i*20 ms.
		for (int i = 0; i < ys.length; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
	}

	@Test
	public void pagesLoadOnOpenScrollRefreshAndBroadcast() throws Exception {
		open();
		// The counts go 10, 20, 25: reaching each last row asks for the next page, and the third
		// page holds only 5 items.
		await(10);
		row(9);
		await(20);
		row(19);
		await(25);
		row(24);
		assertFalse(act.getThread_flag());
		assertEquals(25, count());
		pull();
		await(10);
		row(9);
		await(20);
		row(0);
		// The refresh broadcast, like the pull, is expected to leave only the first 10 items.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvorio.wsy.broadcast.sucai_refresh"));
		await(10);

		// 快速滑向末尾，下一页未回时刷新: 清空的列表照常滑动，旧一页的应答不再追加
		row(6);
		// Dragging up from row 6 reaches the end and starts a next-page request; the synchronous
		// refresh broadcast is then sent while that request is still pending.
		drag(400, 300, 200, 100, 0, 0);
		assertTrue(act.getThread_flag());
		LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.elvorio.wsy.broadcast.sucai_refresh"));
		await(10);
		// Sleeping and then idling gives the old page's reply time to arrive. The count staying at
		// 10 and row 0 holding the first item show that reply was not appended.
		Thread.sleep(300);
		idle(100);
		assertEquals(10, count());
		assertEquals("夏季新品连衣裙（第1期）", ((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void rowActionsCopySaveShareDetailAndImage() throws Exception {
		ImageLoader.getInstance().clearMemoryCache();
		open();
		await(10);
		View r = row(2);
		String link = "http://shop.example/weixinpl/mshop/product_detail.php?pid=103";
		r.findViewById(R.id.rlSpTxt).performClick();
		// Copying joins the row text, a newline and the detail link with customer_id and fromuser
		// appended, then shows a toast.
		assertEquals("精选好物推荐：轻薄防晒外套，品质保证，点击查看详情。\n" + link + "&customer_id=41&fromuser=5001",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());

		File cache = null;
		// Waits until images 3 to 6 are in the image loader's disk cache; cache ends up as the
		// file for image 6.
		for (int i = 3; i <= 6; i++) {
			File f = cache = ImageLoader.getInstance().getDiskCache().get(RES + i + ".png");
			waitFor(() -> f.exists());
		}
		File dir = new File(MyUtil.getMonthPath(app, 1001, 1, 0));
		// 第一张还没进缓存: 提示网络错误，其余照存
		ImageLoader.getInstance().getDiskCache().get(RES + "3.png").delete();
		// With image 3 gone from the cache, saving is expected to toast a network failure yet
		// still store the other three in the month folder. The file names start with sucaiku_, and
		// the last name in sorted order has image 6's bytes.
		r.findViewById(R.id.rlSpSave).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("网络连接失败"));
		String[] saved = dir.list();
		assertEquals(3, saved.length);
		Arrays.sort(saved);
		assertTrue(saved[0].startsWith("sucaiku_"));
		assertArrayEquals(Files.readAllBytes(cache.toPath()), Files.readAllBytes(new File(dir, saved[saved.length - 1]).toPath()));

		r.findViewById(R.id.rlSpShare).performClick();
		// Share starts the sheet for a result with the QR source type. The test runs the sheet,
		// taps one platform, and hands the sheet's result code and intent back to the list
		// activity, which then opens a chooser.
		Intent it = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(ActionSheetShareActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(ActionSheetShareActivity.FROM_TYPE_QRCORD, it.getIntExtra("IT_KEY_FROME_TYPE", -1));
		ActionSheetShareActivity sheet = Robolectric.buildActivity(ActionSheetShareActivity.class, it).setup().get();
		idle(500);
		sheet.findViewById(R.id.llWechat).performClick();
		idle(500);
		shadowOf(act).receiveResult(it, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, it.getAction());
		Intent send = it.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Wechat", send.getStringExtra("platform"));
		assertEquals(link + "&customer_id=41&fromuser=5001", send.getStringExtra("url"));

		// The detail button opens webviewActivity with the bare link, without the share
		// parameters, and the item's title.
		r.findViewById(R.id.tvDetail).performClick();
		it = shadowOf(act).getNextStartedActivity();
		assertEquals(webviewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(link, it.getStringExtra("page_url"));
		assertEquals("轻薄防晒外套（第3期）", it.getStringExtra("title"));

		View cell = ((ViewGroup) r.findViewById(R.id.llImageList)).getChildAt(0).findViewById(R.id.ivImg2);
		// 没经过 splash 启动: 格子仍是屏宽减 30dp 的三分之一
		assertEquals((app.getResources().getDisplayMetrics().widthPixels - MyUtil.convertDipToPixels(app, 30)) / 3, cell.getLayoutParams().width);
		// Clicking the first cell opens the image viewer with all four URLs of the row and current
		// set to 1.
		cell.performClick();
		it = shadowOf(act).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(Arrays.asList(RES + "3.png", RES + "4.png", RES + "5.png", RES + "6.png"), it.getStringArrayListExtra("image_list"));
		assertEquals(1, it.getIntExtra("current", -1));

		// Row 3 has no images, so saving only shows a toast.
		row(3).findViewById(R.id.rlSpSave).performClick();
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkFailureToastsAndReleasesFlags() throws Exception {
		// With the server stopped, the first page fails: the toast shows, the progress view is
		// hidden and the flag clears. The finally block restarts the server so the later pull
		// loads 10 items, showing that the failure left nothing stuck.
		StubServer.start().stop();
		try {
			open();
			waitFor(() -> !act.getThread_flag());
			assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, act.findViewById(R.id.section_progress).getVisibility());
		} finally {
			StubServer.start();
		}
		pull();
		await(10);
	}
}
