/*
 * Feeds a ListView of message summary rows, each a FirPagCount, and picks one of three row layouts
 * from the item's type: "sys" rows, "doc" rows and all others. getView inflates or reuses a row
 * and keeps its ViewHolder under R.id.TAG. It puts the item under R.id.action_settings on
 * whichever view gets the shared click listeners. setData then fills the icon, title, body, time
 * and unread badge. The item list and an extra count string are replaced from outside through
 * setList and setDycount, and getMessCount sums both into one total.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.util.BaseUtil;

import xtom.frame.image.load.XtomImageWorker;

public class MFirstPageAdapter1 extends BaseAdapter {

	/**
	 * Backing rows; null makes getCount return 0. setList swaps the reference without notifying,
	 * so the list redraws only after a separate notifyDataSetChanged.
	 */
	private ArrayList<FirPagCount> counts;
	private FirPagCount mCount;
	private ListView mListView;
	private View.OnClickListener listener;
	private View.OnLongClickListener longClickListener;
	/**
	 * Extra count added on top of the per-row counts in getMessCount; may be null or empty.
	 */
	private String mDyCount;
	private XtomImageWorker imageWorker;

	public MFirstPageAdapter1(Context context, ArrayList<FirPagCount> counts,
			ListView listView, View.OnClickListener listener,
			View.OnLongClickListener longClickListener, FirPagCount count) {
		super(context);
		this.counts = counts;
		this.mCount = count;
		this.mListView = listView;
		this.listener = listener;
		this.longClickListener = longClickListener;
		imageWorker = new XtomImageWorker(context);
	}

	public void setList(ArrayList<FirPagCount> counts, FirPagCount count) {
		this.counts = counts;
		this.mCount = count;
	}
	
	public void setDycount(String num){
		this.mDyCount=num;
	}
	
	/**
	 * Sums every row's count plus mDyCount, writing "0" into rows whose count isNull reports as
	 * empty, so the rows change as a side effect. Example: rows "2" and "", mDyCount "3" gives
	 * 2+0+3=5. A non-numeric count makes Integer.parseInt throw NumberFormatException.
	 */
	public int getMessCount(){
		int mMessCount=0;
		if(counts!=null){
			for(FirPagCount e:counts){
				if(isNull(e.getCount())) e.setCount("0");
				mMessCount+=Integer.parseInt(e.getCount());
			}	
		}
		if(!isNull(mDyCount)){
			mMessCount+=Integer.parseInt(mDyCount);
		}
		return mMessCount;
	}

	@Override
	public int getCount() {
		return counts == null ? 0 : counts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView text, title, context, time, count;
		RelativeLayout layout1;
		View view;
	}

	@Override
	public int getItemViewType(int position) {
		// "sys" maps to 4, "doc" to 3 and anything else to 5; get() and findView branch on these
		// same numbers, so a new type needs matching cases there too.
		return "sys".equals(counts.get(position).getType()) ? 4 : "doc"
				.equals(counts.get(position).getType()) ? 3 : 5;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every value from getItemViewType to be below this count; the largest
		// returned here is 5.
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With no rows there is nothing to bind and null is returned.
		if (getCount() != 0) {
			int type = getItemViewType(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = get(type, holder);
			} else {
				// A recycled view already carries its holder under R.id.TAG, set in get().
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			FirPagCount count = null;
			// The item is tagged on the view that receives the listeners below, so the shared
			// listener can read it back with getTag(R.id.action_settings).
			if (type == 3 || type == 5) {
				count = counts.get(position);
				convertView.setTag(R.id.action_settings, count);
			} else if (type == 4) {
				count = counts.get(position);
				holder.layout1.setTag(R.id.action_settings, count);
			}
			setData(count, holder, position);
			// Type 4 rows take clicks on the inner layout1 and show the R.id.layout view; other
			// types take clicks on the whole row.
			if (type == 4) {
				holder.view.setVisibility(View.VISIBLE);
				holder.layout1.setOnClickListener(listener);
				holder.layout1.setOnLongClickListener(longClickListener);
			} else {
				convertView.setOnClickListener(listener);
				convertView.setOnLongClickListener(longClickListener);
			}
			view = convertView;
		}
		return view;
	}

	private void setData(FirPagCount count, ViewHolder holder, int position) {
		// "sys" rows pick an icon by id. Id "2" handles the badge here instead, though the badge
		// logic at the end of this method sets it again, and id "13" keeps whatever image the view
		// had.
		if ("sys".equals(count.getType())) {
			if ("1".equals(count.getId())) {
				holder.imageView.setImageResource(R.drawable.image_firstpage_sysnotice);
			} else if ("2".equals(count.getId())) {
				if ("0".equals(count.getCount())) {
					holder.count.setVisibility(View.INVISIBLE);
				} else {
					holder.count.setVisibility(View.VISIBLE);
					holder.count.setText(count.getCount());
				}
			} else if ("3".equals(count.getId())) {
				holder.imageView.setImageResource(R.drawable.image_firstpage_bloghuifu);
			} else if ("4".equals(count.getId())) {
				holder.imageView
						.setImageResource(R.drawable.image_firstpage_topicxintie);
			} else if ("5".equals(count.getId())) {// 专题申请
				holder.imageView
						.setImageResource(R.drawable.image_firstpage_topicapply);
			} else if ("15".equals(count.getId())) {// 我的报道
				holder.imageView
						.setImageResource(R.drawable.image_firstpage_mybaodao);
			} else if ("12".equals(count.getId())) {
				holder.imageView.setImageResource(R.drawable.image_firstpage_guanzhu);
			} else if ("13".equals(count.getId())) {

			}
		} else if ("top".equals(count.getType())) {
			holder.imageView
					.setImageResource(R.drawable.image_firstpage_topicxiaoxi);

		} else if ("mom".equals(count.getType())) {
			// A nickname containing this fixed text gets a bundled icon instead of a downloaded
			// avatar.
			if (count.getClientnickname().contains("24小时母婴专家团")) {
				holder.imageView.setImageResource(R.drawable.tubiao);
			} else {
				try {
					// A malformed avatar URL leaves the image as it was.
					log_w("mom-->" + count.getClientavator());
					URL url = new URL(count.getClientavator());
					BaseImageTask task = new BaseImageTask(holder.imageView,
							url, mContext, mListView);
					imageWorker.loadImage(task);
				} catch (MalformedURLException e) {
				}
			}
		} else if ("doc".equals(count.getType())) {
			if (count.getClientnickname().contains("24小时母婴专家团")) {
				holder.imageView.setImageResource(R.drawable.tubiao);
			} else {
				try {
					log_w("doc-->" + count.getClientavator());
					URL url = new URL(count.getClientavator());
					BaseImageTask task = new BaseImageTask(holder.imageView,
							url, mContext, mListView);
					imageWorker.loadImage(task);
				} catch (MalformedURLException e) {
				}
			}
		}
		// A title containing either keyword has its first two characters replaced by the prefix,
		// e.g. "话题ABC" becomes "专题ABC".
		if ((count.getTitle() != null)
				&& (count.getTitle().contains("专题") || count.getTitle()
						.contains("话题"))) {
			holder.title.setText("专题" + count.getTitle().substring(2));
		} else if ("sys".equals(count.getType()) && "3".equals(count.getId())) {
			holder.title.setText("回复");
		}else if ("sys".equals(count.getType()) && "12".equals(count.getId())) {
			holder.title.setText("关注");
		} else if ("top".equals(count.getType())) {
			holder.title.setText("专题聊天");
		} else {
			holder.title.setText(count.getTitle());
		}
		// For id "80", content containing "1" shows only the text after the first "|", e.g.
		// "1|hello" shows "hello". Without a "|", indexOf gives -1 and substring(0) keeps the
		// whole string.
		if ("80".equals(count.getId())) {
			String con = count.getContent();
			if (con.contains("1")) {
				int pos = con.indexOf("|");
				String des = con.substring(pos + 1);
				holder.context.setText(des);
			} else {
				holder.context.setText(count.getContent());
			}
		} else if ("sys".equals(count.getType()) && "2".equals(count.getId())) {
			holder.context.setText("您创建的专题有新帖子");
		} else
			holder.context.setText(count.getContent());
		holder.time.setText(BaseUtil.transTime(count.getTime()));
		// The badge is hidden for a missing or "0" count. 1–9 and 10–99 show the number on
		// different backgrounds, and 100–999 show "99+". For example, "150" gives "99+" on
		// bg_firstpage_count3.
		if (isNull(count.getCount()) || "0".equals(count.getCount())) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			if (Integer.parseInt(count.getCount()) < 10) {
				holder.count
						.setBackgroundResource(R.drawable.bg_firstpage_count1);
				holder.count.setText(count.getCount());
			} else if (Integer.parseInt(count.getCount()) < 100) {
				holder.count
						.setBackgroundResource(R.drawable.bg_firstpage_count2);
				holder.count.setText(count.getCount());
			} else if (Integer.parseInt(count.getCount()) < 1000) {
				holder.count
						.setBackgroundResource(R.drawable.bg_firstpage_count3);
				holder.count.setText("99+");
			}
		}
	}

	/**
	 * Inflates the layout for the view type without a parent, fills the holder and stores it under
	 * R.id.TAG for reuse in getView.
	 */
	private View get(int type, ViewHolder holder) {
		View view = null;
		switch (type) {
		case 3:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_2, null);
			break;
		case 5:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_3, null);
			break;
		case 4:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_4, null);
			break;
		case 2:
		case 0:
		case 6: {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_1, null);
			break;
		}
		}
		findView(holder, view, type);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	/**
	 * Which child views are looked up depends on the type; the badge and image view are looked up
	 * for every type.
	 */
	private void findView(ViewHolder holder, View view, int type) {
		if (type == 3 || type == 5) {
			holder.title = (TextView) view.findViewById(R.id.m_textview_0);
			holder.context = (TextView) view.findViewById(R.id.m_textview_1);
			holder.time = (TextView) view.findViewById(R.id.m_textview_2);
		}
		if ((type == 0) || (type == 2) || (type == 1) || (type == 6)) {
			holder.text = (TextView) view.findViewById(R.id.textview);
		}

		if (type == 4) {
			holder.view = view.findViewById(R.id.layout);
			holder.layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
			holder.title = (TextView) view.findViewById(R.id.m_textview_0);
			holder.context = (TextView) view.findViewById(R.id.m_textview_1);
			holder.time = (TextView) view.findViewById(R.id.m_textview_2);
		}
		holder.count = (TextView) view.findViewById(R.id.m_textview_3);
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
	}
}
