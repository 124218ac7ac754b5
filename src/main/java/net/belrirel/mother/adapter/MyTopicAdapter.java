/*
 * Shows a topic list between a fixed header row and a fixed footer row, using three view types.
 * getItemViewType maps position 0 to the header, positions 1 through topics.size() to topic rows
 * and the last position to the footer. getView picks a layout and holder for each type, and topic
 * rows read topics.get(position - 1). Tapping a topic opens its blog list with fields from the
 * comma-joined client_infor string, and tapping the footer opens the full topic list. Topic images
 * load through tasks added to the XtomListView passed in.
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
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MBlogListActivity;
import net.belrirel.mother.MTotalTopicActivity;

import xtom.frame.view.XtomListView;

public class MyTopicAdapter extends BaseAdapter {
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private XtomListView lv;

	public MyTopicAdapter(Context mContext, ArrayList<Topic> topics,
			XtomListView lv) {
		super(mContext);
		this.topics = topics;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		// The header and footer are always counted, so a null list gives 2 and three topics give
		// 5.
		int count = topics == null ? 2 : topics.size() + 2;

		count = count == 0 ? 2 : count;
		return count;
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
	public int getItemViewType(int position) {
		// With three topics, position 0 is the header, positions 1 to 3 are topics and position 4
		// is the footer.
		if (position == 0)
			return 0;
		else if (position <= topics.size())
			return 1;
		else
			return 2;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, so a recycled row is reused only
		// for a row of its own type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		ViewHolder0 holder0;
		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_topictitle2, null);// 解析布局文件
				holder0 = new ViewHolder0();
				holder0.textview=(TextView)convertView.findViewById(R.id.textview);
				// The header text is set once at inflation, and recycled header rows keep it.
				holder0.textview.setText("加入的专题");
				convertView.setTag(R.id.TAG, holder0);
			} else {
				holder0 = (ViewHolder0) convertView.getTag(R.id.TAG);
			}
			break;
		case 1:

			ViewHolder holder; // 专题
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_topic1, null);// 解析布局文件
				holder = new ViewHolder();
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			// Position 1 is the first topic because position 0 is the header.
			Topic mTopic = topics.get(position - 1);
			setData(holder, mTopic, position);
			// The topic is stored on the row so that the click handler opens the topic this row
			// currently shows.
			convertView.setTag(R.id.action_settings, mTopic);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Topic mTopic = (Topic) v.getTag(R.id.action_settings);
					String data[] = mTopic.getClient_infor().split(",");
					Intent it = new Intent(mContext, MBlogListActivity.class);
					it.putExtra("topic_id", mTopic.getId()); // id
					// Field 1 of client_infor is passed as isDoc and field 6 as hospital, so the
					// string needs at least seven fields.
					it.putExtra("isDoc", data[1]); // 是否医生
					it.putExtra("hospital", data[6]); // 医生的医院名
					mContext.startActivity(it);
				}
			});
			break;
		case 2:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_topicmore, null);
				holder0 = new ViewHolder0();
				holder0.textview=(TextView)convertView.findViewById(R.id.textview);
				holder0.textview.setText("查找更多专题");
				// The footer holder is stored under R.id.button rather than R.id.TAG.
				convertView.setTag(R.id.button, holder0);
			} else {
				holder0 = (ViewHolder0) convertView.getTag(R.id.button);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext,MTotalTopicActivity.class);
					mContext.startActivity(it);
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * 设置数据
	 */
	private void setData(ViewHolder holder, Topic mTopic, int pos) {
		// 设置专题的头像
		holder.mImageView.setTag(R.id.button, mTopic);
		// loadPic reads the topic from the image view's tag set just above, so that tag must be
		// set first.
		loadPic(holder, mTopic, pos);
		// Titles of up to nine characters are shown whole; a twelve-character title becomes its
		// first seven characters plus "...".
		if (mTopic.getTitle().length() <= 9) {
			holder.title.setText(mTopic.getTitle());
		} else {
			holder.title.setText(mTopic.getTitle().substring(0, 7) + "...");
		}
		// 设置专题的距离
		holder.text_content.setVisibility(View.GONE);
		holder.text_content.setText(mTopic.getDistance() + "km");
		holder.text_content.setTextColor(mContext.getResources().getColor(
				R.color.qianhui));
		// The distance text is filled in but left invisible, so it still takes up its space in the
		// row.
		holder.text_content.setVisibility(View.INVISIBLE);
		// 设置专题的医生人数
		final String data[] = mTopic.getClient_infor().split(",");
		// The count is written only when field 1 is "1" or "2"; for any other value, a recycled
		// row keeps the count of the topic it showed before.
		if ("1".equals(data[1])) {
			if (isNull(mTopic.getMothercount())) {
				holder.count_mother.setText("0");
			} else {
				holder.count_mother.setText(mTopic.getMothercount());
			}
		}
		// 设置专题的妈妈人数
		if ("2".equals(data[1])) {
			if (isNull(mTopic.getMothercount())) {
				holder.count_mother.setText("0");
			} else {
				holder.count_mother.setText(mTopic.getMothercount());
			}
		}
		// 设置今日新帖数
		holder.loaction.setText("今日新帖" + mTopic.getNewpostscount());
		// 设置新的帖子
		if (mTopic.getContent() != null && !"".equals(mTopic.getContent())) {

			holder.newblog.setText(mTopic.getContent());
		} else {
			holder.newblog.setText("暂无内容");
		}

	}

	private void loadPic(ViewHolder holder, Topic mTopic, int position) {
		Topic mtopic = (Topic) holder.mImageView.getTag(R.id.button);
		URL url = null;
		// 加载专题图片
		try {
			url = new URL(mtopic.getImgurl());
			BaseImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, lv, "0");
			// The task goes to the list view's addTask with the row position and 0, rather than
			// being run here.
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A malformed image URL clears the picture instead.
			holder.mImageView.setImageBitmap(null);
		}
	}

	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview); // 头像
		holder.title = (TextView) view.findViewById(R.id.m_textview_0); // 专题名
		holder.text_content = (TextView) view.findViewById(R.id.m_textview_1);// 距离
		holder.count_mother = (TextView) view.findViewById(R.id.m_textview_2);// 人数
		holder.loaction = (TextView) view.findViewById(R.id.m_textview_3);// 新帖子
		holder.newblog = (TextView) view.findViewById(R.id.m_textview_4);// 新贴标题
	}

	private static class ViewHolder {
		/**
		 * 专题的头像 标题---专题名 content----距离 人数------涉及人数 loaction--------今日新帖数 newblog----最新的帖子
		 */

		ImageView mImageView; // 专题图片
		TextView title;// 专题名
		TextView text_content;// 距离
		TextView count_mother;// 人数
		TextView loaction;// 新帖子
		TextView newblog;// 新贴标题

	}
	private static class ViewHolder0 {
		TextView textview;
	}
}
