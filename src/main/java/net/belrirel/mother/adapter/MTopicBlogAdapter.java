/*
 * Shows blog headlines with reply counts in an XtomListView and opens the blog detail screen on
 * tap. For new rows, getView inflates through get, which builds a ViewHolder2 and tags it under
 * R.id.TAG. Recycled rows reuse the holder found under that key, and every row is then filled by
 * setData2. The holder2 field is shared scratch state, overwritten on every inflate and bind.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.Blog;

import xtom.frame.view.XtomListView;

public class MTopicBlogAdapter extends BaseAdapter {
	private XtomListView listview;
	private ArrayList<Blog> blogs;
	ViewHolder2 holder2;

	public ArrayList<Blog> getBlogs() {
		return blogs;
	}

	public MTopicBlogAdapter(Context mContext, XtomListView listview,
			ArrayList<Blog> blogs) {
		super(mContext);
		this.listview = listview;
		this.blogs = blogs;
	}

	/**
	 * Only swaps the list reference; getCount and getView use the new list from their next call
	 * on.
	 */
	public void setBlogs(ArrayList<Blog> blogs) {
		this.blogs = blogs;

	}

	public int getCount() {
		// A null list yields no rows.
		return blogs == null ? 0 : blogs.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			v = get(type);
		} else {
			v = convertView;
		}
		switch (type) {
		case 1:
			holder2 = (ViewHolder2) v.getTag(R.id.TAG);
			setData2(holder2, blogs.get(position), position);
			break;

		default:
			break;
		}
		// The default tag holds the blog for the click listener, while the holder stays under
		// R.id.TAG.
		v.setTag(blogs.get(position));
		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Blog blog = (Blog) v.getTag();
				Intent intent = new Intent(mContext, BlogInfoActivity.class);
				intent.putExtra("blog_id", blog.getId());
				// The position sent is the one captured from the getView call that set this
				// listener.
				intent.putExtra("position", position);
				intent.putExtra("flag0", "1");
				mContext.startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Returns null for any type other than 1; only type 1 has a layout.
	 */
	public View get(int type) {
		View v = null;
		switch (type) {

		case 1:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.doctor_blog_item, null);
			holder2 = new ViewHolder2();
			findView2(holder2, v);
			v.setTag(R.id.TAG, holder2);
			break;
		default:
			break;
		}
		return v;
	}

	public void setData2(ViewHolder2 holder, Blog blog, int position) {
		String content = blog.getHeadline();
		// Headlines over 20 characters are cut to their first 21 and given "..."; e.g. a
		// 30-character headline shows 21 characters plus the dots, while a 20-character one shows
		// whole.
		if (content.length() > 20) {
			content = content.substring(0, 21);
			holder.tv_blog_content.setText(content + "...");
		} else {
			holder.tv_blog_content.setText(content);
		}
		holder.tv_reply_count.setText(blog.getReplycount());
	}

	public void findView2(ViewHolder2 holder, View v) {
		holder.tv_blog_content = (TextView) v.findViewById(R.id.tv_blog_content);
		holder.tv_reply_count = (TextView) v.findViewById(R.id.tv_replycount);
	}

	private class ViewHolder2 {
		TextView tv_blog_content;
		TextView tv_reply_count;
	}
}
