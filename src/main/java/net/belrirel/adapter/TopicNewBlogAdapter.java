/*
 * Lists the newest blog posts across topics, one row per TopicNewBlogInfo, showing topic name,
 * blog title, client name and a converted time. getView reuses a recycled row's holder and fills
 * it through setData. setData stores the blog id on the row under R.id.title, and the shared
 * listitemListener reads that id back on a tap to open BlogInfoActivity. A null or empty list
 * yields a single empty-view row instead of items.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.model.entity.TopicNewBlogInfo;
import net.belrirel.util.BaseUtil;

public class TopicNewBlogAdapter extends BaseAdapter {

	/**
	 * May be null or replaced later through setNewblogs; every count and getView call reads the
	 * current reference.
	 */
	private ArrayList<TopicNewBlogInfo> newblogs;
	/**
	 * Supplied by the caller and attached to every item row; the row's default tag holds its
	 * TopicNewBlogInfo for this listener to read.
	 */
	private View.OnLongClickListener  longClickListener;
	
	public TopicNewBlogAdapter(Context context,ArrayList<TopicNewBlogInfo> newblogs, 
			View.OnLongClickListener longClickListener) {
		super(context);
		this.newblogs = newblogs;
		this.longClickListener = longClickListener;
	}
	
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged itself.
	 */
	public void setNewblogs(ArrayList<TopicNewBlogInfo> newblogs) {
		this.newblogs = newblogs;
	}

	@Override
	public int getCount() {
		// Reports one row when the list is null or empty so the empty view has a slot: null gives
		// 1, an empty list gives 1, three blogs give 3.
		int count = newblogs == null ? 1 : newblogs.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		// True for null as well as empty, matching the single placeholder row counted by getCount.
		int count = newblogs == null ? 0 : newblogs.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		// The four text views are looked up only for a new row; a recycled row gets its holder
		// back from the R.id.TAG keyed tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicnewblog, null);
			holder = new ViewHolder();
			
			findView(holder,convertView);
			
			convertView.setTag(R.id.TAG, holder);
		}else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		TopicNewBlogInfo topicnewbloginfo = newblogs.get(position);
		setData(holder, topicnewbloginfo, convertView);
		
		// The default tag and the keyed tags R.id.TAG and R.id.title are separate slots, so
		// setting the item here overwrites neither the holder nor the blog id.
		convertView.setTag(topicnewbloginfo);
		convertView.setOnClickListener(listitemListener);
		convertView.setOnLongClickListener(longClickListener);
		
		return convertView;
	}
	

	private void setData(ViewHolder holder,
			TopicNewBlogInfo topicnewbloginfo, View convertView) {
		

		String topicname = topicnewbloginfo.getTopicname();
		String blogtitle = topicnewbloginfo.getBlogtitle();
		String clientname = topicnewbloginfo.getClientname();
		String time = topicnewbloginfo.getTime();
		String blogid = topicnewbloginfo.getBlogid();
		
		// The raw time string is passed through BaseUtil.transTime before display.
		String time_str = BaseUtil.transTime(time);
		
		holder.topicname.setText(topicname);
		holder.content.setText(blogtitle);
		holder.clentname.setText(clientname);
		holder.time.setText(time_str);
		
		// Stored per row so the single shared click listener can tell which blog was tapped.
		convertView.setTag(R.id.title, blogid);
		
	}

	private void findView(ViewHolder holder, View view) {
		
		holder.topicname = (TextView) view.findViewById(R.id.e_textview1);
		holder.content = (TextView) view.findViewById(R.id.e_textview2);
		holder.clentname = (TextView) view.findViewById(R.id.e_textview3);
		holder.time = (TextView) view.findViewById(R.id.e_textview4);
		
	}

	private static class ViewHolder {
		TextView topicname;
		TextView  content;
		TextView  clentname;
		TextView  time;
	}
	
	
	
	private View.OnClickListener	 listitemListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the id that setData put on this row; nothing starts when isNull reports the id
			// as missing.
			String blogid = (String) v.getTag(R.id.title);
			if (!isNull(blogid)) {
				Intent intent = new Intent(mContext, BlogInfoActivity.class);
				intent.putExtra("blog_id", blogid);
				mContext.startActivity(intent);
				
			}
			
		}
	};

}
