/*
 * A ViewGroup that lays out its content child at full size, with a header bar just above its top
 * edge and a footer bar just below its bottom edge, and shows the bars by scrolling itself. A drag
 * past the touch slop moves the state from IDLE to PULL_REFRESH or PULL_LOADMORE, but only while
 * the content cannot scroll further that way. Releasing beyond the bar's height switches to
 * REFRESHING or LOADINGMORE, holds the bar in view and notifies OnStartListener; otherwise the
 * view snaps back. The busy state blocks new pulls until one of the finish methods returns it to
 * IDLE. A Scroller, driven by computeScroll, animates every snap.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多容器：包含一个内容子控件(ListView/ScrollView等)，
 * 内容到顶时下拉触发onStartRefresh，到底时上拉触发onStartLoadmore，
 * 完成后由调用方调用refreshSuccess/refreshFailed/loadmoreSuccess/loadmoreFailed。
 */
public class XtomRefreshLoadmoreLayout extends ViewGroup {

	/**
	 * The PULL states last while the finger is down; REFRESHING and LOADINGMORE last until the
	 * caller reports a result.
	 */
	private static final int IDLE = 0;
	private static final int PULL_REFRESH = 1;
	private static final int PULL_LOADMORE = 2;
	private static final int REFRESHING = 3;
	private static final int LOADINGMORE = 4;

	private LinearLayout header;

	private LinearLayout footer;

	private int state = IDLE;

	private boolean refreshable = true;

	private boolean loadmoreable = true;

	private OnStartListener onStartListener;

	/**
	 * Reference Y for the drag; it is reset when a pull begins so the bar offset starts from 0
	 * instead of jumping by the slop distance.
	 */
	private float downY;

	/**
	 * Smaller vertical moves never start a pull and stay with the content.
	 */
	private int touchSlop;

	private Scroller scroller;

	public XtomRefreshLoadmoreLayout(Context context) {
		super(context);
		init();
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		scroller = new Scroller(getContext());
		header = makeBar("下拉刷新");
		footer = makeBar("上拉加载更多");
		// getContentView skips the header and footer by identity, so their child index does not
		// matter.
		addView(header);
		addView(footer);
	}

