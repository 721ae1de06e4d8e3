// Stand-in for the Tencent X5 browser SDK's WebViewClient. com.tencent.smtt.sdk.WebView hands it to its
// inner android.webkit.WebView through an android.webkit.WebViewClient that forwards these calls.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient
{
	/** false: the view loads the url itself. */
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return false;
	}

	/** Called when a page starts loading; nothing to do by default. */
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
	}

	/** Called when a page has loaded; nothing to do by default. */
	public void onPageFinished(WebView view, String url)
	{
	}
}
