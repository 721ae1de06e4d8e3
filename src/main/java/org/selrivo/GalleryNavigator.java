/*
 * Draws a row of dots centred in the view, with one lit at mPosition. Its measured size follows
 * the dot count, radius and spacing plus padding.
 */
package org.selrivo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片浏览的页码圆点: 每张图一个点, 当前的点高亮
 */
public class GalleryNavigator extends View
{
	private int mSize = 0;
	private int mPosition = 0;
	private int SPACING = 10;
	private int RADIUS = 4;
	private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GalleryNavigator(Context context)
	{
		this(context, null);
	}

	public GalleryNavigator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mOnPaint.setColor(Color.WHITE);
		// 0x80FFFFFF is white at half alpha in ARGB, so unselected dots appear dimmed.
		mOffPaint.setColor(0x80FFFFFF);
	}

	public void setSize(int size)
	{
		mSize = size;
		requestLayout();
		invalidate();
	}

	/**
	 * A new position changes only a colour, not the size, so a redraw is enough. A value outside 0
	 * to mSize-1 lights no dot.
	 */
	public void setPosition(int position)
	{
		mPosition = position;
		invalidate();
	}

	public void setSPACING(int spacing)
	{
		SPACING = spacing;
		requestLayout();
	}

	public void setRADIUS(int radius)
	{
		RADIUS = radius;
		requestLayout();
	}

	private int dotsWidth()
	{
		// Example: 3 dots with RADIUS 4 and SPACING 10 give 3*8 + 2*10 = 44 px. A zero or negative
		// size gives 0.
		return mSize <= 0 ? 0 : mSize * RADIUS * 2 + (mSize - 1) * SPACING;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = dotsWidth() + getPaddingLeft() + getPaddingRight();
		int h = RADIUS * 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Example: in a 100 px wide view with 44 px of dots, x starts at 28 + 4 = 32, the first
		// dot's centre, and then steps by 18.
		float x = (getWidth() - dotsWidth()) / 2f + RADIUS;
		float y = getHeight() / 2f;
		for (int i = 0; i < mSize; i++)
		{
			canvas.drawCircle(x, y, RADIUS, i == mPosition ? mOnPaint : mOffPaint);
			x += RADIUS * 2 + SPACING;
		}
	}
}
