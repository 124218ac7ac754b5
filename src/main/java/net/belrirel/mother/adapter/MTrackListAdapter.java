/*
 * Lists MTrackListInfo entries as rows showing an avatar, nickname, registration time, intro and a
 * coloured status label; a null or empty list yields one empty-view row. getView recycles a
 * holder, then binds each row through loadPic, managedata and setListener in turn. Avatar loading
 * goes through the hosting activity's imageWorker, so the context passed in has to be an
 * XtomActivity.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.model.entity.MTrackListInfo;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

public class MTrackListAdapter extends BaseAdapter {
	private ArrayList<MTrackListInfo> lists;
	public MTrackListAdapter(Context mContext, ArrayList<MTrackListInfo> lists) {
		super(mContext);
		this.lists = lists;
	}
	@Override
	public int getCount() {
		int count = lists == null ? 0 : lists.size();
		// An empty list still reports one row, so the empty view has a slot to be shown in.
		return count == 0 ? 1 : count;
	}
	public boolean isEmpty() {
		int count = lists == null ? 0 : lists.size();
		return count == 0;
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
		// When the list is empty, the single row is the base adapter's empty view and convertView
		// is ignored.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.e_baodao_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.e_imageview);
			holder.renzheng = (ImageView) convertView.findViewById(R.id.e_imageview1);
			holder.nickname = (TextView) convertView.findViewById(R.id.e_textview1);
			holder.time = (TextView) convertView.findViewById(R.id.e_textview2);
			holder.textview1 = (TextView) convertView.findViewById(R.id.e_textview3);
			holder.textview2 = (TextView) convertView.findViewById(R.id.e_textview4);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		MTrackListInfo info = lists.get(position);
		loadPic(holder, info);
		managedata(holder, info);
		setListener(holder, info);
		return convertView;
	}
	private void setListener(ViewHolder holder, MTrackListInfo info) {
		// The entry is stored on the avatar view so the click handler opens the homepage of the
		// row currently bound, even after the view is recycled.
		holder.avatar.setTag(R.id.avatar, info);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTrackListInfo infor = (MTrackListInfo) v.getTag(R.id.avatar);
				Intent intent = new Intent(mContext, MMotherHomePageActivity.class);
				intent.putExtra("client_id",infor.getClient_id());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
	}
	private void loadPic(ViewHolder holder, MTrackListInfo info) {
		try {
			// Casting mContext makes this row depend on the adapter being created with an
			// XtomActivity.
			URL url = new URL(info.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder.avatar, url,mContext));
		} catch (MalformedURLException e) {
			// On a malformed URL the bitmap is cleared and a placeholder background is shown, so a
			// recycled row does not keep an earlier user's avatar.
			holder.avatar.setImageBitmap(null);
			holder.avatar.setBackgroundResource(R.drawable.add_avator);
		}
	}
	
	private void managedata(ViewHolder holder, MTrackListInfo info) {
		holder.nickname.setText(info.getNickname());
		// The badge image and status label are made visible for every row.
		holder.renzheng.setVisibility(View.VISIBLE);
		// A null registration date shows placeholder text instead of being passed to
		// BaseUtil.transTime.
		holder.time.setText(info.getRegdate()==null?"暂无数据":BaseUtil.transTime(info.getRegdate()));
		holder.textview1.setText(info.getIntro());
		holder.textview2.setVisibility(View.VISIBLE);
		// Status codes "0", "1" and "2" each select their own label text and background colour.
		if ("0".equals(info.getStatus())) {
			holder.textview2.setText("审核中");
			holder.textview2.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
		}
		if ("1".equals(info.getStatus())) {
			holder.textview2.setText("已接受");
			holder.textview2.setBackgroundColor(mContext.getResources().getColor(R.color.green_pass));
		}
		if ("2".equals(info.getStatus())) {
			// For status "2" the wording depends on whether the cached user's client type is "1".
			if ("1".equals(SysCache.getUser().getClienttype())) {
				holder.textview2.setText("被拒绝");
			} else {
				holder.textview2.setText("已拒绝");
			}
			holder.textview2.setBackgroundColor(mContext.getResources().getColor(R.color.red_refuse));
		}
	}
	/**
	 * Holder caching the six views of one row, looked up once per inflated view.
	 */
	private static class ViewHolder {
		ImageView avatar;
		ImageView renzheng;
		TextView nickname;
		TextView time;
		TextView textview1;
		TextView textview2;
	}
}
