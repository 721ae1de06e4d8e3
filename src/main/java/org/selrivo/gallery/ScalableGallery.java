/*
 * A plain Gallery with both standard constructors. It also has a public parentActivity field that
 * is stored here but never read.
 */
package org.selrivo.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 全屏图片浏览用的 Gallery
 */
@SuppressWarnings("deprecation")
public class ScalableGallery extends Gallery
{
	public Activity parentActivity;

	public ScalableGallery(Context context)
	{
		super(context);
	}

	public ScalableGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
