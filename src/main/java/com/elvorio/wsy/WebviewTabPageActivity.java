/*
 * Hosts a tab page in an X5 WebView that loads a per-user access URL built from the link path
 * passed in the intent. onPause saves the current URL. onResume either loads a fresh access URL
 * when the logged-in user index has changed, or restores the saved URL on any resume after the
 * first. The web client sends tel, mailto and other non-http scheme links to outside apps, loads
 * http links in place, and records the last one for the JavaScript bridge's login check. The
 * options button opens a share sheet for a result, and a draggable floating button shows the tab
 * bar or starts login.
 */
package com.elvorio.wsy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareSdkItem;
import cn.sharesdk.onekeyshare.ShareSdkItem1;
import cn.sharesdk.onekeyshare.ShareSdkUtil;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.selrivo.DebugLog;
import org.selrivo.MyUtil;
import org.selrivo.X5WebView;

public class WebviewTabPageActivity extends MyBaseActivity2 implements View.OnClickListener
{
	/**
	 * Set in onCreate; every later callback and lifecycle method uses it without a null check.
	 */
	private X5WebView mWebView = null;
	/**
	 * Request code for the upload chooser; the share sheet uses 421, and onActivityResult tells
	 * the two apart by this code.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final String FILE_NAME = "pic_wsy.jpg";
	/**
	 * Path of the cached JPEG written by initImagePath, or null if writing it failed; Weibo and
	 * QZone shares use it as their image.
	 */
	private String strShareImage;
	/**
	 * Becomes true once an outside app has been launched from a link; after that, any page confirm
	 * dialog is cancelled and the activity finishes.
	 */
	private boolean flag_redirect = false;
	/**
	 * Upload callback held between openFileChooser and onActivityResult; it is cleared after one
	 * delivery so a late result is ignored.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private String m_strLinkpath = "";
	/**
	 * When this intent title is empty, onPageFinished shows the page's own title and stores it
	 * below as the share text.
	 */
	private String m_strTitle = "";
	private String m_strPageTitle = "";
	private RelativeLayout btnBack;

	private TextView tvTitle;

	/**
	 * Last http URL routed through shouldOverrideUrlLoading; it stays null until the first
	 * intercepted link, and androidLogin reads it.
	 */
	private String mCurrentUrl;

	/**
	 * User index seen at the last create or resume; onResume compares it with the current user to
	 * detect a login change.
	 */
	private long lCurrentUserIdx = 0;
	/**
	 * True only until the first onResume, so the page that onCreate has just started loading is
	 * not replaced.
	 */
	private boolean bFirst = true;


