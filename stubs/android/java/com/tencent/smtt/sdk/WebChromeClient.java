// Stand-in for the Tencent X5 browser SDK's WebChromeClient. com.tencent.smtt.sdk.WebView hands it to its
// inner android.webkit.WebView through an android.webkit.WebChromeClient that forwards these calls.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient
{
	/** false: the browser shows its own dialog. */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		return false;
	}

	/** false: the browser shows its own dialog. */
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
	{
		return false;
	}

	/** By default no file is chosen. */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	{
		uploadMsg.onReceiveValue(null);
	}
}
