/*
 * A Tencent X5 web view for layouts that, as soon as it is built, turns on JavaScript,
 * script-opened windows, DOM storage and wide-viewport overview fitting, and turns zoom off.
 */
package org.selrivo;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 应用内浏览器 (布局中使用), 打开 JavaScript 等设置
 */
public class X5WebView extends WebView
{
	public X5WebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Settings are applied right after super, and this is the only constructor, so every
		// instance inflated from a layout starts with them.
		initWebViewSettings();
	}

	private void initWebViewSettings()
	{
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(false);
	}
}
