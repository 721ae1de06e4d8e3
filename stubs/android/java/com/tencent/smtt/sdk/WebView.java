// Stand-in for the Tencent X5 browser SDK's WebView: a FrameLayout holding an android.webkit.WebView that
// does the work. The X5 clients set on it are wrapped into android.webkit clients, so the inner view's
// callbacks reach them (with this view as their WebView). There is no X5 core: getX5WebViewExtension() is null.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebView extends FrameLayout
{
	private final android.webkit.WebView mWebView;
	private WebSettings mSettings;

	public WebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mWebView = new android.webkit.WebView(context);
		addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The android.webkit.WebView inside. */
	public View getView()
	{
		return mWebView;
	}

	public IX5WebViewExtension getX5WebViewExtension()
	{
		return null;
	}

	public WebSettings getSettings()
	{
		if (mSettings == null) mSettings = new WebSettings(mWebView.getSettings());
		return mSettings;
	}

	public void setVerticalScrollbarOverlay(boolean overlay)
	{
		mWebView.setVerticalScrollbarOverlay(overlay);
	}

	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}

	public void addJavascriptInterface(Object object, String name)
	{
		mWebView.addJavascriptInterface(object, name);
	}

	public String getUrl()
	{
		return mWebView.getUrl();
	}

	public String getTitle()
	{
		return mWebView.getTitle();
	}

	public boolean canGoBack()
	{
		return mWebView.canGoBack();
	}

	public void goBack()
	{
		mWebView.goBack();
	}

	public void destroy()
	{
		mWebView.destroy();
	}

	public void setDownloadListener(final DownloadListener listener)
	{
		mWebView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength)
			{
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	public void setWebViewClient(final WebViewClient client)
	{
		mWebView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new android.webkit.WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
			{
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon)
			{
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url)
			{
				client.onPageFinished(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client)
	{
		mWebView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient()
		{
			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result)
			{
				return client.onJsAlert(WebView.this, url, message, wrap(result));
			}

			@Override
			public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result)
			{
				return client.onJsConfirm(WebView.this, url, message, wrap(result));
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView view,
					final android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams params)
			{
				String[] types = params.getAcceptTypes();
				String acceptType = types == null ? "" : android.text.TextUtils.join(",", types);
				client.openFileChooser(new ValueCallback<Uri>()
				{
					@Override
					public void onReceiveValue(Uri value)
					{
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				}, acceptType, params.isCaptureEnabled() ? "*" : "");
				return true;
			}
		});
	}

	private static JsResult wrap(final android.webkit.JsResult result)
	{
		return new JsResult()
		{
			@Override
			public void cancel()
			{
				result.cancel();
			}
		};
	}
}
