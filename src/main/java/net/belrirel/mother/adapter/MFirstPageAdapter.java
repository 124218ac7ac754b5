/*
 * Fills the home-page list with two fixed entry rows at positions 0 and 1, then one row per
 * FirPagCount in counts, so there are counts.size()+2 rows. getItemViewType picks a layout type
 * for each position. get inflates that layout, and findView binds a ViewHolder that is stored on
 * the view under R.id.TAG. setData then writes the icon, texts and unread badge from the entry, or
 * a fixed icon and label for the fixed rows. Entry rows carry their entry under
 * R.id.action_settings and get the listeners passed to the constructor, while the fixed rows start
 * their own activities. getMessCount totals the unread counts of all entries plus mDyCount.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.GuanzhuDyActivity;
import net.belrirel.LianXiActivity;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MOnlineDoctorListFragment;
import net.belrirel.mother.fragment.MFirstpageFragment;
import net.belrirel.util.BaseUtil;

/*
 * 首页适配器
 */
public class MFirstPageAdapter extends BaseAdapter {
	/**
	 * Entries shown from position 2 on, so position p shows counts.get(p - 2). Null is allowed and
	 * leaves only the two fixed rows.
	 */
	private ArrayList<FirPagCount> counts;
	private ListView mListView;
	private OnLongClickListener longClickListener;
	private OnClickListener listener;
	/**
	 * Entry bound to rows of type 2; setList replaces it together with counts.
	 */
	private FirPagCount mCount;
	/**
	 * Extra unread count kept as a decimal string. getMessCount adds it to the total, and opening
	 * the contact screen resets it to "0".
	 */
	private String mDyCount;

	/**
	 * The click and long-click listeners go onto entry rows in getView. The list view is handed to
	 * the image loading tasks that fetch avatars.
	 */
	public MFirstPageAdapter(Context mContext,
			ArrayList<FirPagCount> dincount, ListView mListView,
			OnClickListener listener, OnLongClickListener l, FirPagCount mCount) {
		super(mContext);
		this.counts = dincount;
		this.mCount = mCount;
		this.mListView = mListView;
		this.listener = listener;
		this.longClickListener = l;
	}

	/**
	 * Only swaps the references. The list shows the new data once the adapter is notified of the
	 * change.
	 */
	public void setList(ArrayList<FirPagCount> dincount, FirPagCount mCount) {
		this.counts = dincount;
		this.mCount = mCount;
	}

	public void setDycount(String mDyCount) {
		this.mDyCount = mDyCount;
	}

