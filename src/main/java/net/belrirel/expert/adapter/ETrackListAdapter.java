/*
 * Binds a list of ETrackListInfo records to rows of e_baodao_layout; a null or empty list gets one
 * placeholder row from the base class. getView reuses a recycled row's ViewHolder. It then runs
 * loadPic for the avatar, managedata for the text and the status badge, and setListener for the
 * avatar click. Tapping a row opens ETrackDetailActivity, and tapping the avatar opens
 * MMotherHomePageActivity. mContext must be an XtomActivity, because avatars are loaded through
 * its imageWorker.
 */
package net.belrirel.expert.adapter;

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
import net.belrirel.expert.ETrackDetailActivity;
import net.belrirel.expert.entity.ETrackListInfo;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

public class ETrackListAdapter extends BaseAdapter {

	private ArrayList<ETrackListInfo> lists;

	public ETrackListAdapter(Context mContext, ArrayList<ETrackListInfo> lists) {
		super(mContext);
		this.lists = lists;
	}

	/**
	 * Reports one row for a null or empty list, so getView has a position at which to return the
	 * empty view; otherwise it reports one row per record.
	 */
	@Override
	public int getCount() {
		int i = lists == null ? 1 : lists.size();
		return i == 0 ? 1 : i;
	}

	/**
	 * True for both a null list and a zero-size list. getView checks this before it calls
	 * lists.get, so the placeholder row never indexes into the list.
	 */
	@Override
	public boolean isEmpty() {
		return (lists == null ? 0 : lists.size()) == 0;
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
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated; a recycled row already
		// carries its holder under R.id.TAG.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.e_baodao_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.e_imageview);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.e_textview1);
			holder.renzheng = (ImageView) convertView
					.findViewById(R.id.e_imageview1);
			holder.time = (TextView) convertView.findViewById(R.id.e_textview2);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.e_textview3);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.e_textview4);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		ETrackListInfo info = lists.get(position);
		loadPic(holder, info);
		managedata(holder, info);
		setListener(holder, info);
		// The record is stored on the row under R.id.button, so a click reads the record most
		// recently bound to this row rather than one from an earlier use of a recycled view.
		convertView.setTag(R.id.button, lists.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ETrackListInfo infor = (ETrackListInfo) v
						.getTag(R.id.button);
				Intent it = new Intent(mContext, ETrackDetailActivity.class);
				// Both extras come from the clicked record: its id goes in as track_id, along with
				// its client_id.
				it.putExtra("track_id", infor.getId());
				it.putExtra("client_id", infor.getClient_id());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private void setListener(ViewHolder holder, ETrackListInfo info) {
		// The avatar carries its own record under R.id.avatar, so this listener is independent of
		// the row-level tag.
		holder.avatar.setTag(R.id.avatar, info);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ETrackListInfo infor = (ETrackListInfo) v
						.getTag(R.id.avatar);
				Intent intent = new Intent(mContext,
						MMotherHomePageActivity.class);
				// keytype "1" is the same value that PatientListAdapter sends when it opens this
				// activity.
				intent.putExtra("client_id", infor.getClient_id());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * A malformed avatar string skips loading: the bitmap is cleared and add_avator is set as the
	 * background.
	 */
	private void loadPic(ViewHolder holder, ETrackListInfo info) {
		URL url;
		try {
			url = new URL(info.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			holder.avatar.setImageBitmap(null);
			holder.avatar.setBackgroundResource(R.drawable.add_avator);
		}

	}

	/**
	 * Status "0" gives a yellow pending badge, "1" a green accepted badge and "2" a red refused
	 * badge; any other status leaves the badge's earlier text and colour untouched.
	 */
	private void managedata(ViewHolder holder, ETrackListInfo info) {
		holder.nickname.setText(info.getNickname());
		holder.renzheng.setVisibility(View.INVISIBLE);
		// A null regdate shows the placeholder text 暂无数据 instead of being passed to
		// BaseUtil.transTime.
		holder.time.setText(info.getRegdate() == null ? "暂无数据" : BaseUtil
				.transTime(info.getRegdate()));
		holder.textview1.setText(info.getIntro());
		holder.textview2.setVisibility(View.VISIBLE);
		if ("0".equals(info.getStatus())) {
			holder.textview2.setText("审核中");
			holder.textview2.setBackgroundColor(mContext.getResources()
					.getColor(R.color.yellow));
		}
		if ("1".equals(info.getStatus())) {
			holder.textview2.setText("已接受");
			holder.textview2.setBackgroundColor(mContext.getResources()
					.getColor(R.color.green_pass));
		}
		if ("2".equals(info.getStatus())) {
			// The refused wording depends on the logged-in user from SysCache: client type "1"
			// gets 被拒绝 and any other type gets 已拒绝. A user must be cached for this lookup.
			if("1".equals(SysCache.getUser().getClienttype())){
				holder.textview2.setText("被拒绝");	
			}else{
				holder.textview2.setText("已拒绝");	
			}
			holder.textview2.setBackgroundColor(mContext.getResources()
					.getColor(R.color.red_refuse));
		}
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView renzheng;
		TextView time;
		TextView textview1;
		TextView textview2;
	}
}
