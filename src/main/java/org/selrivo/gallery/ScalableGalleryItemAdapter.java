/*
 * Supplies a Gallery with one ImageView per image URL. Each image is loaded through Universal
 * Image Loader into a view sized from window metrics taken at construction, or taken again by
 * calling getWindowSize. In portrait mode each item is a square cropped to the window width; in
 * any other mode it fills the window and fits the whole image.
 */
package org.selrivo.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏图片浏览的数据: mode "normal" 按窗口大小完整显示, "portrait" (头像) 显示为窗口宽的正方形
 */
@SuppressWarnings("deprecation")
public class ScalableGalleryItemAdapter extends BaseAdapter
{
	/**
	 * This static field is shared by all instances and is used only when the constructor's context
	 * is not an Activity.
	 */
	public static Activity parentActivity;

	private final Context mContext;
	private final String mMode;
	private final ArrayList<String> mUrls;
	private final DisplayImageOptions mOptions;
	private int mWidth;
	private int mHeight;

	public ScalableGalleryItemAdapter(Context context, String mode, ArrayList<String> urls)
	{
		mContext = context;
		mMode = mode;
		mUrls = urls;
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		// If neither source is available, mWidth and mHeight stay 0, so items get 0×0 layout
		// params.
		if (context instanceof Activity) getWindowSize((Activity) context);
		else if (parentActivity != null) getWindowSize(parentActivity);
	}

	/** 记录窗口大小 (屏幕旋转后再调用) */
	public void getWindowSize(Activity activity)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}

	@Override
	public int getCount()
	{
		return mUrls.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is reused only when it is an ImageView. Params are set on every call, so
		// sizes picked up by a later getWindowSize also reach recycled views.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		if ("portrait".equals(mMode))
		{
			// For example, a 1080×1920 window gives 1080×1080 items, cropped to fill the square.
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else
		{
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The memory and disk cache options are reused for every position, so paging back to an
		// image can avoid a new download.
		ImageLoader.getInstance().displayImage(mUrls.get(position), imageView, mOptions);
		return imageView;
	}
}
