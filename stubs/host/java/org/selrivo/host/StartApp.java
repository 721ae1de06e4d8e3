/*
 * Stand-in for the device (the host's part of the start command): starts the server replacement,
 * grants the app its declared permission, launches the manifest's launcher under Robolectric,
 * follows each activity the app starts, prints each screen's activity and texts and writes a PNG
 * of each to target/screens/. Ends once MainActivity and its current tab are shown.
 * Run: mvn -B -Pstart test
 */
package org.selrivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvorio.wsy.MainActivity;
import com.elvorio.wsy.Manifest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.selrivo.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int screenNo = 0;

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.qianchenggou);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
		// Unlike a device, which keeps going, the walk gives up after 20 screens. It stops earlier
		// once MainActivity's current tab has been shown.
		for (int step = 0; step < 20; step++) {
			waitForReplies();
			show(activity);
			if (activity instanceof MainActivity) {
				TabHost tabHost = ((MainActivity) activity).getTabHost();
				// The tab's activity is built on its own from the tab spec's intent, not hosted
				// inside the TabHost as it would be on a device.
				Intent tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
				Activity tabActivity = Robolectric.buildActivity(launcherClass(tab), tab).setup().get();
				waitForReplies();
				show(tabActivity);
				return;
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			// 公告页倒计时结束后才打开主页
			for (int s = 0; next == null && s < 10; s++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) throw new IllegalStateException(activity.getClass().getName() + " opened nothing");
			activity = Robolectric.buildActivity(launcherClass(next), next).setup().get();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcherClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * On a device the main looper runs all the time. Here it is only drained at these points: 20
	 * rounds of idling with 100 ms sleeps, about 2 s for background replies to post their results,
	 * then one final idle.
	 */
	private static void waitForReplies() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("== " + activity.getClass().getName());
		for (String t : texts) System.out.println("   " + t);

		// Every screen is laid out and drawn at a fixed 720 by 1280 pixels, whatever the screen
		// size of a real device.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d_%s.png", ++screenNo, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   -> " + png.getPath());
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) texts.add(text.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
		}
	}
}
