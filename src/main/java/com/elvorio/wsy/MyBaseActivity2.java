/*
 * Base for screens that handle their own clicks: it keeps the context and MyGlobal as the other
 * base activities do, and adds an optional waiting overlay, a busy flag that subclasses set before
 * a network request and clear in their handler, a toast helper and shared image-loader settings.
 */
package com.elvorio.wsy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.selrivo.MyGlobal;

public abstract class MyBaseActivity2 extends Activity implements View.OnClickListener {
	protected Context mContext = null;
	protected MyGlobal myglobal = null;

	/**
	 * Null until a subclass assigns it; the show and hide methods do nothing while it is null.
	 */
	protected View waitingBox = null;
	private boolean thread_flag = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions optionsIcon = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myglobal = (MyGlobal) getApplication();
	}

	@Override
	protected void onDestroy() {
		mContext = null;
		super.onDestroy();
	}

	public abstract void onClick(View v);

	public void showWaitingView() {
		if (waitingBox != null) waitingBox.setVisibility(View.VISIBLE);
	}

	public void hideWaitingView() {
		if (waitingBox != null) waitingBox.setVisibility(View.GONE);
	}

	public boolean getThread_flag() {
		return thread_flag;
	}

	public void setThread_flag(boolean flag) {
		thread_flag = flag;
	}

	/**
	 * Callers pass mContext, which onDestroy sets to null, so the check turns a late call into a
	 * no-op.
	 */
	public void shortToast(Context context, String msg) {
		if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 通过ImageLoader显示图片；defaultResId不为0时先显示它
	public void showImageByLoader(String url, ImageView imageView, DisplayImageOptions options, int defaultResId) {
		if (defaultResId != 0) imageView.setImageResource(defaultResId);
		imageLoader.displayImage(url, imageView, options);
	}
}