	/**
	 * An entry whose count isNull reports is rewritten to "0" in place before parsing. For counts
	 * "3", null and "12" with mDyCount "2", the result is 3 + 0 + 12 + 2 = 17. A non-numeric count
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public int getMessCount() {
		int count = 0;
		if (counts != null) {
			for (FirPagCount count2 : counts) {
				if (isNull(count2.getCount())) {
					count2.setCount("0");
				}
				count += Integer.parseInt(count2.getCount());
			}
		}
		if (!isNull(mDyCount)) {
			count += Integer.parseInt(mDyCount);
		}
		return count;
	}

	@Override
	public int getCount() {
		// The two fixed rows come before the entries, so three entries give five rows and a null
		// list gives two.
		return counts == null ? 2 : counts.size()+2;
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
		// Position 0 maps to type 1 and position 1 to type 6, both fixed rows. Position 2 maps to
		// type 4 and shows counts.get(0) whatever its type. Later positions map to 3 when the
		// entry's type is "doc" and to 5 otherwise, so position 4 over a "doc" entry at index 2
		// gives type 3.
		return position == 0 ? 1 : position == 1 ? 6 : position==2?4:
			"doc".equals(counts.get(position-2).getType()) ? 3:5;
	}

	@Override
	public int getViewTypeCount() {
		// The list view keeps recycled views per type, so this must exceed every type
		// getItemViewType returns; types run from 0 to 6.
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FirPagCount count = null;
		int itemType = getItemViewType(position);
		ViewHolder holder = null;
		// A recycled view comes from a row of the same type, so its holder already has the fields
		// that type needs.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.get(itemType, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		// Entry rows carry their entry under R.id.action_settings, so it can be read back from the
		// view the shared listeners receive.
		if (itemType == 3 || itemType == 5) {
			count = counts.get(position -2);
			convertView.setTag(R.id.action_settings, count);
		} else if (itemType == 2) {
			 count = mCount;
			 convertView.setTag(R.id.action_settings, count);
		} else if (itemType == 4) {
			count = counts.get(position -2);
			 // Type 4 rows take their clicks on layout1, so the entry is tagged there rather than
			 // on the whole row.
			 holder.layout1.setTag(R.id.action_settings, count);
		}
		
		// For the fixed rows count stays null, which makes setData choose the icon and label by
		// position.
		setData(count, holder, position);
		if (itemType == 0) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext,"onlinedoctor");
					((MFirstpageFragment) ((BothMainActivity) mContext).getSupportFragmentManager().findFragmentByTag(MFirstpageFragment.class
							.getName())).toogleFragment(MOnlineDoctorListFragment.class, "MOnlineDoctorListFragment");
				}
			});
		}
		// Listeners are set on every bind because a recycled view may have shown another position
		// of the same type.
		if (itemType == 1) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records an analytics event, then opens the doctor service screen for the
					// current user's id.
					MobclickAgent.onEvent(mContext,"mydoctorservice");
					Intent it = new Intent(mContext, MServiceActivity.class);
					it.putExtra("client_id", SysCache.getUser()
							.getId());
					it.putExtra("titile", "我的医生服务");
					mContext.startActivity(it);
				}
			});

		}  else if (itemType == 2) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext,"guanzhudy");
					Intent it = new Intent(mContext, GuanzhuDyActivity.class);
					mContext.startActivity(it);
					mDyCount = "0";
				}
			});
		} else if (itemType == 6) {
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext,"lianxi");
					Intent it = new Intent(mContext, LianXiActivity.class);
					mContext.startActivity(it);
					// Resetting mDyCount drops it from the next getMessCount total.
					mDyCount = "0";
				}
			});
		} else if (itemType == 4) {
			// The row's inner block is shown, and the passed listeners go onto layout1, the area
			// tagged with the entry above.
			holder.view.setVisibility(View.VISIBLE);
			holder.layout1.setOnClickListener(listener);
			holder.layout1.setOnLongClickListener(longClickListener);
		} else {
			// Entry rows of types 3 and 5 end here and take the passed listeners on the whole row,
			// matching the tag set on convertView.
			convertView.setOnClickListener(listener);
			convertView.setOnLongClickListener(longClickListener);
		}
		return convertView;
	}

	/**
	 * With a null count, only position 0 or 1 gets an icon and a label, and the badge is hidden.
	 * Otherwise the icon follows the entry's type, and for "sys" entries its id. For "mom" and
	 * "doc" entries, a nickname containing the fixed team name gets a fixed icon, and any other
	 * nickname has its avatar loaded from its URL through the activity's image worker.
	 */
	private void setData(FirPagCount count, ViewHolder holder, int position) {
		if (count == null) {
			if (position == 0) {
				holder.imageView.setImageResource(R.drawable.img_firstpage_myservice);
				holder.text.setText("我的医生服务");
			}
			if (position == 1) {
				holder.imageView.setImageResource(R.drawable.image_firstpage_lianxi);
				holder.text.setText("联系");
			}
			
			holder.count.setVisibility(View.INVISIBLE);
		} else {
			if ("sys".equals(count.getType())) {
				if ("1".equals(count.getId())) {
					holder.imageView.setImageResource(R.drawable.image_firstpage_sysnotice);
				} else if ("2".equals(count.getId())) {
					if ("0".equals(count.getCount())) {
						holder.count.setVisibility(View.INVISIBLE);
					} else {
						holder.count.setVisibility(View.VISIBLE);
						holder.count.setText(count.getCount());;
					}
				} else if ("3".equals(count.getId())) {
					holder.imageView.setImageResource(R.drawable.image_firstpage_bloghuifu);
				} else if ("4".equals(count.getId())) {
					holder.imageView.setImageResource(R.drawable.image_firstpage_topicxintie);
				} else if ("5".equals(count.getId())) {
					holder.imageView.setImageResource(R.drawable.image_firstpage_topicapply);
				} else if ("15".equals(count.getId())) {
					holder.imageView.setImageResource(R.drawable.image_firstpage_mybaodao);
				} else if ("12".equals(count.getId())){
					holder.imageView.setImageResource(R.drawable.image_firstpage_guanzhu);
				} else if ("13".equals(count.getId())){
					holder.imageView.setImageResource(R.drawable.image_firstpage_youhui);
				}
			} else if ("top".equals(count.getType())) {
				holder.imageView.setImageResource(R.drawable.image_firstpage_topicxiaoxi);
			} else if ("mom".equals(count.getType())) {
				if (count.getClientnickname().contains("24小时母婴专家团")) {
					holder.imageView.setImageResource(R.drawable.tubiao);
				} else {
					try {
						URL url = new URL(count.getClientavator());
						((BothMainActivity) mContext).imageWorker.loadImage(new BaseImageTask(
								holder.imageView, url, mContext, mListView));
					} catch (MalformedURLException e) {
					}
				}
			} else if ("doc".equals(count.getType())) {
				if (count.getClientnickname().contains("24小时母婴专家团")) {
					holder.imageView.setImageResource(R.drawable.tubiao);
				} else {
					try {
						URL url = new URL(count.getClientavator());
						((BothMainActivity) mContext).imageWorker.loadImage(new BaseImageTask(
								holder.imageView, url, mContext, mListView));
					} catch (MalformedURLException e) {
						// A malformed avatar URL on a doc entry falls back to a placeholder
						// background.
						holder.imageView.setBackgroundResource(R.drawable.img_wu);
					}
				}
			} 
			
			// A title containing 专题 or 话题 loses its first two characters, whatever they are, and
			// gets 专题 in front, so 话题育儿 becomes 专题育儿.
			if (count.getTitle() != null && (count.getTitle().contains("专题")||count.getTitle().contains("话题"))) {
				holder.title.setText("专题"+ count.getTitle().substring(2));
			} else if ("sys".equals(count.getType()) && "3".equals(count.getId())) {
				holder.title.setText("回复");
			} else if ("sys".equals(count.getType()) && "12".equals(count.getId())) {
				holder.title.setText("关注");
			} else if ("top".equals(count.getType())) {
				holder.title.setText("专题聊天");
			} else {
				holder.title.setText(count.getTitle());
			}
			
			// For id "80", content containing "1" is cut to the text after the first "|", so
			// "1|hello" shows "hello". With no "|", indexOf gives -1 and substring(0) keeps the
			// whole string.
			if("80".equals(count.getId())) {
				String con = count.getContent();
				if (con.contains("1")){
					int pos = con.indexOf("|");
					String des = con.substring(pos+1);
					holder.context.setText(des);
				} else {
					holder.context.setText(count.getContent());
				}
			} else if ("sys".equals(count.getType()) && "2".equals(count.getId())){
				holder.context.setText("您创建的专题有新帖子");			
			} else {
				holder.context.setText(count.getContent());
			}
			
			holder.time.setText(BaseUtil.transTime(count.getTime()));
			// The badge is hidden when the count is missing or "0". Counts below 10 and below 100
			// show the number on two different backgrounds, and 100 to 999 show "99+" on a third,
			// so "7", "45" and "150" show 7, 45 and 99+.
			if (isNull(count.getCount()) || "0".equals(count.getCount())) {
				holder.count.setVisibility(View.GONE);
			} else {
				holder.count.setVisibility(View.VISIBLE);
				if (Integer.parseInt(count.getCount()) < 10) {
					holder.count.setBackgroundResource(R.drawable.bg_firstpage_count1);
					holder.count.setText(count.getCount());
				} else if (Integer.parseInt(count.getCount()) < 100) {
					holder.count.setBackgroundResource(R.drawable.bg_firstpage_count2);
					holder.count.setText(count.getCount());;
				} else if (Integer.parseInt(count.getCount()) < 1000) {
					holder.count.setBackgroundResource(R.drawable.bg_firstpage_count3);
					holder.count.setText("99+");
				}
			}
		}
	}

