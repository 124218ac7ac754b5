/*
 * A ListView that sends row image loads through its own XtomImageWorker and holds them back while
 * flinging. During a fling, addTask calls beforeload and stores the task under a row-and-index
 * key; otherwise it loads at once. When scrolling returns to idle, the stored tasks for rows on
 * screen are loaded and the rest are dropped. The view keeps the real OnScrollListener for itself,
 * forwards events to a listener set through setOnScrollListener, and reports scroll start/stop and
 * size changes to its own listeners.
 */
package xtom.frame.view;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * ListView：快速滑动时暂缓行内图片加载，停止后只加载可见行；通知滑动开始/停止和尺寸变化
 */
public class XtomListView extends ListView {

	private XtomImageWorker imageWorker;

	/** 暂缓的任务，key为"行_序号" */
	private HashMap<String, XtomImageTask> tasks = new HashMap<String, XtomImageTask>();

	/**
	 * Starts idle, so tasks added before any scrolling load immediately.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private OnScrollListener onScrollListener;

	private XtomScrollListener xtomScrollListener;

	private XtomSizeChangedListener xtomSizeChangedListener;

	public XtomListView(Context context) {
		super(context);
		init();
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XtomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		imageWorker = new XtomImageWorker(getContext());
		// Calls the superclass setter because this class's override only stores the listener.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				int old = scrollState;
				scrollState = state;
				// onStart fires only when leaving idle, so a touch scroll that turns into a fling
				// reports one start. On return to idle, the held tasks load before onStop is
				// called.
				if (old == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
					if (xtomScrollListener != null) {
						xtomScrollListener.onStart(XtomListView.this);
					}
				} else if (old != SCROLL_STATE_IDLE && state == SCROLL_STATE_IDLE) {
					loadVisibleTasks();
					if (xtomScrollListener != null) {
						xtomScrollListener.onStop(XtomListView.this);
					}
				}
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible,
					int total) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, first, visible, total);
				}
			}
		});
	}

	/**
	 * Stores the listener instead of replacing the internal one, which keeps the fling deferral
	 * working.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setXtomScrollListener(XtomScrollListener l) {
		xtomScrollListener = l;
	}

	public void setXtomSizeChangedListener(XtomSizeChangedListener l) {
		xtomSizeChangedListener = l;
	}

	/**
	 * 添加行内图片任务，快速滑动中暂缓，否则立即加载
	 * 
	 * @param position
	 *            行(adapter位置)
	 * @param index
	 *            行内第几张图片
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		// Position 7 and index 2 give the key "7_2"; a later task for the same slot replaces the
		// stored one.
		String key = position + "_" + index;
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			task.beforeload();
			tasks.put(key, task);
		} else {
			// Outside a fling, including touch scrolling, the task loads now, and any stored task
			// for the slot is removed so it is not loaded again later.
			tasks.remove(key);
			imageWorker.loadImage(task);
		}
	}

	private void loadVisibleTasks() {
		// Subtracts the header views so visible positions match the adapter positions used in
		// keys. With one header and positions 3 to 9 on screen, rows 2 to 8 load.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		int last = getLastVisiblePosition() - getHeaderViewsCount();
		for (Iterator<Map.Entry<String, XtomImageTask>> it = tasks.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, XtomImageTask> e = it.next();
			String key = e.getKey();
			int position = Integer.parseInt(key.substring(0, key.indexOf('_')));
			if (position >= first && position <= last) {
				imageWorker.loadImage(e.getValue());
			}
			// Every entry is removed whether loaded or not, so stored tasks never carry over past
			// one return to idle.
			it.remove();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (xtomSizeChangedListener != null) {
			xtomSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}

	/**
	 * 滑动开始/停止监听
	 */
	public interface XtomScrollListener {
		void onStart(XtomListView view);

		void onStop(XtomListView view);
	}

	/**
	 * 尺寸变化监听(如软键盘弹出)
	 */
	public interface XtomSizeChangedListener {
		void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh);
	}
}
