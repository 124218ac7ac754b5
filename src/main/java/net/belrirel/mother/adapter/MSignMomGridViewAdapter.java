/*
 * Shows a list of signed mothers as grid cells with nickname and avatar. Each cell is tagged with
 * its MSignMomInfo. One click listener, created on the first getView and shared by all cells,
 * reads that tag to open the mother's home page with her mother id. Avatars load through the
 * hosting activity's image worker.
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
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.model.entity.MSignMomInfo;

import xtom.frame.XtomActivity;

/**
 * 医生主页中已签约妈妈的头像网格，点击打开该妈妈的主页
 */
public class MSignMomGridViewAdapter extends BaseAdapter {
	private ArrayList<MSignMomInfo> moms;
	private View.OnClickListener listener;

	public MSignMomGridViewAdapter(Context context, ArrayList<MSignMomInfo> moms) {
		super(context);
		this.moms = moms;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid, but getItem and getView still read the list
		// directly.
		return moms == null ? 0 : moms.size();
	}

	@Override
	public Object getItem(int position) {
		return moms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
		}
		MSignMomInfo mom = moms.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.mImage);
		((TextView) convertView.findViewById(R.id.mTitle)).setText(mom.getNickname());
		try {
			// mContext is cast to XtomActivity, so the adapter has to be built with such an
			// activity as its context.
			URL url = new URL(mom.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(avatar, url, mContext, parent, "0"));
		} catch (MalformedURLException e) {
			avatar.setImageResource(R.drawable.img_wu);
		}
		// The tag is reset on every bind, so the shared listener opens the mom that a recycled
		// cell currently shows.
		convertView.setTag(mom);
		if (listener == null) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MSignMomInfo mom = (MSignMomInfo) v.getTag();
					Intent it = new Intent(mContext, MMotherHomePageActivity.class);
					it.putExtra("client_id", mom.getMother_id());
					// keytype "1" goes to MMotherHomePageActivity together with the id.
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}
}
