/*
 * Has no layout and finishes within onCreate. It stores the tapped item in application-wide state,
 * recreates a live MainActivity if there is one, and brings MainActivity to the front.
 */
package com.elvorio.wsy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvorio.wsy.items.NewsItem;

import org.selrivo.MyGlobal;

/**
 * 通知点击: 把通知的 item 交给 MainActivity (splash_item/splash_force), MainActivity 按 pushType 转到对应画面.
 * MainActivity 已在运行时重建它, 由新的 onCreate 转到该画面.
 */
public class notifyActionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyGlobal myglobal = (MyGlobal) getApplication();
		NewsItem item = getIntent().getParcelableExtra("item");
		// splash_item and splash_force must be set before recreate() so that the rebuilt
		// MainActivity sees them.
		myglobal.splash_item = item;
		myglobal.splash_force = true;
		if (myglobal.mainActivity != null) myglobal.mainActivity.recreate();

		Intent it = new Intent(this, MainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
		finish();
	}
}
