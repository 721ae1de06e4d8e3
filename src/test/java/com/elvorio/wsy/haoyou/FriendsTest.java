/*
 * Covers the friend tab, the new-friend request list, a profile screen and the me tab, with user
 * 1001 logged in before each test. Badge numbers are stored through UtilsMe, and local broadcasts
 * make an open screen redraw them. Accepting a request is expected to send one list-refresh
 * broadcast that reloads the friend tab.
 */
package com.elvorio.wsy.haoyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvorio.wsy.GlobalConst;
import com.elvorio.wsy.R;
import com.elvorio.wsy.UtilsMe;
import com.elvorio.wsy.wode.WodeMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.selrivo.AppTestBase;
import org.selrivo.MyUtil;

public class FriendsTest extends AppTestBase {
	@Before
	public void in() {
		login();
	}

	/**
	 * A null intent means a plain explicit intent for the class.
	 */
	private <T extends Activity> T open(Class<T> c, Intent it) {
		return Robolectric.buildActivity(c, it == null ? new Intent(app, c) : it).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row from the adapter instead of the list's children, so it works whether or not
	 * the row has been laid out.
	 */
	private static View row(Activity a, int i) {
		ListView lv = a.findViewById(R.id.lvList);
		return lv.getAdapter().getView(i, null, lv);
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.lvList)).getAdapter().getCount();
	}

	/**
	 * Idling the main looper after the local broadcast lets the registered receivers run before
	 * the assertions.
	 */
	private void local(String action) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
		idle();
	}

	@Test
	public void friendListBadgeAndProfile() throws Exception {
		UtilsMe.setXinpengyouBadge(app, 2);
		HaoyouMainActivity m = open(HaoyouMainActivity.class, null);
		// The friend list arrives from the server on another thread, so the row count is polled.
		waitFor(() -> rows(m) == 1);
		assertEquals("静静", text(row(m, 0), R.id.tvName));
		TextView badge = m.findViewById(R.id.tvBadge);
		assertEquals("2", badge.getText().toString());
		UtilsMe.setXinpengyouBadge(app, 3);
		local(GlobalConst.BROADCAST_XINPENGYOU_SHENQING);
		assertEquals("3", badge.getText().toString());
		// A badge of 0 is expected to hide the view rather than show "0".
		UtilsMe.setXinpengyouBadge(app, 0);
		local(GlobalConst.BROADCAST_XINPENGYOU_SHENQING);
		assertEquals(View.GONE, badge.getVisibility());

		ListView lv = m.findViewById(R.id.lvList);
		lv.performItemClick(row(m, 0), 0, 0);
		Intent it = shadowOf(m).getNextStartedActivity();
		// Clicking a friend passes its user index as a long under IT_KEY_IDX, and the profile
		// activity is built from that same intent.
		assertEquals(1002L, it.getLongExtra(GlobalConst.IT_KEY_IDX, 0));
		YonghuZhiliaoActivity p = open(YonghuZhiliaoActivity.class, it);
		View d = p.getWindow().getDecorView();
		// The profile also loads asynchronously, so the name is polled before the sex and marriage
		// labels are checked.
		waitFor(() -> text(d, R.id.tvName).equals("李文静"));
		assertEquals("性别：女", text(d, R.id.tvSex));
		assertEquals("婚姻状况：已婚", text(d, R.id.tvMarry));
	}

	@Test
	public void acceptRequestRefreshesFriendList() throws Exception {
		UtilsMe.setXinpengyouBadge(app, 1);
		HaoyouMainActivity m = open(HaoyouMainActivity.class, null);
		waitFor(() -> rows(m) == 1);
		// Records every list-refresh action sent, so the test can check it went out exactly once.
		final List<String> sent = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				sent.add(i.getAction());
			}
		}, new IntentFilter(GlobalConst.BROADCAST_HAOYOU_LIEBIAO_REFRESH));

		// Opening the request list is expected to clear the new-friend badge before any row loads.
		m.findViewById(R.id.rlXinpengyou).performClick();
		HaoyouShenqingListActivity s = open(HaoyouShenqingListActivity.class, shadowOf(m).getNextStartedActivity());
		assertEquals(0, UtilsMe.getXinpengyouBadge(app));
		waitFor(() -> rows(s) == 1);
		View r = row(s, 0);
		assertEquals("王建国", text(r, R.id.tvName));
		r.findViewById(R.id.btnAccept).performClick();
		// Accepting removes the request row. After the refresh broadcast, the friend tab reloads
		// to two rows with the new friend second.
		waitFor(() -> rows(s) == 0);
		assertEquals(1, sent.size());
		waitFor(() -> rows(m) == 2);
		assertEquals("王建国", text(row(m, 1), R.id.tvName));
	}

	@Test
	public void meTabShowsUserAndSwitchesWritePreferences() {
		// Only vibrateMode is set true, so the loop expects box 1 checked and the others clear,
		// and each click flips the matching stored preference.
		MyUtil.setBooleanPreferences(app, "vibrateMode", true);
		WodeMainActivity w = open(WodeMainActivity.class, null);
		View d = w.getWindow().getDecorView();
		assertEquals("张晓明", text(d, R.id.tvName));
		assertEquals("手机：13800000001", text(d, R.id.tvPhone));
		int[] ids = { R.id.cbVoiceMode, R.id.cbVibrateMode, R.id.cbPTSetSound, R.id.cbPTSetVibrate };
		String[] keys = { "voiceMode", "vibrateMode", "PTSetSound", "PTSetVibrate" };
		for (int i = 0; i < 4; i++) {
			boolean was = i == 1;
			assertEquals(keys[i], was, ((CheckBox) d.findViewById(ids[i])).isChecked());
			d.findViewById(ids[i]).performClick();
			assertEquals(keys[i], !was, MyUtil.getBooleanPreferences(app, keys[i]));
		}
	}
}
