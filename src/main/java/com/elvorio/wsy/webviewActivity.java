/*
 * Shows a page in an X5WebView, with the header taken from the title extra or else from the loaded
 * page. The option button opens ActionSheetShareActivity with request code 421. onActivityResult
 * turns the chosen entry into opening the browser, copying a link, reloading, or a social share
 * through call_share. A default icon is written to a cache file once, for the platform that needs
 * a local image.
 */
package com.elvorio.wsy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareSdkItem;
import cn.sharesdk.onekeyshare.ShareSdkItem1;
import cn.sharesdk.onekeyshare.ShareSdkUtil;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;

import org.selrivo.MyUtil;
import org.selrivo.X5WebView;

/**
 * 网页画面 (page_url, title, hideFunc). 更多按钮打开分享菜单, 按选择处理这一页.
 */
public class webviewActivity extends MyBaseActivity2 {

	private static final String FILE_NAME = "pic_wsy.jpg";

	private X5WebView mWebView;
	private TextView tvTitle;
	private String m_strUrl = "";
	private String m_strTitle = "";
	/**
	 * Set by onPageFinished and used as the share text. It stays "" until a page with a non-empty
	 * title has finished loading.
	 */
	private String m_strPageTitle = "";
	/**
	 * Local path of the share image, or null if writing it failed.
	 */
	private String strShareImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Intent it = getIntent();
		m_strUrl = it.getStringExtra("page_url");
		m_strTitle = it.getStringExtra("title");

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(MyUtil.isEmpty(m_strTitle) ? "" : m_strTitle);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.loOption).setOnClickListener(this);
		if (it.getBooleanExtra("hideFunc", false)) {
			findViewById(R.id.loOption).setVisibility(View.GONE);
		}

		mWebView = (X5WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Empty titles are ignored, so an earlier page title is kept. The header follows
				// the page only when no title extra was given.
				if (view.getTitle() != null && !view.getTitle().equals("")) {
					m_strPageTitle = view.getTitle();
					if (MyUtil.isEmpty(m_strTitle)) tvTitle.setText(m_strPageTitle);
				}
				super.onPageFinished(view, url);
			}
		});
		if (!MyUtil.isEmpty(m_strUrl)) mWebView.loadUrl(m_strUrl);

		initImagePath();
	}

	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			strShareImage = cachePath + FILE_NAME;
			File file = new File(strShareImage);
			// The file is written only when it does not exist yet, so later openings reuse the
			// same JPEG. Any throwable leaves strShareImage null.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			strShareImage = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.loOption:
				Intent it = new Intent(this, ActionSheetShareActivity.class);
				it.putExtra(GlobalConst.IT_KEY_FROME_TYPE, ActionSheetShareActivity.FROM_TYPE_WEBVIEW);
				startActivityForResult(it, 421);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancelled sheet and a null mContext are ignored.
		if (requestCode == 421 && resultCode == RESULT_OK && mContext != null) {
			int selected = data.getIntExtra("selected", 0);
			if (selected == ActionSheetShareActivity.BROWSER) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl())));
			} else if (selected == ActionSheetShareActivity.COPYLINK) {
				// Copy link uses the URL the screen was opened with, while browser and share use
				// currentUrl().
				MyUtil.copyToClipboard(mContext, MyUtil.getFenxiangUrl(mContext, m_strUrl,
						myglobal.user.getThird_userIdx(), "41"));
			} else if (selected == ActionSheetShareActivity.REFRESH) {
				// Refresh returns to the opening URL rather than reloading the page now shown.
				mWebView.loadUrl(m_strUrl);
			} else {
				call_share(selected);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 当前显示的网址, 还没有时是打开的网址
	private String currentUrl() {
		String url = mWebView.getUrl();
		return MyUtil.isEmpty(url) ? m_strUrl : url;
	}

	private void call_share(int share_type) {
		// Example: a page URL with no "?" gets "?customer_id=41&fromuser=<third user id>" appended
		// by getFenxiangUrl. A URL that already has a query gets "&" instead.
		String linkUrl = MyUtil.getFenxiangUrl(mContext, currentUrl(), myglobal.user.getThird_userIdx(), "41");
		String stitle = getResources().getString(R.string.app_name);
		String sContent = m_strPageTitle;
		String shareImg = "http://img.example:80/YAChatManage/resources/images/icon_app.png";
		// Each platform gets its own title form. The moments and microblog entries prefix the app
		// name in 【】 to the page title, and microblog also puts the link in the text. QZone takes
		// the local image file where the others take the remote image URL, and any other
		// share_type shares nothing.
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
					.setComment("【" + stitle + "】  " + sContent + " " + linkUrl)
					.setText("【" + stitle + "】  " + sContent + " " + linkUrl)
					.setImagePath(strShareImage)
					.setFilePath(strShareImage)
					.setImgUrl(shareImg)
					.setUrl(linkUrl)
					.setPlatform(SinaWeibo.NAME)
					.setSiteUrl(linkUrl));
		} else if (share_type == ActionSheetShareActivity.QZONE) {
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle).setContent(sContent)
					.setImgUrl(strShareImage).setLinkUrl(linkUrl)
					.setPlatform(QZone.NAME));
		} else if (share_type == ActionSheetShareActivity.QQ) {
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle).setContent(sContent)
					.setImgUrl(shareImg).setLinkUrl(linkUrl)
					.setPlatform(QQ.NAME));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached and its children removed before destroy(). Any exception
			// here is swallowed so that closing the screen cannot fail.
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		} catch (Exception e) {
		}
	}
}
