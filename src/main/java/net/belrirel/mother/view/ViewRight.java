/*
 * Builds a dropdown panel of sort options. The flag passed to the constructor chooses one of three
 * parallel label and value arrays. init inflates the layout and binds the labels to a TextAdapter
 * with the first row preselected. A row click records that label for getShowText and reports the
 * matching value and label to the registered OnSelectListener. show and hide do nothing.
 */
package net.belrirel.mother.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.belrirel.R;
import net.belrirel.mother.adapter.TextAdapter;

public class ViewRight extends RelativeLayout implements ViewBaseAction{

	private ListView mListView;
	
	private OnSelectListener mOnSelectListener;
	private Context mContext;
	
	private TextAdapter adapter;
	
	private String[] items=null;
	
	/**
	 * Parallel to items: the same index gives the value passed to the listener.
	 */
	private String[] itemsVaule=null;
	
	/**
	 * Overwritten in init with items[0], so it starts as the first label of the chosen set.
	 */
	private String showText="按附近";
	
	private String flag="0";
	
	public String getShowText(){
		return this.showText;
	}
	public ViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Flag "0" gives two options, "1" gives one, and any other value (null included) gives four;
	 * values are "1" up to the option count, in order.
	 */
	public ViewRight (Context context,String flag) {
		super(context);
		this.flag = flag;
		if("0".equals(flag)){
			items = new String[] {"按附近","按好评"};
			itemsVaule = new String[] {"1","2"};
		}else if("1".equals(flag)){
			items = new String[] {"按热度"};
			itemsVaule = new String[] {"1"};
		}else{
			items = new String[] {"按附近","按热度","按医生等级","按服务评价"};
			itemsVaule = new String[] {"1","2","3","4"};
		}
		init(context);
	}

	private void init(Context context){
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_distance,
				this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		
		
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// The first row is marked without a notify, so the list starts matching showText.
		adapter.setSelectedPositionNoNotify(0);
		showText = items[0];
		mListView.setAdapter(adapter);
		
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// showText changes only while a listener is set, so clicks before
				// setOnSelectListener leave it as it was.
				if (mOnSelectListener != null) {
					showText = items[position];
					mOnSelectListener.getValue(itemsVaule[position], items[position]);

				}
			}
		});
		
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener){
		mOnSelectListener = onSelectListener;
	}
	
	public interface OnSelectListener{
		/**
		 * The first argument is the itemsVaule entry, e.g. "2" for the second row when flag is
		 * "0".
		 */
		public void getValue(String distance,String showText);
	}
	
	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
}
