// Stand-in for ShareSDK's OnekeyShare (the one-tap share dialog). Here show(Context) opens the system
// share chooser: an ACTION_SEND text/plain intent with EXTRA_SUBJECT = title, EXTRA_TEXT = text, and
// every value set below as a String/boolean extra under its name ("title", "text", "url", "imageUrl",
// "platform", ...).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare
{
	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void setSilent(boolean silent)
	{
		params.put("silent", silent);
	}

	/** The target network: a platform class's NAME. */
	public void setPlatform(String platform)
	{
		params.put("platform", platform);
	}

	public void setTheme(OnekeyShareTheme theme)
	{
		params.put("theme", theme.name());
	}

	public void setDialogMode()
	{
		params.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize()
	{
		params.put("disableSSO", true);
	}

	public void setTitle(String title)
	{
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl)
	{
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text)
	{
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl)
	{
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url)
	{
		params.put("url", url);
	}

	public void setComment(String comment)
	{
		params.put("comment", comment);
	}

	public void setSite(String site)
	{
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl)
	{
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName)
	{
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription)
	{
		params.put("venueDescription", venueDescription);
	}

	public void show(Context context)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		for (Map.Entry<String, Object> e : params.entrySet())
		{
			if (e.getValue() instanceof Boolean) send.putExtra(e.getKey(), (Boolean) e.getValue());
			else if (e.getValue() != null) send.putExtra(e.getKey(), e.getValue().toString());
		}
		String title = (String) params.get("title");
		if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
		if (params.get("text") != null) send.putExtra(Intent.EXTRA_TEXT, (String) params.get("text"));

		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
