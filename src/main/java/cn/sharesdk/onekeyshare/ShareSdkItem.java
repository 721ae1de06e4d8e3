/*
 * Mutable holder for share content with chainable setters: getInstance returns a new object and
 * each setter returns that same object, so a caller can write
 * getInstance().setTitle(t).setLinkUrl(u) and pass the result on.
 */
package cn.sharesdk.onekeyshare;

/**
 * 分享内容 (ShareSdkUtil.showShare)
 */
public class ShareSdkItem
{
	/**
	 * Has no setter, so it stays false unless a caller assigns the public field directly.
	 */
	public boolean showContentEditor = false;
	public String platform;
	public String title;
	public String linkUrl;
	public String content;
	public String imgUrl;

	public static ShareSdkItem getInstance()
	{
		return new ShareSdkItem();
	}

	public ShareSdkItem setPlatform(String platform)
	{
		this.platform = platform;
		return this;
	}

	public ShareSdkItem setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public ShareSdkItem setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
		return this;
	}

	public ShareSdkItem setContent(String content)
	{
		this.content = content;
		return this;
	}

	public ShareSdkItem setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
		return this;
	}
}
