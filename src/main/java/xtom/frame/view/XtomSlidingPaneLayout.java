/*
 * A side menu layout: the first child is a menu pinned at the left edge, and the second child is
 * content that slides right by `offset` pixels, up to the menu's measured width.
 * onInterceptTouchEvent records where a gesture starts and claims moves that are mostly horizontal
 * and past the touch slop. onTouchEvent then drags the content through moveTo and, on release,
 * snaps it open or closed through smoothTo. The Scroller drives each snap frame by frame from
 * computeScroll, which feeds moveTo. drawChild shades the content more strongly the further it is
 * open.
 */
package xtom.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单：第一个子控件为菜单(宽度取其layout_width)，第二个为内容，
 * 内容右滑露出菜单。setTargetView指定的控件(如ViewPager)不在首页时保留横向滑动。
 */
public class XtomSlidingPaneLayout extends ViewGroup {

	/**
	 * The top byte is the shade's alpha at full open; drawChild scales it by how far the pane is
	 * open.
	 */
	private int sliderFadeColor = 0xCCCCCCCC;

	/**
	 * A view whose own rightward swipe takes priority over opening the menu; it may stay null.
	 */
	private View targetView;

	/** 内容左边距离，0为关闭，菜单宽度为打开 */
	private int offset;

	/**
	 * Only openPane and closePane set this, so it reflects the last snap target even while that
	 * animation is still running.
	 */
	private boolean open;

	/**
	 * Becomes true once a horizontal move past the slop is claimed, and is reset on up or cancel.
	 */
	private boolean dragging;

	/**
	 * Reset to the finger's x when dragging starts, so the slop distance already travelled is not
	 * added to the drag.
	 */
	private float downX;

	private float downY;

	/**
	 * During a drag the content sits at downOffset + (x - downX), clamped by moveTo.
	 */
	private int downOffset;

	private int touchSlop;

	private Scroller scroller;

	public XtomSlidingPaneLayout(Context context) {
		this(context, null);
	}

	public XtomSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

	/**
	 * 菜单打开时内容上的遮罩颜色
	 */
	public void setSliderFadeColor(int color) {
		sliderFadeColor = color;
		invalidate();
	}

	public void setTargetView(View v) {
		targetView = v;
	}

	public boolean isOpen() {
		return open;
	}

	public void openPane() {
		open = true;
		smoothTo(range());
	}

	public void closePane() {
		open = false;
		smoothTo(0);
	}

	/**
	 * Menu width, which is both the fully open offset and the shade's scale; it is 0 when there
	 * are no children.
	 */
	private int range() {
		return getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			// Only the menu honours an exact layout_width, capped to the layout's width; negative
			// values (match_parent, wrap_content) leave it full width, e.g. w=1080 and width=720
			// give 720.
			if (i == 0 && v.getLayoutParams().width >= 0) {
				ws = MeasureSpec.makeMeasureSpec(Math.min(w, v.getLayoutParams().width), MeasureSpec.EXACTLY);
			}
			v.measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Clamps the offset in case the menu became narrower than the current offset since the
		// last layout.
		offset = Math.min(offset, range());
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// The content is laid out at the current offset, so a relayout keeps the pane where it
			// was dragged.
			int left = i == 0 ? 0 : offset;
			v.layout(left, 0, left + v.getMeasuredWidth(), v.getMeasuredHeight());
		}
	}

	private void moveTo(int x) {
		// Clamps to [0, range], e.g. with range 600, x=-40 becomes 0 and x=700 becomes 600.
		x = Math.max(0, Math.min(range(), x));
		if (getChildCount() > 1) {
			// Shifts the content by the difference instead of requesting a layout, which keeps
			// each drag frame cheap.
			getChildAt(1).offsetLeftAndRight(x - offset);
		}
		offset = x;
		invalidate();
	}

	private void smoothTo(int x) {
		// Any running snap is dropped, and the new one starts from where the content is now and
		// lasts 250 ms.
		scroller.abortAnimation();
		scroller.startScroll(offset, 0, x - offset, 0, 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame moves to its current x and asks for another frame.
		if (scroller.computeScrollOffset()) {
			moveTo(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		int range = range();
		// The shade covers only the content, and only while it is partly open; e.g. alpha 0xCC
		// (204) with offset 300 of range 600 gives 102.
		if (child == getChildAt(1) && range > 0 && offset > 0) {
			// 按打开程度在内容上绘制遮罩
			int alpha = (int) ((sliderFadeColor >>> 24) * (offset / (float) range));
			canvas.save();
			// Clipping to the content's rectangle keeps the shade off the exposed menu.
			canvas.clipRect(offset, 0, offset + child.getWidth(), getHeight());
			canvas.drawColor((alpha << 24) | (sliderFadeColor & 0xffffff));
			canvas.restore();
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without both a menu and a content child there is nothing to slide.
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			// A touch stops a running snap, so the pane stays where the finger caught it.
			scroller.abortAnimation();
			// 打开时点击内容关闭
			return offset > 0 && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				// When open, a swipe in either direction drags; when closed, only a rightward
				// swipe that the target view doesn't keep opens the menu.
				if (offset > 0 || (dx > 0 && !targetKeepsSwipe(ev))) {
					dragging = true;
					// Restarting from the current x keeps the content from jumping by the slop
					// distance.
					downX = ev.getX();
					return true;
				}
			}
			break;
		}
		return false;
	}

	/** 触点在targetView上且其还能向右翻页 */
	private boolean targetKeepsSwipe(MotionEvent ev) {
		if (targetView == null || !targetView.isShown()) {
			return false;
		}
		int[] loc = new int[2];
		int[] self = new int[2];
		targetView.getLocationOnScreen(loc);
		getLocationOnScreen(self);
		// Event coordinates are local, so both positions are converted to screen coordinates
		// before comparing them with the target's bounds.
		float x = ev.getX() + self[0];
		float y = ev.getY() + self[1];
		if (x < loc[0] || x > loc[0] + targetView.getWidth() || y < loc[1]
				|| y > loc[1] + targetView.getHeight()) {
			return false;
		}
		// A ViewPager past its first page keeps the swipe so that it can page back.
		if (targetView instanceof ViewPager) {
			return ((ViewPager) targetView).getCurrentItem() > 0;
		}
		// Other views keep the swipe while they can still scroll toward their left edge.
		return targetView.canScrollHorizontally(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN makes the rest of the gesture arrive here even when no child
			// took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// This catches gestures that reach here without passing through the intercept's drag
			// start.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				downX = ev.getX();
			}
			if (dragging) {
				moveTo(downOffset + (int) (ev.getX() - downX));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap on the visible strip of content while the pane is open closes it.
			if (!dragging) {
				if (offset > 0 && downX >= offset) {
					closePane();
				}
			} else if (offset > range() / 2) {
				openPane();
			} else {
				closePane();
			}
			dragging = false;
			break;
		}
		return true;
	}
}