	/**
	 * Inflates the layout for a view type without a parent, binds a fresh holder to it and stores
	 * the holder under R.id.TAG for reuse. Types 0, 1, 2 and 6 share listitem_firstpage_1, while
	 * types 3, 4 and 5 use layouts _2, _4 and _3.
	 */
	private View get(int type, ViewHolder holder) {
		View view = null;
		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_1, null);
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_1, null);
			break;
		case 2:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_1, null);
			break;
		case 3:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_2, null);
			break;
		case 4:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_4, null);
			break;
		case 5:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_3, null);
			break;
		case 6:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_firstpage_1, null);
			break;
		default:
			break;
		}
		findView(holder, view, type);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	/**
	 * Binds only the views the type's layout has, so holder fields for other types stay null and
	 * setData must touch only those bound for the row's type. The badge and the icon are looked up
	 * for every type.
	 */
	private void findView(ViewHolder holder, View view, int type) {
		if (type == 3 || type == 5) {
			holder.title = (TextView) view.findViewById(R.id.m_textview_0);
			holder.context = (TextView) view.findViewById(R.id.m_textview_1);
			holder.time = (TextView) view.findViewById(R.id.m_textview_2);
		}
		if (type == 0 || type == 2 || type == 1|| type == 6) {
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
	
	/**
	 * Child views of one row, filled in get and read back from the R.id.TAG tag when the row is
	 * reused.
	 */
	private static class ViewHolder {
		ImageView imageView;
		RelativeLayout layout1;
		TextView title;
		TextView context;
		TextView time;
		TextView text;
		TextView count;
		View view;
	}
}
