/*
 * Feeds a topic-category list in which row 0 is a search header, followed by one row per
 * GroupType, or by a single empty-view row when the list is null or empty. getCount,
 * getItemViewType and getView share one position scheme, so group i sits at position i + 1. Group
 * icons load asynchronously, through the list's own task queue when the ListView is an
 * XtomListView and through the adapter's own image worker otherwise. Taps are wired by position in
 * setListener: positions 1 to 4 each open a different screen, and position 2 shows a profile
 * prompt instead when the group has no default value.
 */
package net.belrirel.mother.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.SearchTopicActivity;
import net.belrirel.SearchTopicByGroupActivity;
import net.belrirel.SelectTopicByEmotionActivity;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.GroupType;
import net.belrirel.mother.MMotherInfoActivity;
import net.belrirel.mother.SelectIllinessActivity;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class MTopicSearchAdapter extends BaseAdapter {
	/**
	 * Fallback loader, used only when mListView is not an XtomListView.
	 */
	private XtomImageWorker imageWorker;	
	public MTopicSearchAdapter(Context mContext,ArrayList<GroupType> groups, ListView mListView) {
		super(mContext);
		this.groups=groups;
		this.mListView=mListView;
		imageWorker=new XtomImageWorker(mContext);
	}
	/**
	 * Fragment-based variant; the image worker is built from mContext, which super(mFragment) has
	 * to set before this point.
	 */
	public MTopicSearchAdapter(BaseSetFragment mFragment,ArrayList<GroupType> groups, ListView mListView) {
		super(mFragment);
		this.groups=groups;
		this.mListView=mListView;
		imageWorker=new XtomImageWorker(mContext);
	}
	private ListView mListView;
	private ArrayList<GroupType> groups;
	// One header row, then either the groups or a single empty-view row
	@Override
	public int getCount() {
		// With 3 groups this returns 4 (header plus 3 rows); with a null or empty list it returns
		// 2 (header plus the empty-view row).
		return isEmpty() ? 2 : getListSize() + 1;
	}
	private int getListSize() {
		// A null list counts as empty, so getCount and getView never dereference it in that case.
		return groups == null ? 0 : groups.size();
	}
	public boolean isEmpty() {
		return getListSize() == 0;
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header, type 1 the empty row (only at position 1 when there are no
		// groups), and type 2 a group row.
		if(position == 0){
			return 0;
		}else{
			if (position == 1 && isEmpty()) {
				return 1;
			}else {
				return 2;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		
		// The empty row bypasses recycling and is built by the base adapter each time.
		if (type == 1) {
			return getEmptyView(parent);
		}		
			
		if(type == 0){
			final ViewHolder0 holder0;
			// The holder is stored under its own tag key, so a recycled header view can be matched
			// back to it.
			if(convertView == null){
				 convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicall, null);
				 holder0 = new ViewHolder0();
				 holder0.mImageView = (ImageView)convertView.findViewById(R.id.imageview);
				 convertView.setTag(R.id.button,holder0);
			}
			else
				holder0 = (ViewHolder0)convertView.getTag(R.id.button);
			// The listener is rebound on every call; it reads the token from SysCache.getUser(),
			// so a user must be cached by the time the header is tapped.
			holder0.mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext,"topic_search");
					Intent it = new Intent(mContext,SearchTopicActivity.class);
					it.putExtra("token", SysCache.getUser().getToken());
					it.putExtra("keytype", "5");
					mContext.startActivity(it);	
				}
				});
			convertView.setTag(R.id.TAG);
		}
		
		if(type == 2){
			final ViewHolder1 holder1 ;
			if (convertView == null) {
			 convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district1, null);
			 holder1 = new ViewHolder1();
			 holder1.imageview = (ImageView)convertView.findViewById(R.id.imageview);
			 holder1.textview = (TextView)convertView.findViewById(R.id.textview);
			 holder1.text_hint =(TextView)convertView.findViewById(R.id.m_textview_0);
			 convertView.setTag(R.id.action_settings, holder1);				
			} else {
				holder1 = (ViewHolder1) convertView.getTag(R.id.action_settings);
			}
			// The header occupies position 0, so position 1 maps to groups.get(0), position 2 to
			// groups.get(1), and so on.
			GroupType type1 = groups.get(position-1);
			try {
				URL url = new URL(type1.getImgurl());
				// Clears any background left over from a recycled row before the new icon arrives.
				holder1.imageview.setBackgroundResource(0);
				XtomImageTask task=new BaseImageTask(holder1.imageview, url, mContext, mListView);
				// The row position is passed with the task so the list can tie each load to the
				// row that requested it.
				if (mListView instanceof XtomListView) {
					((XtomListView) mListView).addTask(position, 0, task);
				} else {
					imageWorker.loadImage(task);
				}
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			holder1.textview.setText(type1.getGrouptype_name());
			holder1.text_hint.setText(type1.getDefaults());
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			setListener(convertView, position, type1);
			convertView.setTag(R.id.TAG);
		}
		return convertView;
	}
	/**
	 * Only positions 1 to 4 receive a click handler. Each stores the bound GroupType under a
	 * different tag key and reads it back in onClick, so the handler acts on whatever group the
	 * view holds at the moment of the tap.
	 */
	private void setListener(View convertView,int position,GroupType type1) {

		if (position == 1) {
			convertView.setTag(R.id.avatar, type1);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GroupType type = (GroupType) v.getTag(R.id.avatar);
					// These substring checks are independent, so a name matching more than one of
					// them logs more than one analytics event.
					if(type.getGrouptype_name().contains("备孕")){
						MobclickAgent.onEvent(mContext,"topic_prepare");
					}
					if(type.getGrouptype_name().contains("同孕期")){
						MobclickAgent.onEvent(mContext,"topic_birthday");
					}
					if(type.getGrouptype_name().contains("同龄宝宝")){
						MobclickAgent.onEvent(mContext,"topic_age");
					}
					Intent it = new Intent(mContext, SearchTopicByGroupActivity.class);
					it.putExtra("grouptype_id", type.getId());
					it.putExtra("keytype", "9");
					// Groups whose name contains this substring pass their own name as the title;
					// all others pass their default value and also set isShow to "false".
					if(type.getGrouptype_name().contains("备孕")){
					it.putExtra("group_name", type.getGrouptype_name());
				    it.putExtra("titlename", type.getGrouptype_name());
					}else{
						it.putExtra("group_name", type.getDefaults());
					    it.putExtra("titlename", type.getDefaults());	
					    it.putExtra("isShow", "false");
					}
					mContext.startActivity(it);
				}
			});
		}

		if (position == 2) {
			convertView.setTag(R.id.button, type1);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupType type = (GroupType) v.getTag(R.id.button);
					// When isNull reports the group's default value as missing, the user is sent
					// to complete their profile instead of opening the search.
					if (isNull(type.getDefaults())) {
						showDialog();
					} else {
						Intent it = new Intent(mContext, SearchTopicByGroupActivity.class);
						it.putExtra("grouptype_id", type.getId());
						it.putExtra("keytype", "9");
						it.putExtra("group_name", type.getDefaults());
					    it.putExtra("titlename", type.getDefaults());	
					    it.putExtra("isShow", "false");
						mContext.startActivity(it);
					}

				}
			});
		}

		if (position == 3) {
			convertView.setTag(R.id.button_exit, type1);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupType type = (GroupType) v.getTag(R.id.button_exit);
					// Opens the illness picker with fixed keyid and flag "0" and a fixed title
					// string, carrying only the group id from the tapped row.
					MobclickAgent.onEvent(mContext,"topic_bydisease");
					Intent it = new Intent(mContext,SelectIllinessActivity.class);
					it.putExtra("keyid", "0");
					it.putExtra("flag", "0");
					it.putExtra("grouptype_id", type.getId());
					it.putExtra("titlename", "科室");
					mContext.startActivity(it);
				}
			});
		}

		if (position == 4) {
			convertView.setTag(R.id.button_infor, type1);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupType type = (GroupType) v.getTag(R.id.button_infor);
					MobclickAgent.onEvent(mContext,"topic_byemothion");
					Intent it = new Intent(mContext,SelectTopicByEmotionActivity.class);
	    			it.putExtra("titlename", type.getGrouptype_name());
	    			it.putExtra("grouptype_name", type.getGrouptype_name());
	    			it.putExtra("grouptype_id", type.getId());
	    			it.putExtra("flag", "1");
	    			mContext.startActivity(it);
				}
			});
		}
	}
	/**
	 * The positive button opens the profile screen for the cached user's id; the negative button
	 * only dismisses the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);		
		builder.setView(view);
		TextView textview = (TextView) view.findViewById(R.id.e_textview);
		textview.setText("请完善个人资料,选择常去的医院");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(mContext,MMotherInfoActivity.class);
				it.putExtra("keytype", "1");
				it.putExtra("client_id", SysCache.getUser().getId());
				mContext.startActivity(it);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Holder for the header row's search button.
	 */
	private static class ViewHolder0{
		ImageView mImageView;
	}
	
	/**
	 * Holder for a group row: icon, name and default-value hint.
	 */
	private static class ViewHolder1 {
		ImageView imageview;
		TextView textview;
		TextView text_hint;
	}
}
