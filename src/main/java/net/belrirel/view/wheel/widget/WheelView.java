/*
 * Draws a vertical picker by asking the adapter for one recycled item view per visible row and
 * painting it at an offset from the centre, then two gray lines around the selected row. Touch
 * drags accumulate in scrollOffset; scroll moves currentItem whenever the offset passes a full
 * item height, and release snaps to the nearer neighbour and resets the offset. Listeners are told
 * the scroll started on the first move of a drag and finished on release or cancel. setViewAdapter
 * and setCurrentItem clamp the index to the adapter's count.
 */
package net.belrirel.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.belrirel.view.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel: shows VISIBLE_ITEMS items around the current one; dragging moves it, releasing
 * snaps to the nearest item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the row drawn at the centre; setCurrentItem, scroll and the release snap keep it
	 * within 0 to count minus 1.
	 */
	private int currentItem;
	/**
	 * Pixels the rows are shifted from their resting place, positive when dragged down; at either
	 * end of the list it is bounded to half an item height.
	 */
	private float scrollOffset;
	private float lastY;
	private boolean scrolling;
	private int itemHeight;
	/**
	 * A single view reused for every row: onDraw passes it back to the adapter as convertView,
	 * then measures, lays out and draws it, so rows never exist as separate children.
	 */
	private View itemView;
	private Paint linePaint = new Paint();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40dp per row; with VISIBLE_ITEMS of 5, the wanted height is 200dp plus padding.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		linePaint.setColor(Color.GRAY);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Dropped so the new adapter is never handed a view that the old adapter created.
		itemView = null;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// Example: with 10 items, index 12 becomes 9 and -3 becomes 0; an empty adapter yields 0.
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		scrollOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop()
				+ getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float center = getHeight() / 2f;
		// Paints one extra row beyond each visible edge (3 on each side of the centre for 5
		// visible), so rows sliding in during a drag are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			itemView = viewAdapter.getItem(i, itemView, null);
			if (itemView == null) {
				continue;
			}
			itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, getWidth(), itemHeight);
			// Example: view height 200, itemHeight 40, centre 100: the current row starts at 80
			// and the next at 120, both shifted by scrollOffset.
			float top = center - itemHeight / 2f + (i - currentItem) * itemHeight + scrollOffset;
			canvas.save();
			canvas.translate(0, top);
			itemView.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			scroll(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, an offset past half a row selects the neighbour in the drag direction;
			// otherwise the wheel settles back on the current item.
			if (scrollOffset > itemHeight / 2f && currentItem > 0) {
				currentItem--;
			} else if (scrollOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
				currentItem++;
			}
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/** 拖动dy像素，越过一项时更换当前项 */
	private void scroll(float dy) {
		// Example with itemHeight 40 at item 3: a total dy of +90 moves to item 1 and leaves an
		// offset of 10. At item 0 the offset is then capped at +20, so the wheel can be pulled
		// past the first row by at most half a row.
		scrollOffset += dy;
		while (scrollOffset >= itemHeight && currentItem > 0) {
			currentItem--;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset <= -itemHeight && currentItem < getItemsCount() - 1) {
			currentItem++;
			scrollOffset += itemHeight;
		}
		float limit = itemHeight / 2f;
		if (currentItem == 0) {
			scrollOffset = Math.min(scrollOffset, limit);
		}
		if (currentItem == getItemsCount() - 1) {
			scrollOffset = Math.max(scrollOffset, -limit);
		}
		invalidate();
	}
}