	private LinearLayout makeBar(String text) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		// 12 dp in pixels; a density of 2.0 gives 24 px. Child 0 must stay the progress bar and
		// child 1 the label, because setBar reads them by index.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		bar.setPadding(pad, pad, pad, pad);
		ProgressBar progress = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setPadding(pad, 0, 0, 0);
		bar.addView(tv);
		return bar;
	}

	private void setBar(LinearLayout bar, String text, boolean loading) {
		bar.getChildAt(0).setVisibility(loading ? View.VISIBLE : View.GONE);
		((TextView) bar.getChildAt(1)).setText(text);
	}

	/** 内容控件：第一个非头尾的子控件 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != header && v != footer) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes its own size from the specs. The bars get the full width and an unspecified height
		// to find their natural height; the content gets exactly the parent's size.
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == header || v == footer) {
				v.measure(ws, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			} else {
				v.measure(ws, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == header) {
				// The header sits at negative y, outside the bounds, and shows only when scrollY
				// is negative. A 60 px header spans -60 to 0 and is fully visible at scrollTo(0,
				// -60).
				v.layout(0, -v.getMeasuredHeight(), w, 0);
			} else if (v == footer) {
				v.layout(0, h, w, h + v.getMeasuredHeight());
			} else {
				v.layout(0, 0, w, h);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN only records the start point. Once startPull returns true, later events go to
		// onTouchEvent, and the content receives ACTION_CANCEL.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY());
		}
		return false;
	}

	/** 根据移动距离判断是否开始下拉/上拉 */
	private boolean startPull(float y) {
		// Keeps intercepting while a pull is in progress. The busy states return false, so the
		// content gets touches while a refresh or load runs.
		if (state != IDLE) {
			return state == PULL_REFRESH || state == PULL_LOADMORE;
		}
		float dy = y - downY;
		// canContentScroll(-1) asks whether the content can still move toward its top. With a slop
		// of 16, a 20 px downward drag on a list already at the top enters PULL_REFRESH.
		if (dy > touchSlop && refreshable && !canContentScroll(-1)) {
			state = PULL_REFRESH;
			setBar(header, "下拉刷新", false);
		} else if (dy < -touchSlop && loadmoreable && !canContentScroll(1)) {
			state = PULL_LOADMORE;
			setBar(footer, "上拉加载更多", false);
		} else {
			return false;
		}
		// Measures the offset from here and stops any snap animation that is running.
		downY = y;
		scroller.abortAnimation();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// onTouchEvent also receives gestures that no child consumed, so a pull can start here
			// too.
			startPull(y);
			if (state == PULL_REFRESH) {
				// The offset is half the finger distance, so a 150 px drag scrolls to -75; the
				// label changes to the release text once the offset reaches the header's height.
				int off = (int) Math.max(0, (y - downY) / 2);
				scrollTo(0, -off);
				setBar(header, off >= header.getHeight() ? "松开刷新" : "下拉刷新", false);
			} else if (state == PULL_LOADMORE) {
				int off = (int) Math.max(0, (downY - y) / 2);
				scrollTo(0, off);
				setBar(footer, off >= footer.getHeight() ? "松开加载" : "上拉加载更多", false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 60 px header, an offset of 75 starts the refresh and animates to -60 to hold
			// the header in view. An offset of 40 goes back to IDLE at 0.
			if (state == PULL_REFRESH && -getScrollY() >= header.getHeight()) {
				state = REFRESHING;
				setBar(header, "正在刷新...", true);
				smoothScrollTo(-header.getHeight());
				if (onStartListener != null) {
					onStartListener.onStartRefresh(this);
				}
			} else if (state == PULL_LOADMORE && getScrollY() >= footer.getHeight()) {
				state = LOADINGMORE;
				setBar(footer, "正在加载...", true);
				smoothScrollTo(footer.getHeight());
				if (onStartListener != null) {
					onStartListener.onStartLoadmore(this);
				}
			} else if (state == PULL_REFRESH || state == PULL_LOADMORE) {
				state = IDLE;
				smoothScrollTo(0);
			}
			break;
		}
		// Always consumes the event so the rest of the gesture keeps coming here, even when no
		// pull started.
		return true;
	}

	/**
	 * A direction of -1 checks movement toward the top and +1 toward the bottom. For an
	 * AbsListView, the answer comes from the first and last visible positions and from edge child
	 * offsets against the padding. An empty list counts as unable to scroll either way, so both
	 * pulls are allowed. Other views use canScrollVertically.
	 */
	private boolean canContentScroll(int direction) {
		View v = getContentView();
		if (v == null) {
			return false;
		}
		if (v instanceof AbsListView) {
			AbsListView lv = (AbsListView) v;
			int n = lv.getChildCount();
			if (n == 0) {
				return false;
			}
			if (direction < 0) {
				return lv.getFirstVisiblePosition() > 0
						|| lv.getChildAt(0).getTop() < lv.getPaddingTop();
			}
			return lv.getLastVisiblePosition() < lv.getCount() - 1
					|| lv.getChildAt(n - 1).getBottom() > lv.getHeight()
							- lv.getPaddingBottom();
		}
		return v.canScrollVertically(direction);
	}

	private void smoothScrollTo(int y) {
		scroller.abortAnimation();
		// Animates over 300 ms from the current scrollY; computeScroll applies each step.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; keeps requesting redraws until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Returns to IDLE at once, so a new pull can start while the bar slides out still showing the
	 * result text.
	 */
	private void finish(LinearLayout bar, String text) {
		state = IDLE;
		setBar(bar, text, false);
		smoothScrollTo(0);
	}

	public void refreshSuccess() {
		finish(header, "刷新成功");
	}

	public void refreshFailed() {
		finish(header, "刷新失败");
	}

	public void loadmoreSuccess() {
		finish(footer, "加载成功");
	}

	public void loadmoreFailed() {
		finish(footer, "加载失败");
	}

	/**
	 * Only blocks new pulls; a refresh already in progress still needs a finish call.
	 */
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public OnStartListener getOnStartListener() {
		return onStartListener;
	}

	/**
	 * 开始刷新/加载更多监听
	 */
	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}
}
