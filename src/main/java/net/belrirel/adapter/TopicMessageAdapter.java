/*
 * Lists topic conversations. Each row shows the group name, the last sender and message, a
 * formatted time and a count badge, and tapping the group image opens that topic. getView reuses
 * rows through a holder kept under R.id.TAG, setData fills the text and badge, and loadPic starts
 * the image load and rebinds the image's click target. Both click listeners are created once and
 * shared by all rows, so the message each tap acts on travels in the tags set during binding.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.TopicInfoActivity;
import net.belrirel.model.entity.CountMessage;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

public class TopicMessageAdapter extends BaseAdapter {

	private View.OnClickListener listener;
	private ArrayList<CountMessage> messages;
	private ListView mListView;

	private View.OnClickListener mListener;

	public TopicMessageAdapter(Context mContext,
			ArrayList<CountMessage> messages,
			ListView mListView) {
		super(mContext);
		this.mListView = mListView;
		this.messages = messages;
	}

	/**
	 * Only swaps the list reference; nothing here refreshes rows already on screen.
	 */
	public void setList(ArrayList<CountMessage> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// Reports at least one row, so an empty or null list still shows the empty view returned
		// by getView.
		int i = (messages == null) ? 1 : messages.size();
		return (i == 0) ? 1 : i;
	}

	public boolean isEmpty() {
		int i = (messages == null) ? 0 : messages.size();
		return i == 0;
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
		if (isEmpty())
			return getEmptyView(parent);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_topicmessage, null);
			holder = new ViewHolder();
			find(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		CountMessage mMessage = messages.get(position);
		setData(holder, mMessage);
		convertView.setTag(mMessage);
		// Created on first bind and shared by all rows; it does nothing, so a tap on the row
		// itself has no effect.
		if (listener == null) {
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}

	private void setData(ViewHolder holder, CountMessage mMessage) {
		holder.title.setText(mMessage.getXtomgroupname());
		holder.content.setText(mMessage.getXtomnickname()+":"+mMessage.getStanza());
		holder.time.setText(BaseUtil.transTime(mMessage.getRegdatedatetime()));
		// The badge is hidden when the count is missing or "0". Otherwise the background grows
		// with the digits: "7" gets the one-digit background, "42" the two-digit one, and "150"
		// the third background with the text "99+". A count that is not an integer makes parseInt
		// throw.
		if(!isNull(mMessage.getCount())){
			if(!"0".equals(mMessage.getCount())){
				holder.count.setVisibility(View.VISIBLE);
				if (Integer.parseInt(mMessage.getCount()) < 10) {
					holder.count.setBackgroundResource(R.drawable.bg_firstpage_count1);
					holder.count.setText(mMessage.getCount());
				} else if (Integer.parseInt(mMessage.getCount()) < 100) {
					holder.count.setBackgroundResource(R.drawable.bg_firstpage_count2);
					holder.count.setText(mMessage.getCount());
				} else {
					holder.count.setBackgroundResource(R.drawable.bg_firstpage_count3);
					holder.count.setText("99+");
				}
			}else{
				holder.count.setVisibility(View.GONE);
			}
		}else{
			holder.count.setVisibility(View.GONE);
		}
		loadPic(holder, mMessage);
	}

	private void loadPic(ViewHolder holder, CountMessage mMessage) {
		try {
			// The context must be an XtomActivity, whose imageWorker runs the load. A malformed
			// URL clears the image, so a recycled row does not keep another group's picture.
			URL url = new URL(mMessage.getXtomgroupimage());
			((XtomActivity)mContext).imageWorker.loadImage(
					new BaseImageTask(holder.mImageView, url, mContext, mListView));
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
		if (mListener == null) {
			mListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CountMessage m = (CountMessage) v.getTag(R.id.TAG);
					Intent it = new Intent(mContext, TopicInfoActivity.class);
					it.putExtra("topic_id", m.getXtomchattype());
					mContext.startActivity(it);
				}
			};
		}
		// The tag is rebound on every pass so that the shared listener opens this row's topic
		// rather than that of the message the view first held. The topic id is taken from
		// getXtomchattype.
		holder.mImageView.setTag(R.id.TAG, mMessage);
		holder.mImageView.setOnClickListener(mListener);
	}

	private void find(ViewHolder holder, View v) {
		holder.mImageView = (ImageView)v.findViewById(R.id.imageview);
		holder.title = (TextView)v.findViewById(R.id.m_textview_0);
		holder.content = (TextView)v.findViewById(R.id.m_textview_1);
		holder.time = (TextView)v.findViewById(R.id.m_textview_2);
		holder.count = (TextView)v.findViewById(R.id.m_textview_3);
	}

	/**
	 * Caches each row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView mImageView;
		TextView title;
		TextView content;
		TextView time;
		TextView count;
	}
}
