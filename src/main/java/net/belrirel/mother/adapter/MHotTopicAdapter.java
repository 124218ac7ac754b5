/*
 * Lists hot topics for an MHotTopicFragment, one row per Topic, or a single empty-view row when
 * the list is null or empty. getView inflates listitem_district1 for new rows and keeps a
 * ViewHolder1 with its image and two text views under R.id.action_settings.
 */
package net.belrirel.mother.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MHotTopicFragment;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class MHotTopicAdapter extends BaseAdapter {
	private ArrayList<Topic> topics;
	private XtomListView listView;
	private View showingview;
	private MHotTopicFragment hottopicfragment;
	/**
	 * Image loader built in the constructor from the fragment's activity.
	 */
	private XtomImageWorker imageWorker;
	public MHotTopicAdapter(XtomFragment mFragment,
			ArrayList<Topic> topics,XtomListView fatherView) {
		super(mFragment);
		this.topics = topics;
		this.listView = fatherView;
		// The fragment must be an MHotTopicFragment, or the cast throws ClassCastException.
		hottopicfragment = (MHotTopicFragment) mFragment;
		imageWorker = new XtomImageWorker(mFragment.getActivity());
		
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row so the empty view has a place; isEmpty tells
		// getView which case applies.
		int count = topics == null ? 0 : topics.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		return (topics == null ? 0 : topics.size()) == 0;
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
		}else {
			ViewHolder1 holder = null;
			// Only a new view is inflated and bound here; a recycled view is returned as it is.
			if (convertView== null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district1, null);
				holder = new ViewHolder1();
				holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				holder.textview = (TextView) convertView.findViewById(R.id.textview);
				holder.text_hint = (TextView) convertView.findViewById(R.id.m_textview_0);
				convertView.setTag(R.id.action_settings, holder);
			}
			
			return convertView;
		}

	}

	private void findView(ViewHolder holder, View view) {

		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.m_textview_1);
		holder.renzheng = (ImageView) view.findViewById(R.id.renzheng);
		holder.ic_24hdoctor = (ImageView) view.findViewById(R.id.ic_24hdoctor);
		holder.hospital = (TextView) view.findViewById(R.id.m_textview_2);
		holder.department = (TextView) view.findViewById(R.id.m_textview_3);
		holder.lxbtn = (Button) view.findViewById(R.id.lxbtn);
		holder.fuwulistrel = (RelativeLayout) view.findViewById(R.id.fuwulistrel);
		holder.lingallery = (LinearLayout) view.findViewById(R.id.lingallery);
	}

	private static class ViewHolder {
		Button lxbtn;
		ImageView avatar;
		ImageView renzheng;
		ImageView ic_24hdoctor;
		TextView name;
		TextView hospital;
		TextView department;
		RelativeLayout fuwulistrel;
		LinearLayout lingallery;
	}
	
	/**
	 * Views of a listitem_district1 row: its image and the two text views bound in getView.
	 */
	private static class ViewHolder1 {
		ImageView imageview;
		TextView textview;
		TextView text_hint;
	}
}
