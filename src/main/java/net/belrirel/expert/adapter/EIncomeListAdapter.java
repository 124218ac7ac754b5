/*
 * A list of purchased consultation services with one row per entry. When the list is null or empty
 * it reports one row and draws BaseAdapter's empty view instead. Each row loads an avatar through
 * the hosting XtomActivity's image worker. Its text comes from the comma-separated client_infor
 * fields. A row tap opens EMotherServiceInfoActivity, and the row's button opens
 * UseServiceJiLuActivity. Both listeners read the entity from a view tag, so recycled rows open
 * the entry they currently show.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.UseServiceJiLuActivity;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.EMotherServiceInfoActivity;
import net.belrirel.model.entity.MotherServiceDetailInfo;

import xtom.frame.XtomActivity;
import xtom.frame.util.XtomToastUtil;

public class EIncomeListAdapter extends BaseAdapter {
	
	private ArrayList<MotherServiceDetailInfo> serviceList;
	private ListView mListView;
	/**
	 * Passed unchanged to EMotherServiceInfoActivity on each row tap.
	 */
	private String token;
	/**
	 * Overwritten by every setdata call, so it holds the first client_infor field of the row bound
	 * most recently.
	 */
	private String mother_id;
	

	public EIncomeListAdapter(Context mContext, ArrayList<MotherServiceDetailInfo> serviceList, ListView mListView, String token) {
		super(mContext);
		this.serviceList = serviceList;
		this.mListView = mListView;
		this.token = token;
	}

	@Override
	public int getCount() {
		// Null or empty still counts as 1, the single row used for the empty view.
		int i= serviceList == null ? 1 : serviceList.size();
		return i == 0 ? 1 : i;
	}

	@Override
	public boolean isEmpty() {
		int i= serviceList == null ? 0 : serviceList.size();
		return i == 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is nothing to show, matching the placeholder row.
		return serviceList == null || serviceList.size() == 0 ? null : serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (isEmpty()) {
			view = getEmptyView(parent);
		} else {
			ViewHolder viewHolder;
			// A new row is inflated only when none is recycled, and its holder is kept under
			// R.id.TAG.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.e_incomelist_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.avator = (ImageView) convertView.findViewById(R.id.e_avator);
				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.e_name);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.e_service_info);
				viewHolder.textView3 = (TextView) convertView.findViewById(R.id.e_textview);
				viewHolder.textView4 = (TextView) convertView.findViewById(R.id.e_textview1);
				viewHolder.button = (Button) convertView.findViewById(R.id.e_button0);
				convertView.setTag(R.id.TAG, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.TAG);

			}
			MotherServiceDetailInfo mserviceInfo = serviceList.get(position);
			loadpic(viewHolder, mserviceInfo);
			setdata(viewHolder, mserviceInfo);
			// The entity is stored under R.id.button on each bind, so the click handler always
			// sees the row's current data.
			convertView.setTag(R.id.button, mserviceInfo);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MotherServiceDetailInfo infor = (MotherServiceDetailInfo) v.getTag(R.id.button);
					Intent intent = new Intent(mContext, EMotherServiceInfoActivity.class);
					intent.putExtra("token", token);
					// The mother id is field 0 of client_infor, the same field setdata stores in
					// mother_id.
					intent.putExtra("mother_id", infor.getClient_infor().split(",")[0]);
					intent.putExtra("packshow_id", infor.getId());
					mContext.startActivity(intent);
				}
			});
			view = convertView;
		}
		return view;
	}

	/**
	 * A malformed avatar URL falls back to the add_avator image instead of loading.
	 */
	private void loadpic(ViewHolder viewHolder, MotherServiceDetailInfo mserviceInfo) {
		URL url;
		try {
			url = new URL(mserviceInfo.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(viewHolder.avator, url, mContext, mListView));
		} catch (MalformedURLException e) {
			viewHolder.avator.setImageResource(R.drawable.add_avator);
		}
		
	}

	private void setdata(ViewHolder viewHolder, MotherServiceDetailInfo mserviceInfo) {
		
		// client_infor must have at least five comma-separated fields. For "a,b,c,d,e", the name
		// is "c" and textView4 shows "d岁 e".
		viewHolder.textView1.setText(mserviceInfo.getClient_infor().split(",")[2]);
		viewHolder.textView4.setText(mserviceInfo.getClient_infor().split(",")[3]+"岁"+" "+mserviceInfo.getClient_infor().split(",")[4]);
		// Only "1" and "2" set the text. Any other packtype leaves whatever a recycled row showed
		// before, and a null packtype throws.
		String str = mserviceInfo.getPacktype();
		if (str.equals("1")) {
			viewHolder.textView2.setText("电话咨询");
		}
		if (str.equals("2")) {
			viewHolder.textView2.setText("图文咨询");
		}
		viewHolder.textView3.setText("购买时间:"+mserviceInfo.getRegdate());
		mother_id = mserviceInfo.getClient_infor().split(",")[0];
		// The entity is kept under R.id.imageview on the button, separate from the row's own tag.
		viewHolder.button.setTag(R.id.imageview, mserviceInfo);
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MotherServiceDetailInfo info = (MotherServiceDetailInfo) v.getTag(R.id.imageview);
				// A null tag only shows a toast, and no activity is started.
				if(info == null){ 
					XtomToastUtil.showShortToast(mContext, "info is null");
				}else{
					Intent intent = new Intent(mContext, UseServiceJiLuActivity.class);
					intent.putExtra("mother_id", info.getClient_infor().split(",")[0]);
					intent.putExtra("packpay_id", info.getId());
					intent.putExtra("packtype", info.getPacktype());
					intent.putExtra("nickname", info.getClient_infor().split(",")[2]);
					mContext.startActivity(intent);
				}
			}
		});
		
	}


	private class ViewHolder {
		ImageView avator;
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		Button button;
	}
	
	

}
