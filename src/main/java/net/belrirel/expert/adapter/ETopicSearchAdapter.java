/*
 * Backs a topic-category list. Position 0 is a header whose image opens a topic search, and each
 * later position shows one GroupType from the list, offset by one. Each group row loads its
 * picture from the group's URL and has a click that starts a topic-browsing activity chosen from
 * the group's fields. getItemViewType picks one of four layouts per position, and getView builds
 * or recycles that layout through a view holder kept as a keyed tag. With no groups the list shows
 * the header plus the inherited empty view.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseFragment;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.SearchTopicActivity;
import net.belrirel.SearchTopicByGroupActivity;
import net.belrirel.SelectTopicByDistrictActivity;
import net.belrirel.SelectTopicByEmotionActivity;
import net.belrirel.SelectTopicByIllnessActivity;
import net.belrirel.SelectTopicByTimeActivity;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.GroupType;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class ETopicSearchAdapter extends BaseAdapter {

	/**
	 * Groups as passed in by the caller; the adapter keeps the reference, so later changes to that
	 * list show up on the next getCount and getView.
	 */
	private ArrayList<GroupType> groups;
	/**
	 * Handed to each image task and, when it is an XtomListView, used to queue image loads by row
	 * position.
	 */
	private ListView mListView;
	/**
	 * Loads row images right away when the list view is not an XtomListView.
	 */
	private XtomImageWorker imageWorker;

	public ETopicSearchAdapter(Context mContext, ArrayList<GroupType> groups,
			ListView mListView) {
		super(mContext);
		this.groups = groups;
		this.mListView = mListView;
		this.imageWorker = new XtomImageWorker(mContext);
	}

	public ETopicSearchAdapter(BaseFragment mFragment,
			ArrayList<GroupType> groups, ListView mListView) {
		super(mFragment);
		this.groups = groups;
		this.mListView = mListView;
		// Builds the worker from the inherited mContext, since this constructor receives a
		// fragment instead of a context.
		this.imageWorker = new XtomImageWorker(mContext);
	}

	@Override
	public int getCount() {
		// One extra row holds the header. With no groups a second row holds the empty view, so the
		// count is 2 rather than 1. With 6 groups this returns 7.
		return isEmpty() ? 2 : getListSize() + 1;
	}

	private int getListSize() {
		// A null list counts as zero groups, so isEmpty and getCount never dereference it.
		return this.groups == null ? 0 : this.groups.size();
	}

	@Override
	public boolean isEmpty() {
		return getListSize() == 0;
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
		// The types are 0 header, 1 normal group row, 2 alternate group row and 3 empty view. Type
		// 3 is chosen only at position 1 with no groups, and type 2 only at position 5. With 6
		// groups, position 5 shows groups.get(4) in the alternate layout; with 3 groups the count
		// is 4 and position 5 never occurs.
		int viewType = 1;
		if (position == 0) {
			viewType = 0;
		} else if (position == 1 && isEmpty()) {
			viewType = 3;
		} else if (position == 5) {
			viewType = 2;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the type values 0 to 3 returned above, since ListView keeps recycled views
		// per type.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View result = null;
		// Final copy so the position can be read inside the row-binding code below.
		final int pos = position;
		int type = getItemViewType(position);
		if (type == 3) {
			// The empty view comes from the base adapter and is returned without touching
			// convertView.
			result = getEmptyView(parent);
		} else {
			if (type == 0) {//headerView
				ViewHolderAll holderAll = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.listitem_topicall, null);
					holderAll = new ViewHolderAll();
					holderAll.mImageView = (ImageView) convertView
							.findViewById(R.id.imageview);
					// The holder is stored under a resource-id key rather than as the plain tag.
					convertView.setTag(R.id.button, holderAll);
				} else {
					holderAll = (ViewHolderAll) convertView
							.getTag(R.id.button);
				}
				// The listener is set on every bind, so a recycled header always gets the current
				// handler.
				holderAll.mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "topic_search");
						Intent it = new Intent(mContext,
								SearchTopicActivity.class);
						it.putExtra("token", SysCache.getUser().getToken());
						it.putExtra("keytype", "5");
						mContext.startActivity(it);
					}
				});
				convertView.setTag(R.id.TAG);
			}

			if (type == 2) {
				ViewHolderGroup holderGroup = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.listitem_district2, null);
					holderGroup = new ViewHolderGroup();
					holderGroup.layout = (LinearLayout) convertView
							.findViewById(R.id.layout);
					holderGroup.imageview = (ImageView) convertView
							.findViewById(R.id.imageview);
					holderGroup.textview = (TextView) convertView
							.findViewById(R.id.textview);
					convertView.setTag(R.id.action_settings, holderGroup);
				} else {
					holderGroup = (ViewHolderGroup) convertView
							.getTag(R.id.action_settings);
				}
				// Group rows map position p to group p - 1 because position 0 is the header.
				final GroupType type2 = groups.get(pos-1);
				try {
					// On a malformed URL the stack trace is printed and no image load starts; the
					// text and click handler below are still set.
					URL url = new URL(type2.getImgurl());
					holderGroup.imageview
							.setBackgroundResource(0);
					XtomImageTask task = new BaseImageTask(
							holderGroup.imageview, url, mContext,
							mListView);
					// An XtomListView queues the task against this row position; any other list
					// view gets the image loaded at once by the adapter's own worker.
					if (mListView instanceof XtomListView) {
						((XtomListView) mListView).addTask(pos, 0,
								task);
					} else
						imageWorker.loadImage(task);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// The row text is the group name with a fixed suffix appended.
				holderGroup.textview.setText(type2.getGrouptype_name() + "专题");
				convertView.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));
				// The group is stored on the inner layout, so the click handler reads the group
				// bound most recently rather than one captured when the listener was made.
				holderGroup.layout.setTag(R.id.avatarimg, type2);
				// In the alternate layout only the inner layout is clickable, and it always opens
				// the illness-topic screen whatever the group.
				holderGroup.layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GroupType type = null;
						type = (GroupType) v.getTag(R.id.avatarimg);
						MobclickAgent.onEvent(mContext, "topic_bydisease");
						Intent it = new Intent(mContext,
								SelectTopicByIllnessActivity.class);
						it.putExtra("titlename", type.getGrouptype_name());
						it.putExtra("grouptype_name", type.getGrouptype_name());
						it.putExtra("grouptype_id", type.getId());
						it.putExtra("flag", "1");
						mContext.startActivity(it);
					}
				});
			}

			if (type == 1) {//listView item
				ViewHolderGroup holderGroup = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.listitem_district1, null);
					holderGroup = new ViewHolderGroup();
					holderGroup.imageview = (ImageView) convertView
							.findViewById(R.id.imageview);
					holderGroup.textview = (TextView) convertView
							.findViewById(R.id.textview);
					convertView.setTag(R.id.action_settings, holderGroup);
				} else {
					holderGroup = (ViewHolderGroup) convertView
							.getTag(R.id.action_settings);
				}
				final GroupType type2 = groups.get(pos-1);
				try {
					URL url = new URL(type2.getImgurl());
					holderGroup.imageview
							.setBackgroundResource(0);
					XtomImageTask task = new BaseImageTask(
							holderGroup.imageview, url, mContext,
							mListView);
					if (mListView instanceof XtomListView) {
						((XtomListView) mListView).addTask(pos,
								0, task);
					} else
						imageWorker.loadImage(task);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				holderGroup.textview.setText(type2.getGrouptype_name() + "专题");
				convertView.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));
				// Stored under its own key so the click handler reads the group currently bound to
				// this recycled row.
				convertView.setTag(R.id.avatar, type2);
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GroupType type = null;
						type = (GroupType) v.getTag(R.id.avatar);
						// Groups whose isfinal is "1" open a topic search for that group, titled
						// with its name plus the suffix. All other groups are routed below by an
						// exact match on their name.
						if ("1".equals(type.getIsfinal())) {
							MobclickAgent.onEvent(mContext, "topic_prepare");
							Intent it = new Intent(mContext,
									SearchTopicByGroupActivity.class);
							it.putExtra("grouptype_id", type.getId());
							it.putExtra("keytype", "9");
							it.putExtra("group_name", type.getGrouptype_name());
							it.putExtra("titlename",
									type.getGrouptype_name() + "专题");
							mContext.startActivity(it);
						} else {

						// The name checks are separate ifs, and a name matching none of the fixed
						// values starts no activity. Two names share the time-based screen but log
						// different analytics events.
						if ("同孕期".equals(type.getGrouptype_name())
								|| "同龄宝宝".equals(type.getGrouptype_name())) {
							// 同孕期
							if ("同孕期".equals(type.getGrouptype_name())) {
								MobclickAgent.onEvent(mContext,
										"topic_birthday");
							}

							// 同龄宝宝
							if ("同龄宝宝".equals(type.getGrouptype_name())) {
								MobclickAgent.onEvent(mContext, "topic_age");
							}

							Intent it = new Intent(mContext,
									SelectTopicByTimeActivity.class);
							it.putExtra("titlename", type.getGrouptype_name());
							it.putExtra("grouptype_name",
									type.getGrouptype_name());
							it.putExtra("grouptype_id", type.getId());
							it.putExtra("flag", "1");
							mContext.startActivity(it);
						}

						// Unlike the other branches, this one sends no titlename extra.
						if ("同医院".equals(type.getGrouptype_name())) {
							MobclickAgent.onEvent(mContext, "topic_hospital");
							Intent it = new Intent(mContext,
									SelectTopicByDistrictActivity.class);
							it.putExtra("grouptype_name",
									type.getGrouptype_name());
							it.putExtra("grouptype_id", type.getId());
							it.putExtra("flag", "1");
							mContext.startActivity(it);
						}

						if ("同疾病".equals(type.getGrouptype_name())) {

							MobclickAgent.onEvent(mContext, "topic_bydisease");

							Intent it = new Intent(mContext,
									SelectTopicByIllnessActivity.class);
							it.putExtra("titlename", type.getGrouptype_name());
							it.putExtra("grouptype_name",
									type.getGrouptype_name());
							it.putExtra("grouptype_id", type.getId());
							it.putExtra("flag", "1");
							mContext.startActivity(it);
						}

						if ("情感类".equals(type.getGrouptype_name())) {
							MobclickAgent.onEvent(mContext, "topic_byemothion");

							Intent it = new Intent(mContext,
									SelectTopicByEmotionActivity.class);
							it.putExtra("titlename", type.getGrouptype_name());
							it.putExtra("grouptype_name",
									type.getGrouptype_name());
							it.putExtra("grouptype_id", type.getId());
							it.putExtra("flag", "1");
							mContext.startActivity(it);
						}
						}

					}
				});
				convertView.setTag(R.id.TAG);
			}
			// For types 0, 1 and 2, the built or recycled convertView is the row returned.
			result = convertView;
		}
		return result;
	}

	private static class ViewHolderAll {
		ImageView mImageView;
	}

	private static class ViewHolderGroup {
		ImageView imageview;
		TextView textview;
		LinearLayout layout;
	}
}
