/*
 * Shows two equal-width lists: area names on the left, and on the right the children of the picked
 * area, looked up by its index. Clicking a left row stores provincePos and rebuilds the right
 * list. Clicking a right row sends that child's name to the OnSelectListener. The right list stays
 * empty until setAreas_children supplies the map, and show and hide do nothing.
 */
package net.belrirel.mother.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.mother.adapter.TextAdapter;
import net.belrirel.mother.model.entity.AreaTypeInfo;

/**
 * Two-level area panel: provinces on the left, the cities of the chosen province on the right.
 * children is keyed by the province's index in the list.
 */
public class ViewLeft extends LinearLayout implements ViewBaseAction {

	private ListView regionListView;
	private ListView plateListView;
	private ArrayList<AreaTypeInfo> areas;
	private SparseArray<ArrayList<AreaTypeInfo>> children;
	private OnSelectListener mOnSelectListener;
	/**
	 * Index of the highlighted left row. It starts at 0 to match the first selection set on the
	 * left adapter.
	 */
	private int provincePos = 0;

	public ViewLeft(Context context, ArrayList<AreaTypeInfo> areas) {
		super(context);
		this.areas = areas;
		setOrientation(HORIZONTAL);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		regionListView = new ListView(context);
		plateListView = new ListView(context);
		addView(regionListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(plateListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		String[] names = new String[areas.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.get(i).getName();
		}
		TextAdapter adapter = new TextAdapter(context, names, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// Highlights the first area without a refresh, since the list has not been drawn yet.
		adapter.setSelectedPositionNoNotify(0);
		regionListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				provincePos = position;
				showCities();
			}
		});
	}

	public void setAreas_children(SparseArray<ArrayList<AreaTypeInfo>> children) {
		this.children = children;
		showCities();
	}

	private void showCities() {
		// A null map or a missing key gives a zero-length array, so the right list shows nothing.
		ArrayList<AreaTypeInfo> cities = children == null ? null : children.get(provincePos);
		final String[] names = new String[cities == null ? 0 : cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).getName();
		}
		// A new adapter is made on each change, so the right list starts with no row highlighted.
		TextAdapter adapter = new TextAdapter(getContext(), names, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(15);
		plateListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(names[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
