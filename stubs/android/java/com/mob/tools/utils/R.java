// Stand-in for the MobTools helper class com.mob.tools.utils.R that ShareSDK ships (only getCachePath).
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R
{
	/** The app's cache folder (or its sub-folder category), created, ending in a separator. */
	public static String getCachePath(Context context, String category)
	{
		File dir = context.getCacheDir();
		if (category != null && category.length() > 0) dir = new File(dir, category);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
