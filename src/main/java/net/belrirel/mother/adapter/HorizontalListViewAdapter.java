/*
 * Feeds a horizontal HListView with users. Each cell shows a nickname and an avatar loaded by a
 * BaseImageTask queued on that list. Tapping a cell starts MDoctorHomePageActivity with the user's
 * id as client_id and keytype "1". A null or empty list still reports one cell, drawn from the
 * same item layout with no data bound. The constructor casts the fragment to
 * MTotalContentFragment, so only that fragment type can be passed in.
 */
package net.belrirel.mother.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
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
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.fragment.MTotalContentFragment;

import org.belnotec.support.v4.widget.HListView;

import xtom.frame.XtomFragment;

public class HorizontalListViewAdapter extends BaseAdapter {
	private ArrayList<User> users ;
	private HListView listView;
	private MTotalContentFragment fragment;
	Bitmap iconBitmap;
	
	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
	}

	public HorizontalListViewAdapter(XtomFragment mFragment, ArrayList<User> users, HListView listView) {
		super(mFragment);
		this.fragment = (MTotalContentFragment) mFragment;
		this.users = users;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		 int size = users == null ? 0:users.size() ;
		return size == 0 ? 1 : size ;
	}

	@Override
	public boolean isEmpty() {
		return (users != null ? users.size() : 0) == 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getEmptyView(ViewGroup parent) {
		// The placeholder reuses the item layout without filling in any text or image.
		View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
		return view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		View view = null;
		ViewHolder holder ;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
			holder = new ViewHolder();
			findView(holder,view);
			// The holder is kept under R.id.TAG, while the bound User is kept under
			// R.id.action_settings and as the default tag. Separate keys keep them from
			// overwriting each other.
			view.setTag(R.id.TAG, holder);
			log_w("creat  newposition= " + position);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.TAG);
			log_w("old position= " + position);
		}
		
		User user = users.get(position);
		setData(holder,user, position);
		
		view.setTag(R.id.action_settings, user);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is read from the view tag, so a recycled cell opens the user currently
				// bound to it, not the one from its first bind.
				User user = (User) v.getTag(R.id.action_settings);
				Intent intent = new Intent(HorizontalListViewAdapter.this.mContext, MDoctorHomePageActivity.class);
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				HorizontalListViewAdapter.this.mContext.startActivity(intent);
			}
		});
		
		view.setTag(user);
		return view;
			
	}
	
	private void setData(ViewHolder holder,User user,int position) {
		holder.mTitle.setText(user.getNickname());
		// loadPic reads the user back from this image tag, so the tag must be set before loadPic
		// is called.
		holder.mImage.setTag(R.id.button, user);
		loadPic(holder,user,position);
	}

	/**
	 * The image load is queued on the list, keyed by the row position. An avatar string that does
	 * not parse as a URL sets the launcher icon as the background instead.
	 */
	private void loadPic(ViewHolder holder,User user,int position){
		User user1 = (User) holder.mImage.getTag(R.id.button);
		try {
			URL url = new URL(user1.getAvatar());
			BaseImageTask task = new BaseImageTask(holder.mImage, url, mContext, listView, "0");
			listView.addTask(position, 0,task);
		} catch (MalformedURLException e) {
			holder.mImage.setBackgroundResource(R.drawable.ic_launcher);
		}
	}
	
	private void findView(ViewHolder holder, View convertView) {
		holder.mImage = (ImageView) convertView.findViewById(R.id.mImage);
		holder.mTitle = (TextView) convertView.findViewById(R.id.mTitle);
	}

}
