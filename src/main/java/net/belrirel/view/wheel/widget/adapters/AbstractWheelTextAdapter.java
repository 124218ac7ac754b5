/*
 * Supplies wheel rows as centred 20sp black TextViews whose text comes from the subclass's
 * getItemText. A TextView passed in as convertView is reused, and observer registration goes
 * through a privately held DataSetObservable.
 */
package net.belrirel.view.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are TextViews showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;

	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, and WheelView skips null rows when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Any convertView that is not a TextView, null included, is replaced with a new TextView;
		// styling and text are reapplied every time because a reused view still carries its
		// previous row.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(20);
		view.setTextColor(Color.BLACK);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
