// Stand-in for the Tencent X5 browser SDK's IX5WebViewExtension (the X5 core's extra view settings).
// There is no X5 core here: com.tencent.smtt.sdk.WebView.getX5WebViewExtension() answers null.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebViewExtension
{
	void setScrollBarFadingEnabled(boolean enabled);
}
