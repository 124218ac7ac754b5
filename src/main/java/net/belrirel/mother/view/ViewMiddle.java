/*
 * Fills one list, inflated from view_distance, with a fixed set of labels chosen by flag, and
 * preselects one of them. showText starts as the preselected label and follows each click. The
 * listener receives the clicked index as a string together with its label. Any flag other than "0"
 * or "1", including null, gets the two-item list.
 */
package net.belrirel.mother.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.belrirel.R;
import net.belrirel.mother.adapter.TextAdapter;

/**
 * Middle filter panel. flag "0" lists departments, "1" hospital grades, "2" and "3" the doctor
 * topic kinds (儿科 first for "2", 妇产科 first for "3").
 */
public class ViewMiddle extends RelativeLayout implements ViewBaseAction{

	private ListView mListView;
	
	private OnSelectListener mOnSelectListener;
	
	private TextAdapter adapter;
	
	private String[] items;
	
	private String showText;
	
	public String getShowText(){
		return this.showText;
	}

	public ViewMiddle(Context context, String flag) {
		super(context);
		// Index preselected in the list: 0 for every flag except "3".
		int selected = 0;
		if ("0".equals(flag)) {
			items = new String[] {"不限科室","儿科","产科","妇科","保健科","不孕不育科"};
		} else if ("1".equals(flag)) {
			items = new String[] {"不限等级","三级甲等","三级乙等","二级甲等","二级乙等"};
		} else {
			items = new String[] {"儿科","妇产科"};
			if ("3".equals(flag)) {
				selected = 1;
			}
		}
		init(context, selected);
	}

	private void init(Context context, int selected){
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		adapter.setSelectedPositionNoNotify(selected);
		showText = items[selected];
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				showText = items[position];
				if (mOnSelectListener != null) {
					// The index is sent as a String, so clicking the third row sends "2" with its
					// label.
					mOnSelectListener.getValue(String.valueOf(position), items[position]);
				}
			}
		});
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener){
		mOnSelectListener = onSelectListener;
	}
	
	public interface OnSelectListener{
		public void getValue(String distance,String showText);
	}
	
	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
}
