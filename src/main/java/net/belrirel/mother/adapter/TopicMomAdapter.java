/*
 * Shows topics in a list, one row per Topic, or a single disabled empty-state row when the list is
 * null or empty. getView reuses rows through a ViewHolder and fills in the name, member count,
 * district and latest content in setData. It then loads the topic image through the hosting
 * XtomActivity's image worker. Tapping a row opens the topic's post screen with its id, title and
 * image URL.
 */
package net.belrirel.mother.adapter;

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
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.Topic;

import xtom.frame.XtomActivity;

/**
 * 专题列表
 * 
 */
public class TopicMomAdapter extends BaseAdapter {
	private ArrayList<Topic> topics;// 专题列表
	private ListView mListView;

	public TopicMomAdapter(Context context, ArrayList<Topic> topics,
			ListView mListView) {
		super(context);
		this.mListView = mListView;
		this.topics = topics;
	}

	@Override
	public int getCount() {
		// One row is reported even with no topics so that the empty view can be shown: a null or
		// empty list gives 1.
		int count=topics==null?1:topics.size();
		count=count==0?1:count;
		return count;
	}

	@Override
	public boolean isEmpty() {
		int count = topics == null ? 0 : topics.size();
		return count == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The empty-state row is not clickable; real rows defer to the base adapter.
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

		// With no topics, the only row becomes the base adapter's empty view.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder; // 专题
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mother_topic_item, null);// 解析布局文件
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		Topic mTopic = topics.get(position);
		setData(holder, mTopic);
		// The click handler reads the topic from this tag, so it opens the topic the recycled row
		// currently shows.
		convertView.setTag(R.id.action_settings, mTopic);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Topic mTopic = (Topic) v.getTag(R.id.action_settings);
				Intent it = new Intent(mContext, BlogNewReplaceActivity.class);
				it.putExtra("topic_id", mTopic.getId()); // id
				it.putExtra("topic_name", mTopic.getTitle()); // 专题名
				it.putExtra("topic_avatar", mTopic.getImgurl()); // 专题头像
				mContext.startActivity(it);
			}
		});
		// The topic is also stored under the plain, unkeyed tag, separately from the keyed tags.
		convertView.setTag(mTopic);
		return convertView;
	}

	/**
	 * 设置数据
	 */
	private void setData(ViewHolder holder, Topic mTopic) {
		// 设置专题名
		if (mTopic.getTitle().length()<=9) {
			holder.tv_topic_name.setText(mTopic.getTitle());
		}else {
			// Titles longer than nine characters keep their first seven, so a twelve-character
			// title shows seven characters followed by "...".
			holder.tv_topic_name.setText(mTopic.getTitle().substring(0, 7)+"...");
		}
		
		// Field 1 of client_infor decides whether the count is written; for values other than "1"
		// or "2", a recycled row keeps its previous count.
		final String data[] = mTopic.getClient_infor().split(",");
		if ("1".equals(data[1])) {
			if (isNull(mTopic.getMothercount())) {
				holder.tv_moms.setText("0");
			} else {
				holder.tv_moms.setText(mTopic.getMothercount());
			}
		}
		// 设置专题的妈妈人数
		if ("2".equals(data[1])) {
			if (isNull(mTopic.getMothercount())) {
				holder.tv_moms.setText("0");
			} else {
				holder.tv_moms.setText(mTopic.getMothercount());
			}
		}
		// 设置专题的location
		holder.tv_location.setText(mTopic.getDistrict_name());
		// 设置新的帖子
		if (mTopic.getContent() != null && !"".equals(mTopic.getContent())) {
			holder.tv_content.setText(mTopic.getContent());
		} else {
			holder.tv_content.setText("暂无内容");
		}
		// loadPic reads the topic back from this tag, so it must be set before that call.
		holder.iv_icon1.setTag(R.id.button, mTopic);
		loadPic(holder, mTopic);
	}

	private void loadPic(ViewHolder holder, Topic mTopic) {
		Topic mtopic = (Topic) holder.iv_icon1.getTag(R.id.button);
		URL url = null;
		// 设置专题的头像 加载专题图片
		try {
			// The cast below needs the context to be an XtomActivity; a malformed URL clears the
			// image instead.
			url = new URL(mtopic.getImgurl());
			BaseImageTask task = new BaseImageTask(holder.iv_icon1, url,
					mContext, mListView, "0");
			((XtomActivity) mContext).imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			holder.iv_icon1.setImageBitmap(null);
		}
	}

	private void findView(ViewHolder holder, View view) {
		holder.iv_icon1 = (ImageView) view.findViewById(R.id.iv_icon1); // 头像
		holder.tv_topic_name = (TextView) view.findViewById(R.id.tv_topicname); // 专题名
		holder.tv_moms = (TextView) view.findViewById(R.id.tv_moms);// 人数
		holder.tv_location=(TextView)view.findViewById(R.id.tv_location);// 位置;
		holder.tv_content=(TextView)view.findViewById(R.id.tv_content);// 新贴标题
	}

	private static class ViewHolder {
		/**
		 * 专题的头像 专题名 人数 区域 帖子内容
		 */

		ImageView iv_icon1; // 专题图片
		TextView tv_topic_name;// 专题名
		TextView tv_moms;// 人数
		TextView tv_location;// 区域
		TextView tv_content;// 帖子内容

	}

	
}
