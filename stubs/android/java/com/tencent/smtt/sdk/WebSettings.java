// Stand-in for the Tencent X5 browser SDK's WebSettings: the settings of the android.webkit.WebView
// inside com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.sdk;

public class WebSettings
{
	private final android.webkit.WebSettings mSettings;

	WebSettings(android.webkit.WebSettings settings)
	{
		mSettings = settings;
	}

	public void setAppCachePath(String path)
	{
		mSettings.setAppCachePath(path);
	}

	public String getUserAgentString()
	{
		return mSettings.getUserAgentString();
	}

	public void setUserAgentString(String ua)
	{
		mSettings.setUserAgentString(ua);
	}

	public void setBlockNetworkImage(boolean flag)
	{
		mSettings.setBlockNetworkImage(flag);
	}

	public void setJavaScriptEnabled(boolean flag)
	{
		mSettings.setJavaScriptEnabled(flag);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag)
	{
		mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public void setDomStorageEnabled(boolean flag)
	{
		mSettings.setDomStorageEnabled(flag);
	}

	public void setUseWideViewPort(boolean flag)
	{
		mSettings.setUseWideViewPort(flag);
	}

	public void setLoadWithOverviewMode(boolean flag)
	{
		mSettings.setLoadWithOverviewMode(flag);
	}

	public void setSupportZoom(boolean flag)
	{
		mSettings.setSupportZoom(flag);
	}
}
