/*
 * Binds a list of User records to list rows, one row per user with avatar, nickname, optional
 * distance, district, and age plus section. getCount reports one row when the list is null or
 * empty, and getView then returns the base class's empty view instead of a user row. For real
 * rows, getView reuses a cached ViewHolder and fills it through setData. setData tags the avatar
 * with its user so loadPic can read it back and start the image load. getView also attaches a
 * click listener that opens the home page for that user.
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
import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

/**
 * @ClassName: MMotherReplaceAdapter
 */
public class MMotherReplaceAdapter extends BaseAdapter {
	/**
	 * May be null; every count and emptiness check treats null like an empty list.
	 */
	private ArrayList<User> mothers;
	private ListView listView;

	/**
	 * Any non-null value, whatever its content, makes rows show the distance text.
	 */
	private String flag;
	/**
	 * Used for avatar loads only when the list view isn't an XtomListView.
	 */
	private XtomImageWorker imageWorker;

	public MMotherReplaceAdapter(Context mContext, ArrayList<User> mothers,
			ListView listView, String flag) {
		super(mContext);
		this.mothers = mothers;
		this.flag = flag;
		this.listView = listView;
		imageWorker = new XtomImageWorker(mContext);
	}

	/**
	 * Same setup as the context constructor, with the base class built from the fragment; mContext
	 * here is the inherited field, read after super(mFragment) returns.
	 */
	public MMotherReplaceAdapter(BaseSetFragment mFragment,
			ArrayList<User> mothers, ListView listView, String flag) {
		super(mFragment);
		this.listView = listView;
		this.mothers = mothers;
		this.flag = flag;
		imageWorker = new XtomImageWorker(mContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Reports at least one row so an empty or null list still renders a single placeholder
		// row; e.g. 0 users gives 1, 3 users gives 3.
		int size = mothers == null ? 0 : mothers.size();
		size = size == 0 ? 1 : size;
		return size;
	}

	@Override
	public boolean isEmpty() {
		int size = mothers == null ? 0 : mothers.size();
		return size == 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checked first because getCount returns 1 for an empty list, so position 0 would
		// otherwise index into an empty list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_mother, null);

			holder = new ViewHolder();
			findView(holder, convertView);
			// The holder goes under the R.id.TAG key so it survives the plain setTag(user) call
			// further down, which uses the default tag slot.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		final User user = mothers.get(position);
		setData(holder, user, position);
		// The listener reads the user back from this tag, which holds the user bound by the latest
		// getView call for this row.
		convertView.setTag(R.id.action_settings, user);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User user = (User) v.getTag(R.id.action_settings);
				Intent intent = new Intent(mContext,
						MMotherHomePageActivity.class);
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
		convertView.setTag(user);
		return convertView;
	}

	/**
	 * 设置数据
	 */
	private void setData(ViewHolder holder, User user, int position) {
		holder.name.setText(user.getNickname());
		// Hidden with INVISIBLE rather than GONE, so the distance slot keeps its space in the row.
		if (flag != null) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(BaseUtil.transDistance(user.getDistance()));
		} else {
			holder.distance.setVisibility(View.INVISIBLE);
		}
		holder.district.setText(user.getDistrict_name());
		// Produces text such as the age followed by 岁, a space, and the section name.
		holder.ageandsection.setText(user.getAge() + "岁 "
				+ user.getSectionname());
		holder.avatar.setTag(R.id.button, user);
		loadPic(holder, user, position);
	}

	/**
	 * 判断当前用户是否为医生
	 * 
	 * @return
	 */
	private boolean isDoctor() {
		return "2".equals(SysCache.getUser().getClienttype());
	}

	/**
	 * 异步加载图片
	 */
	private void loadPic(ViewHolder holder, User user, int position) {
		// Reads the user from the avatar tag, so setData must set that tag before calling this.
		User user2 = (User) holder.avatar.getTag(R.id.button);
		try {
			URL url = new URL(user2.getAvatar());
			XtomImageTask task = new BaseImageTask(holder.avatar, url,
					mContext, listView);
			// An XtomListView queues the task under the row position; any other list view starts
			// the load directly through imageWorker.
			if (listView instanceof XtomListView) {
				((XtomListView) listView).addTask(position, 0, task);
			} else {
				imageWorker.loadImage(task);
			}
		} catch (MalformedURLException e) {
			// An avatar string that isn't a valid URL clears the image, so a recycled row doesn't
			// keep the previous user's picture.
			holder.avatar.setImageBitmap(null);
		}

	}

	private void findView(ViewHolder holder, View convertView) {
		holder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
		holder.name = (TextView) convertView.findViewById(R.id.m_textview_0);
		holder.distance = (TextView) convertView
				.findViewById(R.id.m_textview_1);
		holder.district = (TextView) convertView
				.findViewById(R.id.m_textview_2);
		holder.ageandsection = (TextView) convertView
				.findViewById(R.id.m_textview_3);
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name, distance, district, ageandsection;
	}
}
