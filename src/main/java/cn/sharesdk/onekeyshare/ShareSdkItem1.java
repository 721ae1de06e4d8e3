/*
 * Mutable holder for share content with more fields than ShareSdkItem, including a comment, local
 * image and file paths and a site URL; getInstance returns a new object and every setter returns
 * this, so all values can be set in one chain.
 */
package cn.sharesdk.onekeyshare;

/**
 * 分享内容, 新浪微博用 (ShareSdkUtil.showShare1)
 */
public class ShareSdkItem1
{
	/**
	 * Has no setter, so it stays false unless a caller assigns the public field directly.
	 */
	public boolean showContentEditor = false;
	public String platform;
	public String title;
	public String Url;
	public String Text;
	public String comment;
	public String imgUrl;
	public String imagePath;
	public String filePath;
	public String siteUrl;

	public static ShareSdkItem1 getInstance()
	{
		return new ShareSdkItem1();
	}

	public ShareSdkItem1 setPlatform(String platform)
	{
		this.platform = platform;
		return this;
	}

	public ShareSdkItem1 setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public ShareSdkItem1 setUrl(String url)
	{
		this.Url = url;
		return this;
	}

	public ShareSdkItem1 setText(String text)
	{
		this.Text = text;
		return this;
	}

	public ShareSdkItem1 setComment(String comment)
	{
		this.comment = comment;
		return this;
	}

	public ShareSdkItem1 setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
		return this;
	}

	public ShareSdkItem1 setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
		return this;
	}

	public ShareSdkItem1 setFilePath(String filePath)
	{
		this.filePath = filePath;
		return this;
	}

	public ShareSdkItem1 setSiteUrl(String siteUrl)
	{
		this.siteUrl = siteUrl;
		return this;
	}
}
