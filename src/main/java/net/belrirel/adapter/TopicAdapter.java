/*
 * Lists topics with image, shortened title, member count, district and latest content, and opens a
 * topic's blog list on click. Images go through the list's task queue when the list is an
 * XtomListView, otherwise through the adapter's own image worker. The clicked topic is read from
 * the row's plain tag. Its client_infor field is split to pass extra values to the next page.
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
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MBlogListActivity;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

/**
 * 专题列表(搜索结果、TA的专题、医生的专题)，点击打开专题的帖子列表。
 * flag为调用界面名，仅用于区分来源。
 */
public class TopicAdapter extends BaseAdapter {

	private ArrayList<Topic> topics;
	private ListView mListView;
	private XtomImageWorker imageWorker;
	private View.OnClickListener listener;

	public TopicAdapter(Context context, ArrayList<Topic> topics, ListView listView, String flag) {
		super(context);
		this.topics = topics;
		this.mListView = listView;
		// A worker of its own is made for lists that are not an XtomListView.
		imageWorker = new XtomImageWorker(context);
	}

	@Override
	public int getCount() {
		// 空列表时显示一行提示
		return isEmpty() ? 1 : topics.size();
	}

	@Override
	public boolean isEmpty() {
		return topics == null || topics.size() == 0;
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
		// Views without a holder tag are placeholder rows and get a fresh item layout.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.m_textview_0);
			holder.text_content = (TextView) convertView.findViewById(R.id.m_textview_1);
			holder.count_mother = (TextView) convertView.findViewById(R.id.m_textview_2);
			holder.loaction = (TextView) convertView.findViewById(R.id.m_textview_3);
			holder.newblog = (TextView) convertView.findViewById(R.id.m_textview_4);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		Topic topic = topics.get(position);
		setData(holder, topic, position);
		convertView.setTag(topic);
		// One listener, built on first bind, serves every row by reading the topic from the row's
		// tag.
		if (listener == null) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Topic topic = (Topic) v.getTag();
					// client_infor: 第2项为作者类型，第7项为医院
					String[] infor = topic.getClient_infor().split(",");
					Intent intent = new Intent(mContext, MBlogListActivity.class);
					intent.putExtra("topic_id", topic.getId());
					intent.putExtra("isDoc", infor.length > 1 ? infor[1] : null);
					intent.putExtra("hospital", infor.length > 6 ? infor[6] : null);
					mContext.startActivity(intent);
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}

	private void setData(ViewHolder holder, Topic topic, int position) {
		String title = topic.getTitle();
		// Titles up to 9 characters show whole; longer ones show the first 7 plus "...", so a
		// 12-character title becomes 10 characters.
		holder.title.setText(title.length() <= 9 ? title : title.substring(0, 7) + "...");
		// INVISIBLE keeps the summary's space in the layout while hiding it.
		holder.text_content.setVisibility(View.INVISIBLE);
		// A missing count shows "0", and missing content shows a placeholder text.
		holder.count_mother.setText(isNull(topic.getMothercount()) ? "0" : topic.getMothercount());
		holder.loaction.setText(topic.getDistrict_name());
		holder.newblog.setText(isNull(topic.getContent()) ? "暂无内容" : topic.getContent());
		try {
			URL url = new URL(topic.getImgurl());
			XtomImageTask task = new BaseImageTask(holder.mImageView, url, mContext, mListView);
			if (mListView instanceof XtomListView) {
				((XtomListView) mListView).addTask(position, 0, task);
			} else {
				imageWorker.loadImage(task);
			}
		} catch (MalformedURLException e) {
			// Clearing the image keeps a recycled row from showing another topic's picture.
			holder.mImageView.setImageBitmap(null);
		}
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView title;
		TextView text_content;
		TextView count_mother;
		TextView loaction;
		TextView newblog;
	}
}
