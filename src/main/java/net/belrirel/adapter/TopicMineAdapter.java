/*
 * Lists the viewer's topics in two sections, topics they created and topics they joined, each led
 * by a header row, with a single empty row when both lists are empty. getCount and getItemViewType
 * derive the row layout from the two list sizes alone, and getView maps a position back to a list
 * index from the same sizes, so all three must change together. Created and joined rows share one
 * item layout and setData, and differ only in where a tap leads. The two constructors take the
 * same lists: one is built from a context and the other from a fragment.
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

import net.belrirel.BaseFragment;
import net.belrirel.BaseImageTask;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.R;
import net.belrirel.TopicInfoActivity;
import net.belrirel.model.entity.Topic;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class TopicMineAdapter extends BaseAdapter {

	private XtomListView mListView;
	private ArrayList<Topic> topic_my;
	private ArrayList<Topic> topic_join;
    private String type;

	public TopicMineAdapter(Context mContext,
			ArrayList<Topic> topic_my,
			ArrayList<Topic> topic_join,
			XtomListView listView,String type) {
		super(mContext);
        this.mListView = listView;
		this.topic_my = topic_my;
		this.topic_join = topic_join;
        this.type = type;
	}
	
	public TopicMineAdapter(BaseFragment mFragment,
			ArrayList<Topic> topic_my,
			ArrayList<Topic> topic_join,
			XtomListView listView,String type) {
		super(mFragment);
        this.mListView = listView;
		this.topic_my = topic_my;
		this.topic_join = topic_join;
        this.type = type;
        log_i("this.type="+this.type);
	}

	@Override
	public int getCount() {
		// Each non-empty section adds its size plus one header, and when both are empty the single
		// row is the empty view. For example, 3 created and 2 joined topics give 3+1+2+1 = 7 rows.
		return (getMysize() == 0) ? ((getJoinsize() == 0) ? 1 : (getJoinsize()+1)) : 
			((getJoinsize() == 0) ? (getMysize() + 1) : (getMysize()+1+getJoinsize()+1)); 
	}

	private int getMysize() {
		return (topic_my == null) ? 0 : topic_my.size();
	}

	private int getJoinsize() {
		return (topic_join == null) ? 0 : topic_join.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	// 0: created header, 1: created topic, 2: joined header, 3: joined topic, 4: empty
	public int getItemViewType(int position){
		// With 3 created and 2 joined topics: position 0 is type 0, positions 1 to 3 are type 1,
		// position 4 (= 3+1) is type 2, and positions 5 and 6 are type 3. With no created topics,
		// joined rows start at position 1, after their header.
		return (getMysize() == 0) ? ((getJoinsize() == 0) ? 4 : (position == 0 ? 2 : 3)) :
			((getJoinsize() == 0) ? (position == 0 ? 0 : 1) :
				(position == 0 ? 0 : (position < getMysize()+1 ? 1 : (position == getMysize()+1 ? 2 : 3))));
	}
	
	@Override
	public int getViewTypeCount(){
		// Must match the five values getItemViewType returns, so a recycled view is handed back
		// only to a row of the same type.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local shadows the type field set by the constructors.
		int type = getItemViewType(position);
		switch(type){
		case 0:
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_topictitle, null);
				ViewHolder0 holder = new ViewHolder0();
				holder.textview = (TextView)convertView.findViewById(R.id.textview);
				// The header text is set only when inflating. Created and joined headers are
				// separate view types, so a recycled header already carries the right text.
				holder.textview.setText(R.string.topic_create);
				convertView.setTag(R.id.TAG, holder);
			}else{
				ViewHolder0 holder = (ViewHolder0)convertView.getTag(R.id.TAG);
			}
			break;
		case 1:
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
				holder = new ViewHolder();
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			// Created topics start after the header at position 0, so the list index is position -
			// 1.
			Topic mTopic = topic_my.get(position-1);
			setData(holder,mTopic,position);
			convertView.setTag(R.id.action_settings, mTopic);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Topic topic = (Topic)v.getTag(R.id.action_settings);
					// A topic with check type "1", which setData labels as under review, opens
					// TopicInfoActivity with its id. Any other topic opens BlogNewReplaceActivity
					// with its id, title and image URL.
					if("1".equals(topic.getChecktype())){
						Intent it = new Intent(mContext,TopicInfoActivity.class);
						it.putExtra("topic_id", topic.getId());
						mContext.startActivity(it);
					}else{
						Intent intent = new Intent(mContext,BlogNewReplaceActivity.class);
                        intent.putExtra("topic_id", topic.getId());
                        intent.putExtra("topic_name", topic.getTitle());
                        intent.putExtra("topic_avatar",topic.getImgurl());
						mContext.startActivity(intent);
					}
				}
			});
			convertView.setTag(mTopic);
			break;
		case 2:
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_topictitle, null);
				ViewHolder0 holder2 = new ViewHolder0();
				holder2.textview = (TextView)convertView.findViewById(R.id.textview);
				holder2.textview.setText(R.string.topic_join);
				convertView.setTag(R.id.TAG, holder2);
			}else{
				ViewHolder0 holder2 = (ViewHolder0)convertView.getTag(R.id.TAG);
			}
			break;
		case 3:
			ViewHolder holder1;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
				holder1 = new ViewHolder();
				findView(holder1, convertView);
				// This type keeps its holder under R.id.avatar rather than R.id.TAG. This works
				// because views are recycled only within their own type, but the read must use the
				// same key as the write.
				convertView.setTag(R.id.avatar, holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag(R.id.avatar);
			}
			Topic mTopic1 = null;
			// The index skips the joined header, and also the created header and rows when they
			// exist. With 3 created topics, position 5 gives index 5-2-3 = 0.
			if(getMysize() == 0){
				mTopic1 = topic_join.get(position-1);
			}else{
				mTopic1 = topic_join.get(position-2-topic_my.size());
			}
            setData(holder1, mTopic1, position);
            convertView.setTag(R.id.action_settings, mTopic1);
            // Joined topics always open BlogNewReplaceActivity, whatever their check type.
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
            convertView.setTag(mTopic1);
			break;
		case 4:
			return getEmptyView(parent);
		}
		return convertView;
	}

	private void setData(ViewHolder holder, Topic topic, int position) {
		// Titles of up to 9 characters show whole. Longer ones keep their first 7 characters plus
		// "...", so a 12-character title shows as 10 characters.
		if(topic.getTitle().length()<=9){
			holder.title.setText(topic.getTitle());
		}else{
			holder.title.setText(topic.getTitle().substring(0, 7)+"...");
		}
		if("1".equals(topic.getChecktype())){
			holder.text_content.setVisibility(View.VISIBLE);
			holder.text_content.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.text_content.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			holder.text_content.setText("审核中");
		}else{
			holder.text_content.setVisibility(View.INVISIBLE);
		}
		// client_infor must hold at least two comma-separated parts, or indexing [1] throws. When
		// the second part is "1" or "2", the count shows mothercount, or "0" if that is missing.
		// For any other value the count text is left as it was.
		if("1".equals(topic.getClient_infor().split(",")[1])){
    		if(isNull(topic.getMothercount())){
    			holder.count_mother.setText("0");
    		}else{
    			holder.count_mother.setText(topic.getMothercount());
    		}
        }
        if("2".equals(topic.getClient_infor().split(",")[1])){
    		if(isNull(topic.getMothercount())){
    			holder.count_mother.setText("0");
    		}else{
    			holder.count_mother.setText(topic.getMothercount());
    		}
        }
        holder.loaction.setText(topic.getDistrict_name());
        // Null or empty content shows a placeholder text instead.
        if(topic.getContent() != null &&!"".equals(topic.getContent())){
        	holder.newblog.setText(topic.getContent());
        }else{
        	holder.newblog.setText("暂无内容");
        }
        // loadPic reads the topic back from this tag rather than from its parameter, so the tag
        // must be set before the call.
        holder.mImageView.setTag(R.id.button, topic);
        loadPic(holder,topic, position);
	}
	
	private void loadPic(ViewHolder holder, Topic topic, int position) {
		Topic top = (Topic)holder.mImageView.getTag(R.id.button);
		try {
			URL url = new URL(top.getImgurl());
			XtomImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, mListView);
			// The load is queued on the list under the row's position. A malformed image URL
			// clears the picture instead, so a recycled row shows none.
			mListView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
	}

	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView)view.findViewById(R.id.imageview);
		holder.title = (TextView)view.findViewById(R.id.m_textview_0);
		holder.text_content = (TextView)view.findViewById(R.id.m_textview_1);
		holder.count_mother = (TextView)view.findViewById(R.id.m_textview_2);
		holder.loaction = (TextView)view.findViewById(R.id.m_textview_3);
		holder.newblog = (TextView)view.findViewById(R.id.m_textview_4);
	}

	/**
	 * Caches the child views of a topic row, used by both created and joined rows.
	 */
	private static class ViewHolder {
		ImageView mImageView;
		TextView title;
		TextView count_mother;
		TextView loaction;
		TextView newblog;
		TextView text_content;
	}
	
	/**
	 * Holds the single text view of a section header row.
	 */
	private static class ViewHolder0{
		TextView textview;
	}

}
