/*
 * Shows a list of recommended apps, each row with icon, name, size, summary and a download button.
 * When the list is null or empty it reports one row, which getView fills with the base class's
 * placeholder. Icons load through the list view's task queue. One shared click listener reads the
 * app from the button's tag to start a download prompt.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.DownLoadApp;
import net.belrirel.R;
import net.belrirel.model.entity.ApplicationInfo;

import xtom.frame.view.XtomListView;

/**
 * 应用推荐列表：图标、名称、大小、简介和下载按钮
 */
public class ApplicationAdapter extends BaseAdapter {

	private ArrayList<ApplicationInfo> apps;
	private XtomListView mListView;
	private View.OnClickListener listener;

	/**
	 * Keeps a reference to the given list, so later changes to it show after the list is
	 * refreshed.
	 */
	public ApplicationAdapter(Context context, ArrayList<ApplicationInfo> apps, XtomListView listView) {
		super(context);
		this.apps = apps;
		this.mListView = listView;
	}

	@Override
	public int getCount() {
		// 空列表时显示一行提示
		return isEmpty() ? 1 : apps.size();
	}

	@Override
	public boolean isEmpty() {
		return apps == null || apps.size() == 0;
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
		}
		ViewHolder holder;
		// A recycled view without a holder tag is the placeholder row, so a fresh item layout is
		// inflated instead of reusing it.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_application, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
			holder.name = (TextView) convertView.findViewById(R.id.m_textview_0);
			holder.size = (TextView) convertView.findViewById(R.id.m_textview_1);
			holder.memo = (TextView) convertView.findViewById(R.id.m_textview_2);
			holder.download = (Button) convertView.findViewById(R.id.button);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		ApplicationInfo app = apps.get(position);
		holder.name.setText(app.getAppname());
		holder.size.setText(app.getAppsize());
		holder.memo.setText(app.getAppmemo());
		// An image URL that cannot be parsed clears the icon, so a recycled row never keeps
		// another app's picture.
		try {
			URL url = new URL(app.getImgurl());
			mListView.addTask(position, 0, new BaseImageTask(holder.icon, url, mContext, mListView));
		} catch (MalformedURLException e) {
			holder.icon.setImageBitmap(null);
		}
		// Created once on first use and shared by all rows; the app to download comes from the
		// button's tag set below, not from the position.
		if (listener == null) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplicationInfo app = (ApplicationInfo) v.getTag();
					new DownLoadApp(mContext, app.getAppname(), app.getDownloadurl()).alert();
				}
			};
		}
		holder.download.setTag(app);
		holder.download.setOnClickListener(listener);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView memo;
		Button download;
	}
}
