/*
 * An Android list adapter for system notices, with rows built from systemnotice_layout and cached
 * in a ViewHolder. Each bind sets the launcher icon, the title, the converted time and the
 * content, and hides the image button. The msgtype value then picks which screen a tap opens: "1"
 * a system notice detail, "2" the account screen, "3" the service screen, and "4" the blog-replace
 * screen. Types "3" and "4" read the current user id from SysCache.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.SystemNoticeActivity;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MAccountActivity;
import net.belrirel.mother.model.entity.NoticeInfo;
import net.belrirel.util.BaseUtil;

public class SystemNoticeReplaceAdatper extends BaseAdapter {
	/**
	 * Held by reference. A null or empty list shows a single placeholder row.
	 */
	private ArrayList<NoticeInfo> noticeList;

	/**
	 * The token argument is accepted but not stored.
	 */
	public SystemNoticeReplaceAdatper(Context mContext,
			ArrayList<NoticeInfo> noticeList, String token) {
		super(mContext);
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// always at least one row, so the empty view can be shown
		int count = noticeList == null ? 1 : noticeList.size();
		// Examples: null gives 1, empty gives 1, and two notices give 2.
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		return (noticeList == null ? 0 : noticeList.size()) == 0;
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
		// The placeholder row must be returned before get(position) runs on an empty list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.systemnotice_layout, null);
			h = new ViewHolder();
			h.icon = (ImageView) convertView.findViewById(R.id.e_avator);
			h.textview1 = (TextView) convertView.findViewById(R.id.e_textview1);
			h.textview2 = (TextView) convertView.findViewById(R.id.e_textview2);
			h.textview3 = (TextView) convertView.findViewById(R.id.e_textview3);
			h.imageview = (ImageButton) convertView.findViewById(R.id.e_imageview);
			// The holder is stored under R.id.TAG so that recycled rows skip the lookups.
			convertView.setTag(R.id.TAG, h);
		} else {
			h = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		// Every row uses the launcher icon, and no per-notice image is loaded.
		h.icon.setBackgroundResource(R.drawable.ic_launcher);
		final NoticeInfo infor = noticeList.get(position);
		setData(h, infor);
		// Each msgtype uses its own tag key. For a msgtype outside "1" to "4", no listener is set,
		// so a recycled row keeps its previous click behaviour.
		if ("1".equals(infor.getMsgtype())) {
			convertView.setTag(R.id.button, infor);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticeInfo infor = (NoticeInfo) v.getTag(R.id.button);
					Intent intent = new Intent(mContext,
							SystemNoticeActivity.class);
					// The detail screen receives the content, notice id and raw regdate.
					intent.putExtra("content", infor.getContent());
					intent.putExtra("keyid", infor.getId());
					intent.putExtra("time", infor.getRegdate());
					mContext.startActivity(intent);
				}
			});
		} else if ("2".equals(infor.getMsgtype())) {
			convertView.setTag(R.id.button_infor, infor);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticeInfo infor = (NoticeInfo) v
							.getTag(R.id.button_infor);
					Intent intent = new Intent(mContext,
							MAccountActivity.class);
					intent.putExtra("keyid", infor.getId());
					mContext.startActivity(intent);
				}
			});

		} else if ("3".equals(infor.getMsgtype())) {
			convertView.setTag(R.id.button_title_left, infor);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticeInfo infor = (NoticeInfo) v
							.getTag(R.id.button_title_left);
					Intent intent = new Intent(mContext,
							MServiceActivity.class);
					// SysCache.getUser() must return a logged-in user here, or the click fails.
					intent.putExtra("client_id", SysCache.getUser().getId());
					intent.putExtra("keyid", infor.getId());
					mContext.startActivity(intent);
				}
			});
		} else if ("4".equals(infor.getMsgtype())) {
			convertView.setTag(R.id.button_title_right, infor);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticeInfo tag = (NoticeInfo) v
							.getTag(R.id.button_title_right);
					Intent intent = new Intent(mContext,
							BlogNewReplaceActivity.class);
					// Only the current user id is passed, and the tagged notice is not used.
					intent.putExtra("client_id", SysCache.getUser().getId());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;

	}

	/**
	 * The time is shown through BaseUtil.transTime, and the image button is hidden on every bind.
	 */
	private void setData(ViewHolder h, NoticeInfo infor) {
		String time = infor.getRegdate();
		h.textview1.setText(infor.getTitle());
		h.textview2.setText(BaseUtil.transTime(time));
		h.textview3.setText(infor.getContent());
		h.imageview.setVisibility(View.INVISIBLE);
	}

	/**
	 * Cached child views for one row.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public ImageButton imageview;
		public TextView textview1;
		public TextView textview2;
		public TextView textview3;

	}
}
