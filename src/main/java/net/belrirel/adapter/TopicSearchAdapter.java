/*
 * Shows topic search results with the same row layout as the replace list, but the distance slot
 * is hidden and the location slot shows today's new post count. getView recycles rows through a
 * holder under R.id.TAG, and setData fills the row and passes the image to loadPic, which always
 * queues it on the XtomListView lv. A tap reads the topic from the row and opens MBlogListActivity
 * with fields split out of client_infor. A null or empty list shows one empty-view row.
 */
package net.belrirel.adapter;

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
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MBlogListActivity;

import xtom.frame.view.XtomListView;

public class TopicSearchAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by whatever the constructor receives, including null;
	 * getCount and isEmpty treat null as empty.
	 */
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	/**
	 * Must be non-null, since loadPic queues every image on it.
	 */
	private XtomListView lv;

	public TopicSearchAdapter(Context mContext, ArrayList<Topic> topics,
			XtomListView lv) {
		super(mContext);
		this.topics = topics;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		// Null or empty gives 1 for the empty-view row; otherwise the list size.
		int count = topics == null ? 1 : topics.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		int count = topics == null ? 0 : topics.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_topic1, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		final Topic mTopic = topics.get(pos);
		setData(holder, mTopic, pos);

		// The click listener reads this keyed tag, so the tap follows the topic now bound to the
		// row.
		convertView.setTag(R.id.action_settings, mTopic);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Topic topic = (Topic) v.getTag(R.id.action_settings);
				// client_infor needs at least seven comma-separated fields: field 1 is sent as
				// isDoc and field 6 as hospital.
				String[] string = topic.getClient_infor().split(",");
				Intent intent = new Intent(mContext, MBlogListActivity.class);
				intent.putExtra("topic_id", topic.getId());
				intent.putExtra("isDoc", string[1]);
				intent.putExtra("hospital", string[6]);
				mContext.startActivity(intent);
			}
		});

		convertView.setTag(mTopic);
		return convertView;

	}

	private void setData(ViewHolder holder, Topic topic, int pos) {

		// 话题标题
		if (topic.getTitle().length() <= 9) {
			holder.title.setText(topic.getTitle());
		} else {
			// Titles longer than nine characters keep seven plus "...": a 10-character title shows
			// as 10 characters again, seven plus three dots.
			String topic_title = topic.getTitle().substring(0, 7);
			String mtopic_title = topic_title + "...";
			holder.title.setText(mtopic_title);
		}

		// 话题距离
		holder.text_content.setText(topic.getDistance() + "km");

		holder.text_content.setTextColor(mContext.getResources().getColor(
				R.color.qianhui));
		// Made INVISIBLE on every bind, so the distance text written above is not shown, though
		// its space is kept.
		holder.text_content.setVisibility(View.INVISIBLE);

		// 相关人员
		if ("1".equals(topic.getClient_infor().split(",")[1])) {
			// Reads the second comma-separated field of client_infor; a count that isNull reports
			// as missing is shown as "0".
			if (isNull(topic.getMothercount())) {
				holder.count_mother.setText("0");
			} else {
				holder.count_mother.setText(topic.getMothercount());
			}

		}
		// For values other than "1" or "2", count_mother is not written on this bind.
		if ("2".equals(topic.getClient_infor().split(",")[1])) {
			if (isNull(topic.getMothercount())) {
				holder.count_mother.setText("0");
			} else {
				holder.count_mother.setText(topic.getMothercount());
			}

		}

		// 今日新帖数
		holder.loaction.setText("今日新帖" + topic.getNewpostscount());

		// 最新帖子
		if (topic.getContent() != null && !"".equals(topic.getContent())) {
			holder.newblog.setText(topic.getContent());
		} else {
			// Null or empty content shows a placeholder text.
			holder.newblog.setText("暂无内容");
		}

		// 图片
		holder.mImageView.setTag(R.id.button, topic);
		// loadPic reads the topic back from the R.id.button tag set just above.
		loadPic(holder, topic, pos);

	}

	private void loadPic(ViewHolder holder, Topic topic, int position) {
		Topic top = (Topic) holder.mImageView.getTag(R.id.button);
		URL url = null;
		try {
			url = new URL(top.getImgurl());
			BaseImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, lv, "0");
			// Queued on lv under this row's position rather than loaded directly.
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A url that URL rejects clears the bitmap, so a recycled row drops its old image.
			holder.mImageView.setImageBitmap(null);
		}
	}

	private void findView(ViewHolder holder, View view) {

		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.title = (TextView) view.findViewById(R.id.m_textview_0);
		holder.text_content = (TextView) view.findViewById(R.id.m_textview_1);
		holder.count_mother = (TextView) view.findViewById(R.id.m_textview_2);
		holder.loaction = (TextView) view.findViewById(R.id.m_textview_3);
		holder.newblog = (TextView) view.findViewById(R.id.m_textview_4);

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
