/*
 * Lists hot doctor services, one row per MHotService, or a single empty-view row when the list is
 * null or empty. getView inflates m_hotservice_item and keeps a ViewHolder under R.id.TAG. setData
 * fills the service icon and the texts, and loadPic queues the avatar download on the XtomListView
 * by position. Each row carries its entry under R.id.action_settings, and a click reads it back to
 * open the doctor's home page for the entry's keyid.
 */
package net.belrirel.mother.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.DoctorHomePageReplaceActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.mother.fragment.MHotServiceFragment;
import net.belrirel.mother.model.entity.MHotService;

import xtom.frame.XtomFragment;
import xtom.frame.view.XtomListView;

public class MHotServiceAdapter extends BaseAdapter {
	private ArrayList<MHotService> hotServices;
	private View showingview;
	private MHotServiceFragment hotServiceFragment;
	private XtomListView listView;

	public MHotServiceAdapter(XtomFragment mFragment,
			ArrayList<MHotService> hotServices, XtomListView listView) {
		super(mFragment);
		// The fragment must be an MHotServiceFragment, or the cast throws ClassCastException.
		hotServiceFragment = (MHotServiceFragment) mFragment;
		this.hotServices = hotServices;
		this.listView = listView;
	}
	

	@Override
	public int getCount() {
		// A null or empty list still reports one row so the empty view has a place; three services
		// give three rows.
		int count = hotServices == null ? 0 : hotServices.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		// True exactly when there are no services. This, not getCount, is what switches getView to
		// the empty view.
		return (hotServices == null ? 0 : hotServices.size()) == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_hotservice_item, null);
				holder = new ViewHolder();
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);

			} else {
				MHotService hotService = hotServices.get(position);
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			// The entry is looked up for every bind because a recycled view may have shown another
			// position.
			MHotService hotService = hotServices.get(position);
			setData(holder, hotService, position);
			convertView.setTag(R.id.action_settings, hotService);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry is read from the clicked view's tag, so it matches whatever
					// position the view was last bound to.
					MHotService hotService = (MHotService) v
							.getTag(R.id.action_settings);
					Intent intent = new Intent(mContext,
							DoctorHomePageReplaceActivity.class);
					intent.putExtra("client_id", hotService.getKeyid());
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}
			});
			convertView.setTag(hotService);

			return convertView;
		}
	}

	private void setData(ViewHolder holder, MHotService hotService, int position) {
		// A field3 of "1" marks a phone service with the call icon and text. Any other value, null
		// included, gets the consultation icon and text.
		if ("1".equals(hotService.getField3())) {
			holder.iv_service.setImageResource(R.drawable.btn_call_service);
			holder.tv_search
					.setText(hotService.getNickname() + "医生创建了电话服务");
		} else {
			holder.iv_service.setImageResource(R.drawable.btn_search_service);
			holder.tv_search
					.setText(hotService.getNickname() + "医生创建了咨询服务");
		}
		// loadPic reads the entry back from this tag, so it must be set before loadPic is called.
		holder.iv_icon.setTag(R.id.button, hotService);
		loadPic(holder, hotService, position);
		holder.tv_doctor_name.setText(hotService.getNickname());
		holder.tv_hospital_name.setText(hotService.getField0());
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.iv_service = (ImageView) convertView
				.findViewById(R.id.iv_service);
		holder.tv_search = (TextView) convertView.findViewById(R.id.tv_search);
		holder.tv_doctor_name = (TextView) convertView
				.findViewById(R.id.tv_doctor_name);
		holder.tv_hospital_name = (TextView) convertView
				.findViewById(R.id.tv_hospital_name);
	}

	/**
	 * Builds the avatar URL and adds a BaseImageTask to the list view, keyed by the row position.
	 * A malformed URL clears the bitmap and shows the launcher icon as background instead.
	 */
	private void loadPic(ViewHolder holder, MHotService hotService, int position) {
		MHotService hs = (MHotService) holder.iv_icon.getTag(R.id.button);
		try {
			URL url = new URL(hs.getAvatar());
			BaseImageTask imageTask = new BaseImageTask(holder.iv_icon, url,
					mContext, listView);
			listView.addTask(position, 0, imageTask);
		} catch (MalformedURLException e) {
			holder.iv_icon.setImageBitmap(null);
			holder.iv_icon.setBackgroundResource(R.drawable.ic_launcher);
		}

	}

	private static class ViewHolder {
		ImageView iv_icon;
		ImageView iv_service;
		TextView tv_search;
		TextView tv_doctor_name;
		TextView tv_hospital_name;
	}
}
