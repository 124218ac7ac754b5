/*
 * Lists consultation conversations (FirPagCount entries) with an avatar, an unread-count badge,
 * the client nickname, a chat-formatted time and the last message. The adapter itself is the click
 * and long-click listener for every filled row. Each bound row's linearlayout carries its
 * FirPagCount as its plain tag, which onClick turns into a chat-screen intent and onLongClick
 * hands to the owning EMotherConsultActivity. The Context must be a BaseActivity for image loading
 * and an EMotherConsultActivity for long clicks.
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

import net.belrirel.BaseActivity;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.EMotherConsultActivity;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.model.entity.User;
import net.belrirel.util.BaseUtil;

import xtom.frame.image.load.XtomImageTask;

public class EMotherConsultAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnLongClickListener {

	private ArrayList<FirPagCount> firPagCounts;
	/**
	 * Passed on to each XtomImageTask together with the avatar view.
	 */
	private View fatherView;

	public EMotherConsultAdapter(Context mContext, View fatherView,
			ArrayList<FirPagCount> firPagCounts, User user) {
		super(mContext);
		this.firPagCounts = firPagCounts;
		this.fatherView = fatherView;
	}

	/**
	 * At least 1, so a null or empty list still gets one row for the empty view.
	 */
	public int getCount() {
		int count = firPagCounts == null ? 1 : firPagCounts.size();
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {

		int count = firPagCounts == null ? 0 : firPagCounts.size();
		return count == 0;
	}

	/**
	 * 在列表为空的情况下不允许点击
	 */
	@Override
	public boolean isEnabled(int position) {
		return isEmpty() ? false : super.isEnabled(position);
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
		View view = null;
		if (isEmpty()) {
			view = getEmptyView(parent);
		} else {
			ViewHolder mHolder = null;
			// On first use the row is inflated and findView caches its children; later binds take
			// the holder back from R.id.TAG.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.e_listitem_motherconsult, null);

				mHolder = new ViewHolder();
				findView(convertView, mHolder);

				convertView.setTag(R.id.TAG, mHolder);

			} else {

				mHolder = (ViewHolder) convertView.getTag(R.id.TAG);

			}
			setData(mHolder, position);
			view = convertView;
		}
		return view;
	}

	private void setData(ViewHolder mHolder, int position) {
		FirPagCount firPagCount = firPagCounts.get(position);

		String name = firPagCount.getClientnickname();
		String avator = firPagCount.getClientavator();

		// 设置未读消息数量
		if (!isNull(firPagCount.getCount())
				&& !"0".equals(firPagCount.getCount())) {
			// Badge rules: a count of "5" uses bg_firstpage_count1 and shows "5", "42" uses
			// bg_firstpage_count2 and shows "42", and "150" uses bg_firstpage_count3 and shows
			// "99+". The count must therefore be a decimal integer string, since parseInt is
			// applied to it.
			mHolder.count.setVisibility(View.VISIBLE);
			if (Integer.parseInt(firPagCount.getCount()) < 10) {
				mHolder.count.setBackgroundResource(R.drawable.bg_firstpage_count1);
				mHolder.count.setText(firPagCount.getCount());
			} else if (Integer.parseInt(firPagCount.getCount()) < 100) {
				mHolder.count.setBackgroundResource(R.drawable.bg_firstpage_count2);
				mHolder.count.setText(firPagCount.getCount());
			} else {
				mHolder.count.setBackgroundResource(R.drawable.bg_firstpage_count3);
				mHolder.count.setText("99+");
			}
		} else {
			// Otherwise the badge is removed from the layout with GONE, so it takes no space.
			mHolder.count.setVisibility(View.GONE);
		}
		mHolder.name.setText(name);
		mHolder.time.setText(BaseUtil.transTimeChat(firPagCount.getTime()));
		mHolder.message.setText(firPagCount.getContent());

		URL url;
		try {
			url = new URL(avator);
			// Requests the avatar at 64 by 64 pixels; clearing the image before each load keeps a
			// recycled row from showing the previous avatar while the new one loads.
			XtomImageTask task = new XtomImageTask(mHolder.avatar, url,
					mContext, fatherView, new XtomImageTask.Size(64, 64)) {
				@Override
				public void beforeload() {
					/*
					 * 每次加载图片前将其清空
					 */
					getImageView().setImageBitmap(null);
				}
			};
			((BaseActivity) mContext).imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			// A malformed avatar URL leaves the image empty.
			mHolder.avatar.setImageBitmap(null);
		}
		// The entry is stored as the view's plain tag and the listeners are the adapter itself, so
		// onClick and onLongClick recover the row's data from the tapped view.
		mHolder.view.setTag(firPagCount);
		mHolder.view.setOnClickListener(this);
		mHolder.view.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FirPagCount firPagCount = (FirPagCount) v.getTag();

		Intent it = new Intent(mContext, ChatSiliaoActivity.class);
		// client_id is always sent empty; packdetail_id is added only for entries whose type is
		// "doc".
		it.putExtra("client_id", "");
		if ("doc".equals(firPagCount.getType())) {
			it.putExtra("packdetail_id", firPagCount.getId());
		}
		it.putExtra("nickname", firPagCount.getClientnickname());
		it.putExtra("mobile", firPagCount.getClientmobile());
		it.putExtra("avatar", firPagCount.getClientavator());
		mContext.startActivity(it);
	}

	@Override
	public boolean onLongClick(View v) {
		FirPagCount firPagCount = (FirPagCount) v.getTag();
		// This cast succeeds only when the adapter was built with an EMotherConsultActivity as its
		// Context.
		EMotherConsultActivity consultActivity = (EMotherConsultActivity) mContext;
		
		consultActivity.alert(firPagCount);
		
		// Returning true consumes the long press, so onClick does not also fire for it.
		return true;
	}

	/**
	 * Looks up each child of a freshly inflated row once; the clickable target is the
	 * linearlayout, not the whole row.
	 */
	private void findView(View view, ViewHolder holder) {
		holder.view = view.findViewById(R.id.linearlayout);
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.count = (TextView) view.findViewById(R.id.count);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.message = (TextView) view.findViewById(R.id.message);

	}

	private static class ViewHolder {
		View view;
		ImageView avatar;
		TextView count, name, time, message;
	}

}
