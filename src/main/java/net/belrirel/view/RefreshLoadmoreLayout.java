/*
 * Adds no behaviour; it exposes the base refresh and load-more container under this name, with the
 * constructor that layout inflation uses.
 */
package net.belrirel.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 下拉刷新、上拉加载更多容器(布局中使用)
 */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
