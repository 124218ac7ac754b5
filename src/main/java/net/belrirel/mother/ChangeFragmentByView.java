/*
 * Draws one bottom-tab button, a square icon centred above a line of text. Both are cross-faded
 * between their plain look and a single highlight colour as alpha moves from 0 to 1. The defaults
 * are 12sp text, a green highlight and an empty label. onSizeChanged fixes the icon square that
 * onDraw paints into. setIconAlpha, called from the main activity's tab handling, triggers the
 * redraw.
 */
package net.belrirel.mother;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tab indicator: icon and text (android:src, android:text, android:textSize, android:textColor)
 * that fade from gray to the highlight colour as setIconAlpha goes from 0 to 1.
 */
public class ChangeFragmentByView extends View {

	/** sorted as obtainStyledAttributes requires */
	private static final int[] ATTRS = { android.R.attr.textSize,
			android.R.attr.textColor, android.R.attr.src, android.R.attr.text };

	private Bitmap icon;
	private String text = "";
	private int color = Color.rgb(0x45, 0xc0, 0x1a);
	/**
	 * Highlight amount from 0 (plain) to 1 (full highlight colour); it starts at 0.
	 */
	private float alpha;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect iconRect = new Rect();

	public ChangeFragmentByView(Context context) {
		this(context, null);
	}

	public ChangeFragmentByView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 0 to 3 follow the order of ATTRS.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		paint.setTextSize(a.getDimension(0, 12 * getResources().getDisplayMetrics().scaledDensity));
		color = a.getColor(1, color);
		Drawable d = a.getDrawable(2);
		// Only bitmap drawables are used. Any other drawable leaves icon null, and only the text
		// is drawn.
		if (d instanceof BitmapDrawable) {
			icon = ((BitmapDrawable) d).getBitmap();
		}
		CharSequence t = a.getText(3);
		if (t != null) {
			text = t.toString();
		}
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The icon is the largest square that fits the padded width and the height left after one
		// line of text, centred with the text below it. For example, w=100, h=120, no padding and
		// textH=20 give size 100 at (0,0).
		int textH = (int) (paint.descent() - paint.ascent());
		int size = Math.max(0, Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom() - textH));
		int left = (w - size) / 2;
		int top = (h - size - textH) / 2;
		iconRect.set(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 255*alpha rounded up: 0.5 gives 128, so the plain layer draws at 127 and the highlight
		// layer at 128.
		int a = (int) Math.ceil(255 * alpha);
		if (icon != null) {
			paint.setColorFilter(null);
			paint.setAlpha(255 - a);
			canvas.drawBitmap(icon, null, iconRect, paint);
			// SRC_IN keeps the icon's shape and transparency but paints every pixel in the
			// highlight colour.
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			paint.setAlpha(a);
			canvas.drawBitmap(icon, null, iconRect, paint);
			// The filter is cleared so the text is drawn with plain colours.
			paint.setColorFilter(null);
		}
		float x = (getWidth() - paint.measureText(text)) / 2;
		// ascent is negative, so the baseline sits one ascent below the icon's bottom edge.
		float y = iconRect.bottom - paint.ascent();
		paint.setColor(Color.GRAY);
		// setColor also sets alpha, so each setAlpha must come after its setColor.
		paint.setAlpha(255 - a);
		canvas.drawText(text, x, y, paint);
		paint.setColor(color);
		paint.setAlpha(a);
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 设置高亮程度，0到1
	 */
	public void setIconAlpha(float alpha) {
		this.alpha = alpha;
		invalidate();
	}
}
