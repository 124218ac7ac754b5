/*
 * Builds a row of equal-width tabs, one per panel, and shows the chosen panel in a focusable
 * PopupWindow dropped below the bar. selectPosition records the open tab and sets the highlight
 * colour. The popup's dismiss listener resets it to -1 however the popup closes. A tab click first
 * closes any open panel through onPressBack, so clicking the open tab just closes it and clicking
 * another tab switches panels.
 */
package net.belrirel.mother.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tab bar whose tabs drop down their filter panels (ViewLeft, ViewMiddle, ViewRight) below it.
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<TextView> tabs = new ArrayList<TextView>();
	private ArrayList<View> panels;
	private PopupWindow popup;
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置标签文字和对应的下拉面板
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// One tab is made per panel, so textArray needs at least viewArray.size() entries; extra
		// titles are ignored.
		panels = viewArray;
		setOrientation(HORIZONTAL);
		removeAllViews();
		tabs.clear();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewArray.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, pad, 0, pad);
			tab.setSingleLine(true);
			tab.setText(textArray.get(i));
			tab.setTag(i);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Read before onPressBack, because the dismiss listener resets selectPosition
					// to -1 while the popup is dismissed.
					boolean same = position == selectPosition;
					onPressBack();
					if (!same) {
						showPanel(position);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
	}

	private void showPanel(int position) {
		View panel = panels.get(position);
		// A panel shown before still has the previous popup's container as its parent; detaching
		// it lets the new PopupWindow take it.
		if (panel.getParent() != null) {
			((android.view.ViewGroup) panel.getParent()).removeView(panel);
		}
		int height = getResources().getDisplayMetrics().heightPixels / 2;
		// A new popup is made for each opening. It is as wide as this bar and half the screen
		// tall, so 960px on a 1920px-tall display.
		popup = new PopupWindow(panel, getWidth(), height, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setSelected(-1);
			}
		});
		// Set before showing, so the tab is pink while its panel is open and the other tabs are
		// dark gray.
		setSelected(position);
		if (panel instanceof ViewBaseAction) {
			((ViewBaseAction) panel).show();
		}
		popup.showAsDropDown(this);
	}

	private void setSelected(int position) {
		selectPosition = position;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == position ? Color.rgb(0xf0, 0x6e, 0x8c) : Color.DKGRAY);
		}
	}

	public void setTitle(String valueText, int position) {
		// Positions at or past the tab count are ignored here, and getTitle returns an empty
		// string for them.
		if (position < tabs.size()) {
			tabs.get(position).setText(valueText);
		}
	}

	public String getTitle(int position) {
		if (position < tabs.size()) {
			return tabs.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * 收起打开的面板，有面板收起时返回true
	 */
	public boolean onPressBack() {
		if (popup != null && popup.isShowing()) {
			// selectPosition still holds the open tab here, because the dismiss listener clears it
			// only when dismiss runs below.
			View panel = panels.get(selectPosition);
			if (panel instanceof ViewBaseAction) {
				((ViewBaseAction) panel).hide();
			}
			popup.dismiss();
			return true;
		}
		return false;
	}
}
