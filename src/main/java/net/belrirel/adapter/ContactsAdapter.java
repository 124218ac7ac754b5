/*
 * Lists the user's contacts, one row per User, showing a single placeholder row when the list is
 * null or empty. getView reuses or inflates a row, fills it through setData, which chooses text
 * and badges by client type and then queues the avatar load on the owning XtomListView, and
 * attaches a click listener that opens the contact's home page. Client type "1" opens the mother
 * page, type "2" the doctor page.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * Description : 我的医护联络人
 */
public class ContactsAdapter extends BaseAdapter {
	private ArrayList<User> contacts;
	/**
	 * The list view that owns and runs the avatar loading tasks queued by loadPic.
	 */
	private XtomListView mListView;

	public ContactsAdapter(Context context, ArrayList<User> doctors,
			XtomListView mListView) {
		super(context);
		this.mListView = mListView;
		this.contacts = doctors;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row, so the placeholder row is drawn.
		int count;
		if (contacts == null)
			count = 1;
		else
			count = contacts.size();
		if (count == 0)
			count = 1;
		return count;
	}
	@Override
	public boolean isEmpty() {
		int count;
		if (contacts == null)
			count = 0;
		else
			count = contacts.size();
		if (count == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Keeps the placeholder row from being selectable.
		if (isEmpty())
			return false;
		else
			return super.isEnabled(position);
	}

	@Override
	public Object getItem(int position) {
		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids must be numeric strings, or Long.parseLong throws NumberFormatException.
		return contacts == null ? 0 : Long.parseLong(contacts.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		// In the empty case the parent is passed to getEmptyView and convertView is not reused.
		if (isEmpty())
			mView = getEmptyView(parent);
		else {
			ViewHolder holder;
			if (convertView == null) {
				mView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_contacts, null);
				holder = new ViewHolder();
				findView(holder, mView);
				mView.setTag(R.id.TAG, holder);
			} else {
				mView = convertView;
				holder = (ViewHolder) mView.getTag(R.id.TAG);
			}
			final User mUser = contacts.get(position);
			setData(holder, mUser, position);
			if ("1".equals(mUser.getClienttype())) {
				mView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								MMotherHomePageActivity.class);
						it.putExtra("client_id", mUser.getId());
						it.putExtra("keytype", "1");
						mContext.startActivity(it);
					}
				});
			} else if ("2".equals(mUser.getClienttype())) {
				mView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MDoctorHomePageActivity.class);
						intent.putExtra("client_id", mUser.getId());
						intent.putExtra("keytype", "1");
						mContext.startActivity(intent);
					}
				});
			}
			// The untyped tag holds the bound user; the holder lives separately under the R.id.TAG
			// key.
			mView.setTag(mUser);
		}
		return mView;
	}
	/**
	 * 用得到titmeView中设置数据
	 */
	private void setData(ViewHolder holder, User mUser, int position) {
		if ("1".equals(mUser.getClienttype())) {
			// Type "1" hides all three badges and shows age, section and district.
			holder.plus.setVisibility(View.GONE);
			holder.renzheng.setVisibility(View.GONE);
			holder.ic_24hdoctor.setVisibility(View.GONE);
			holder.client_infor.setText(mUser.getAge() + "岁 "
					+ mUser.getSectionname());
			// The district is only shown when it contains a comma, and then with the commas
			// removed. Otherwise the text is cleared.
			if (mUser.getDistrict_name().contains(",")) {
				String district = mUser.getDistrict_name().replace(",", "");
				holder.distict.setText(district);
			} else {
				holder.distict.setText("");
			}
		} else if ("2".equals(mUser.getClienttype())) {
			holder.plus.setVisibility(View.VISIBLE);
			// For type "2" each badge follows its own flag: doctorflag "1" shows the certification
			// badge, groupflag "1" the 24h badge.
			if ("1".equals(mUser.getDoctorflag())) {
				holder.renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.renzheng.setVisibility(View.GONE);
			}
			if ("1".equals(mUser.getGroupflag())) {
				holder.ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.client_infor.setText("擅长:" + mUser.getDoctorskills());
			holder.distict.setText(mUser.getDoctorhospital());
		}
		holder.name.setText(mUser.getNickname());
		loadPic(holder, mUser, position);
	}
	/**
	 * 加载图片
	 * @param holder
	 * @param mUser
	 * @param position
	 */
	private void loadPic(ViewHolder holder, User mUser, int position) {
		try {
			URL url = new URL(mUser.getAvatar());
			XtomImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, mListView);
			// The task is registered under the row position so the list view itself drives
			// loading; a malformed URL clears the image instead.
			mListView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
	}

	private static class ViewHolder {
		ImageView mImageView;	//头像
		TextView name;	//名字
		ImageView plus;	//+V
		ImageView renzheng; //认证
		ImageView ic_24hdoctor;
		TextView client_infor;
		TextView distict;	//地区或医院
	}

	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.m_textview_1);
		// The badge image views are found by ids named like text views; the casts assume they are
		// ImageViews in listitem_contacts.
		holder.plus = (ImageView) view.findViewById(R.id.m_textview_0);
		holder.renzheng = (ImageView) view.findViewById(R.id.m_textview_4);
		holder.ic_24hdoctor = (ImageView) view.findViewById(R.id.m_textview_5);
		holder.client_infor = (TextView) view.findViewById(R.id.m_textview_2);
		holder.distict = (TextView) view.findViewById(R.id.m_textview_3);
	}
}
