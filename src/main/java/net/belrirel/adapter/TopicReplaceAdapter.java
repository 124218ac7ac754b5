/*
 * Shows topics with a shortened title, an optional distance, a participant count, the district,
 * the latest post text and a remote image. getView recycles rows through a holder kept under
 * R.id.TAG and calls setData, which fills the text and hands the image to loadPic. It then
 * attaches a click listener that opens BlogNewReplaceActivity for the topic stored on the row.
 * Images go through the XtomListView task queue when the adapter was built with such a list, and
 * otherwise through its own XtomImageWorker. A null or empty topic list shows one empty-view row.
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
import net.belrirel.BaseSetFragment;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.R;
import net.belrirel.model.entity.Topic;
import net.belrirel.util.BaseUtil;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class TopicReplaceAdapter extends BaseAdapter {

	private ArrayList<Topic> topics;
	/**
	 * A non-null value turns on the distance text in setData; the fragment constructor fills it
	 * from flag.
	 */
	private String name;
	private XtomImageWorker imageWorker;
	/**
	 * Left null by the Context constructor, so loadPic then takes the imageWorker path.
	 */
	private ListView mListView;

	public TopicReplaceAdapter(Context mContext, ArrayList<Topic> topics,
			String name) {
		super(mContext);
		this.topics = topics;
		this.name = name;
		imageWorker = new XtomImageWorker(mContext);
	}

	public TopicReplaceAdapter(BaseSetFragment mFragment,
			ArrayList<Topic> topics, ListView listView, String flag) {

		super(mFragment);
		this.mListView = listView;
		this.topics = topics;
		this.name = flag;
		imageWorker = new XtomImageWorker(mContext);

	}

	@Override
	public int getCount() {
		// Null or empty gives 1 so the empty view has a row; five topics give 5.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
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

		final Topic mTopic = topics.get(position);
		setData(holder, mTopic, position);

		// The listener reads this keyed tag rather than a captured value, so a recycled row opens
		// the topic it currently shows.
		convertView.setTag(R.id.action_settings, mTopic);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Topic topic = (Topic) v.getTag(R.id.action_settings);
				Intent intent = new Intent(mContext,
						BlogNewReplaceActivity.class);
				intent.putExtra("topic_id", topic.getId());
				intent.putExtra("topic_name", topic.getTitle());
				intent.putExtra("topic_avatar", topic.getImgurl());
				mContext.startActivity(intent);
			}
		});

		convertView.setTag(mTopic);

		return convertView;
	}

	private void setData(ViewHolder holder, Topic topic, int position) {

		// 话题标题
		if (topic.getTitle().length() <= 9) {
			// Titles of up to nine characters are shown unchanged.
			holder.title.setText(topic.getTitle());
		} else {
			// Longer titles keep their first seven characters plus "...": a 12-character title is
			// shown as 10 characters.
			String topic_title = topic.getTitle().substring(0, 7);
			String mtopic_title = topic_title + "...";
			holder.title.setText(mtopic_title);
		}
		
		// 话题距离
		if (name != null) {
			holder.text_content.setVisibility(View.VISIBLE);
			// The distance is formatted by BaseUtil.transDistance; without a name the view is
			// INVISIBLE, so it still keeps its layout space.
			holder.text_content.setText(BaseUtil.transDistance(topic.getDistance()));
		} else {
			holder.text_content.setVisibility(View.INVISIBLE);
		}
		
		// The colour is applied on every bind, recycled or new.
		holder.text_content.setTextColor(mContext.getResources().getColor(
				R.color.qianhui));
		
		// 相关人员
		if ("1".equals(topic.getClient_infor().split(",")[1])) {
			// Runs when the second comma-separated field of client_infor is "1", so client_infor
			// needs at least two fields or the index fails. A count that isNull reports as missing
			// is shown as "0".
			if (isNull(topic.getMothercount())) {
				holder.count_mother.setText("0");
			} else {
				holder.count_mother.setText(topic.getMothercount());
			}

		}
		// Same handling for "2"; for any other value count_mother is not written on this bind.
		if ("2".equals(topic.getClient_infor().split(",")[1])) {
			if (isNull(topic.getMothercount())) {
				holder.count_mother.setText("0");
			} else {
				holder.count_mother.setText(topic.getMothercount());
			}

		}
		
		// 所在地区
		holder.loaction.setText(topic.getDistrict_name());
		
		// 最新帖子
		if (topic.getContent() != null && !"".equals(topic.getContent())) {
			holder.newblog.setText(topic.getContent());
		} else {
			// Null or empty content shows a placeholder text instead.
			holder.newblog.setText("暂无内容");
		}
		
		// 图片
		holder.mImageView.setTag(R.id.button, topic);
		// The topic was just set on the image view under R.id.button, and loadPic reads it back
		// from there.
		loadPic(holder, topic, position);

	}

	private void loadPic(ViewHolder holder, Topic topic, int position) {
		// Reads back the tag setData has just written, so this is the same topic as the argument.
		Topic top = (Topic) holder.mImageView.getTag(R.id.button);
		URL url = null;
		try {
			// An image url that URL rejects throws MalformedURLException, and the bitmap is
			// cleared so a recycled row does not keep its old picture.
			url = new URL(top.getImgurl());
			XtomImageTask task = new BaseImageTask(holder.mImageView,
					url, mContext, mListView);
			// With a XtomListView the task is queued under this row's position through addTask;
			// any other list, or none, hands it to imageWorker.loadImage.
			if (mListView instanceof XtomListView) {
				((XtomListView) mListView).addTask(position, 0, task);
			} else {
				imageWorker.loadImage(task);
			}
		} catch (MalformedURLException e) {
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

	/**
	 * Caches the six views of listitem_topic1 so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		ImageView mImageView;
		TextView title;
		TextView text_content;
		TextView count_mother;
		TextView loaction;
		TextView newblog;
	}

}
