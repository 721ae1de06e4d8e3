/*
 * Builds and shows a OnekeyShare share dialog from one of two share item types. Both methods set
 * the same dialog options in the same order and differ only in which item fields feed the title
 * link, text and link.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import com.elvorio.wsy.R;

public class ShareSdkUtil
{
	public static void showShare(Context context, ShareSdkItem shareItem)
	{
		OnekeyShare oks = new OnekeyShare();
		// Silent is the inverse of showContentEditor, so an item that asks for the editor gets a
		// non-silent share.
		oks.setSilent(!shareItem.showContentEditor);
		// With a null platform, no platform is set on the dialog and the rest of the setup is the
		// same.
		if (shareItem.platform != null) 
		{
			oks.setPlatform(shareItem.platform);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(shareItem.title);
		oks.setTitleUrl(shareItem.linkUrl);

		oks.setText(shareItem.content);
		oks.setImageUrl(shareItem.imgUrl);
		oks.setUrl(shareItem.linkUrl);
		oks.setComment(shareItem.content);
		// The app name from resources is reused for the site, the venue name and the venue
		// description.
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareItem.linkUrl);
		oks.setVenueName(context.getResources().getString(R.string.app_name));
		oks.setVenueDescription(context.getResources().getString(R.string.app_name));

		oks.show(context);
		
	}
	
	public static void showShare1(Context context,ShareSdkItem1 shareItem1)
	{
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!shareItem1.showContentEditor);
		if (shareItem1.platform != null) 
		{
			oks.setPlatform(shareItem1.platform);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(shareItem1.title);
		// Url serves as title link, link and site link, and Text as both text and comment, the
		// same as content and linkUrl do in showShare.
		oks.setTitleUrl(shareItem1.Url);

		oks.setText(shareItem1.Text);
		oks.setImageUrl(shareItem1.imgUrl);
		oks.setUrl(shareItem1.Url);
		oks.setComment(shareItem1.Text);
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareItem1.Url);
		oks.setVenueName(context.getResources().getString(R.string.app_name));
		oks.setVenueDescription(context.getResources().getString(R.string.app_name));

		oks.show(context);
	}
}