	/**
	 * Set after an alipays link is launched, so the next navigation to the alipay gateway is
	 * undone with goBack.
	 */
	private boolean firstAlipaysUrl = false;
	/**
	 * Last alipays URL launched; the same URL arriving again is not launched a second time.
	 */
	private String alipaysUrl;
	private String mapiUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_webview);
		mWebView = (X5WebView) findViewById(R.id.webView);

		mWebView.setVerticalScrollbarOverlay(false);
        if(mWebView.getX5WebViewExtension() != null) {
            mWebView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }

        Intent it = getIntent();
		// Both extras may be absent; initView shows an empty title when IT_KEY_1 is empty.
		m_strTitle = it.getStringExtra("IT_KEY_1");
		m_strLinkpath = it.getStringExtra("IT_KEY_2");

		// initView must run before the page loads, because the web client callbacks write to
		// tvTitle and btnBack.
		initView();
		initWebView();

		BrowseWebPage(MyUtil.getFangwenUrl(mContext, m_strLinkpath,
				"41", myglobal.user.getThird_userIdx(),
				myglobal.user.getThird_weixin_openid(),
				myglobal.user.getThird_weixin_openid(), myglobal.user.getUserPassword()));

		// Recorded after the first load so that onResume can compare it with the current user.
		lCurrentUserIdx = myglobal.user.getThird_userIdx();

		initImagePath();
	}

	@Override
	protected void onResume() {

		// For example, created while user 5 is signed in and resumed after logging in as user 7:
		// the page reloads with user 7's credentials.
		if(lCurrentUserIdx != myglobal.user.getThird_userIdx()){
			mWebView.loadUrl(MyUtil.getFangwenUrl(mContext, m_strLinkpath,
					"41", myglobal.user.getThird_userIdx(),
					myglobal.user.getThird_weixin_openid(),
					myglobal.user.getThird_weixin_openid(), myglobal.user.getUserPassword()));
		}
		else {
            // A later resume by the same user restores the URL saved in onPause instead of the
            // start page.
            if(!bFirst) {
                mWebView.loadUrl(UtilsMe.getSouyePageUrl(mContext));
            }
		}

		lCurrentUserIdx = myglobal.user.getThird_userIdx();
		bFirst = false;

		
		super.onResume();
	}
	@Override
	protected void onPause()
	{
			// Saved here so onResume can return to the same page after the activity comes back.
			UtilsMe.setSouyePageUrl(mContext,mWebView.getUrl());
            super.onPause();
	}

	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (!MyUtil.isEmpty(m_strTitle)) tvTitle.setText(m_strTitle);
		else tvTitle.setText("");

		btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		// Kept hidden until onPageFinished finds back history; INVISIBLE keeps its space in the
		// layout.
		btnBack.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(this);

		findViewById(R.id.loOption).setVisibility(View.VISIBLE);
		findViewById(R.id.loOption).setOnClickListener(this);

		findViewById(R.id.btnClose).setVisibility(View.GONE);
		createFloatView();
	}

	private void initImagePath()
	{
		try
		{
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			strShareImage = cachePath + FILE_NAME;
			File file = new File(strShareImage);
			// The icon is written only once; an existing file is reused as it is, even if its
			// content is different.
			if (!file.exists())
			{
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						getResources(), R.drawable.default_icon);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 gives the largest JPEG; any exception along the way sets the path to
				// null, and the shares fall back to a null image path.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
			strShareImage = null;
		}
	}

	private void BrowseWebPage(String url)
	{
		String appCacheDir = this.getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setAppCachePath(appCacheDir);
		String ua = mWebView.getSettings().getUserAgentString();
		// Appends a token and the app version name to the default agent, so every request from
		// this view carries both.
		mWebView.getSettings().setUserAgentString(ua + "; sr_wsy_xy_user/" + Utils.getVersionName(this));
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new WebViewClientClass());
		// Downloads are not handled in place: the URL goes to any app that can view it. If no app
		// can, the exception is printed and the download is dropped.
		mWebView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		DebugLog.i(url);

		mWebView.loadUrl(url);
		// Page script reaches the bridge as window.android.androidLogin().
		mWebView.addJavascriptInterface(new JsInterface(this), "android");
	}

	private class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result)
		{
			return super.onJsAlert(null, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result)
		{
			// After an outside app was launched, a confirm dialog closes this page instead of
			// being shown.
			if (flag_redirect)
			{
				result.cancel();
				finish();
				return true;
			}
			return super.onJsConfirm(view, url, message, result);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType)
		{
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// The chooser accepts every type; the size and extension limits in the text below are
			// shown to the user but not enforced here.
			i.setType("*/*");
			final String fileUploadText = "选择操作 \n" +
                    "文件尺寸: 小于 2MB , 可用扩展名: jpg, jpeg, gif, png";
			SpannableStringBuilder sps = new SpannableStringBuilder(
					fileUploadText);
			// The span starts after the four-character heading, so only the limits line is drawn
			// at size 11 and the heading keeps the default size.
			sps.setSpan(new AbsoluteSizeSpan(11), 4, fileUploadText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			startActivityForResult(Intent.createChooser(i, sps),
					FILECHOOSER_RESULTCODE);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture)
		{
			// The accept type and capture mode are dropped, so every upload opens the same generic
			// chooser.
			openFileChooser(uploadMsg, "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == FILECHOOSER_RESULTCODE)
		{
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing intent delivers null, which releases the web view's
			// pending upload instead of leaving it waiting.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else if(requestCode == 421){
			// Result of the share sheet opened by the loOption click; each selected action maps to
			// one branch below.
			if(resultCode == RESULT_OK && mContext != null) {
				int selected = data.getIntExtra("selected", 0);
				if (selected == ActionSheetShareActivity.WECHAT_MOMENT) {
					call_share(ActionSheetShareActivity.WECHAT_MOMENT);
				} else if (selected == ActionSheetShareActivity.SINA) {
					call_share(ActionSheetShareActivity.SINA);
				} else if (selected == ActionSheetShareActivity.QQ) {
					call_share(ActionSheetShareActivity.QQ);
				} else if (selected == ActionSheetShareActivity.QZONE) {
					call_share(ActionSheetShareActivity.QZONE);
				} else if (selected == ActionSheetShareActivity.WECHAT) {
					call_share(ActionSheetShareActivity.WECHAT);
				} else if (selected == ActionSheetShareActivity.BROWSER) {
					// Opens the page currently shown, not the starting link path.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
					startActivity(intent);
				} else if (selected == ActionSheetShareActivity.COPYLINK) {
					// The copied link is built from the starting link path, while call_share
					// builds from the current page URL.
					MyUtil.copyToClipboard(mContext,
							MyUtil.getFenxiangUrl(mContext, m_strLinkpath, myglobal.user.getThird_userIdx(),
									"41"));
				} else if (selected == ActionSheetShareActivity.REFRESH) {
					mWebView.loadUrl(MyUtil.getFangwenUrl(mContext, m_strLinkpath,
							"41", myglobal.user.getThird_userIdx(),
							myglobal.user.getThird_weixin_openid(),
							myglobal.user.getThird_weixin_openid(), myglobal.user.getUserPassword()));
				}
			}
		}
	}

	/**
	 * Every share outcome is ignored.
	 */
	PlatformActionListener shareLst = new PlatformActionListener()
	{
		@Override
		public void onError(Platform platform, int action, Throwable t)
		{

		}

		@Override
		public void onComplete(Platform platform, int action,
							   HashMap<String, Object> res)
		{
		}

		@Override
		public void onCancel(Platform platform, int action)
		{
		}
	};

	private void call_share(int share_type) {
		DebugLog.i(m_strLinkpath);
		// The share link wraps the page URL currently shown, so sharing after navigating points at
		// the inner page.
		String linkUrl = MyUtil.getFenxiangUrl(mContext, mWebView.getUrl(), myglobal.user.getThird_userIdx(),
				"41");
		String stitle = getResources().getString(R.string.app_name);

		String sContent = m_strPageTitle;
		String shareImg = "http://img.example:80/YAChatManage/resources/images/icon_app.png";
		// WeChat, Moments and QQ use the remote icon URL. Moments puts the app name in brackets
		// before the page title in its title. Weibo puts the link inside its text. QZone passes
		// the local cached file path as its image URL.
		if (share_type == ActionSheetShareActivity.WECHAT) {
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle).setContent(sContent).setImgUrl(shareImg)
					.setLinkUrl(linkUrl).setPlatform(Wechat.NAME));
		} else if (share_type == ActionSheetShareActivity.WECHAT_MOMENT) {
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle("【" + stitle + "】  " + sContent).setContent(sContent)
					.setImgUrl(shareImg).setLinkUrl(linkUrl)
					.setPlatform(WechatMoments.NAME));
		} else if (share_type == ActionSheetShareActivity.SINA) {
			ShareSdkUtil.showShare1(this, ShareSdkItem1.getInstance()
					.setTitle(stitle)
					.setComment("【" + stitle + "】  " + sContent + " "  + linkUrl)
					.setText("【" + stitle + "】  " + sContent + " "  + linkUrl)
					.setImagePath(strShareImage)
					.setFilePath(strShareImage)
					.setImgUrl(shareImg)
					.setUrl(linkUrl)
					.setPlatform(SinaWeibo.NAME)
					.setSiteUrl(linkUrl));
		} else if (share_type == ActionSheetShareActivity.QZONE) {
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle).setContent(sContent)
					.setImgUrl(strShareImage)
					.setLinkUrl(linkUrl)
					.setPlatform(QZone.NAME));
		} else if (share_type == ActionSheetShareActivity.QQ) {
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle)
					.setContent(sContent)
					.setImgUrl(shareImg)
					.setLinkUrl(linkUrl)
					.setPlatform(QQ.NAME));
		}
	}

	//悬浮窗相关坐标
	private int lastX, lastY;
	private int downX,downY;
	private int SCREENW,SCREENH;
	private int DIS;
	private void createFloatView() {
		// Screen bounds are captured once, so the drag clamp does not follow later rotation.
		SCREENW = UtilsMe.getScreenW(this);
		SCREENH = UtilsMe.getScreenH(this);

		// Movement in pixels beyond which a press counts as a drag rather than a tap.
		DIS = 20;

		Button btnBell = (Button) findViewById(R.id.btnBell);
		btnBell.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						lastX = (int)event.getRawX();
						lastY = (int)event.getRawY();

						downX = lastX;
						downY = lastY;

						break;

					case MotionEvent.ACTION_MOVE:
						// Deltas are measured from the previous move event, not from the press, so
						// each step moves the button only by the latest finger motion.
						int dx = (int)event.getRawX() - lastX;
						int dy = (int)event.getRawY() - lastY;

						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;

						// Each edge is clamped while the width is kept. For example, left -10 and
						// right 90 becomes 0 and 100.
						if (left < 0) {
							right += -left;
							left = 0;
						}
						if (top < 0) {
							bottom += -top;
							top = 0;
						}
						if (right > SCREENW) {
							left -= (right - SCREENW);
							right = SCREENW;
						}
						if (bottom > SCREENH) {
							top -= (bottom - SCREENH);
							bottom = SCREENH;
						}

						// layout() moves the view directly; its layout params are not changed.
						v.layout(left, top, right, bottom);

						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();

						v.postInvalidate();

						break;

					case MotionEvent.ACTION_UP:
						// Consumes the release after a drag of more than 20 pixels, so no click
						// fires. A smaller movement returns false, and the button's own handling
						// turns it into a click.
						if (Math.abs((int)event.getRawX() - downX) > DIS
								|| Math.abs((int)event.getRawY() - downY) > DIS){
							return true;
						}

						break;
				}

				return false;
			}
		});

		btnBell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UtilsMe.isLogin(mContext)) {
					// Sends a broadcast for the tab bar when signed in; otherwise login is
					// started.
					Intent it = new Intent("com.elvorio.wsy.action.ShowTabbar");
					mContext.sendBroadcast(it);
				}
				else{
					goToLogin();
				}
			}
		});

	}

	private void goToLogin(){
		Intent it = new Intent(mContext,splashActivity.class);
		// call_type 1 is read by splashActivity.
		it.putExtra("call_type",1);
		startActivity(it);
	}


	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.btnBack:
				// Goes back only while there is history; otherwise the tap does nothing.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				break;
			case R.id.loOption:
				it = new Intent(this, ActionSheetShareActivity.class);
			    it.putExtra("IT_KEY_FROME_TYPE",ActionSheetShareActivity.FROM_TYPE_WEBVIEW);
				startActivityForResult(it, 421);
				break;

			case R.id.btnClose:
				finish();
				break;
		}
	}

	private class JsInterface
	{
		private Context jContext;

		public JsInterface(Context context)
		{
			jContext = context;
		}

		@JavascriptInterface
		public void androidLogin() {
			// Login is started only when the user is not signed in and the last intercepted URL is
			// one that UtilsMe marks as blocked.
			if(!UtilsMe.isLogin(jContext) && UtilsMe.isBlockUrl(jContext, mCurrentUrl)) goToLogin();
		}
	}


	private class WebViewClientClass extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true with no context leaves the navigation unhandled.
			if(mContext == null) return true;

			DebugLog.i(url);
			
			// After an alipays launch, a redirect to the gateway is reversed. Any other URL except
			// the bare gateway or another alipays link clears the flag.
			if(url.startsWith("https://mapi.alipay.com") && firstAlipaysUrl){
				view.goBack();
				firstAlipaysUrl = false;
				return false;
			}
			else{
				if(firstAlipaysUrl && !url.equals("https://mapi.alipay.com") && !url.startsWith("alipays")){
					firstAlipaysUrl = false;
				}
			}

			if(url.startsWith("tel:"))
			{
				MyUtil.gotoIntentCallPhone(mContext, url);
				return true;
			}
			else if(url.startsWith("mailto"))
			{
				MyUtil.gotoIntentCallEmail(mContext, url, null, "");
				return true;
			}
			else if(!url.startsWith("http") && url.indexOf("://") > 0){ //外部应用//
				if(url.startsWith("alipays")) {
					firstAlipaysUrl = true;
					// A repeat of the last launched alipays URL returns false without opening the
					// app again.
					if(url.equals(alipaysUrl)){ //杜绝二次路由//
						return false;
					}
					alipaysUrl = url;
				}

				try
				{
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					// Set only once startActivity succeeds, so a failed launch leaves confirm
					// dialogs working normally.
					flag_redirect = true;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return true;
			}
			else{
				// Loading here and returning true keeps http navigation inside this view, and
				// records the URL for the bridge.
				view.loadUrl(url);
				mCurrentUrl = url;
				return true;
			}

		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Images are blocked from onPageStarted until this point, so text renders first.
			mWebView.getSettings().setBlockNetworkImage(false);
			if (MyUtil.isEmpty(m_strTitle) && view.getTitle() != null && !view.getTitle().equals(""))
			{
				m_strPageTitle = view.getTitle();
				tvTitle.setText(m_strPageTitle);
			}
			// The back button is visible exactly when the web view has history to go back to.
			if(mWebView.canGoBack()) {
				btnBack.setVisibility(View.VISIBLE);
			}
			else{
				btnBack.setVisibility(View.INVISIBLE);
			}
			setProgressBarIndeterminateVisibility(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			mWebView.getSettings().setBlockNetworkImage(true);
			setProgressBarIndeterminateVisibility(true);
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back walks the web history first; with no history, the key is reported unhandled
			// rather than passed to the base handler.
			if (mWebView.canGoBack())
			{
				mWebView.goBack();
				ret = true;
			}
			else{
				ret = false;
			}
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			// The web view is removed from its parent before destroy; any exception here is
			// ignored.
			mainLayout.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		} catch (Exception e) {

		}
	}


	private void initWebView(){
	}

}
