/*
 * Lists blocked users in a ListView. Each row shows a name, an avatar, details that depend on
 * client type, and a remove button. Tapping that button stores its user in the public user field
 * and then sends a REMOVE_FRIEND request with friendtype "2" through the hosting BaseActivity.
 * Every bound button is kept in the buttons map, so showRemoveButton and hideRemoveButton can
 * toggle all of them together.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.entity.User;
import net.belrirel.view.MRatingBar;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class BlackListAdapter extends BaseAdapter {

	private ArrayList<User> blackers;
	private ListView mListView;
	/**
	 * addButton fills this map on each bind; a recycled button can end up stored under several
	 * users, which only repeats the same visibility change.
	 */
	private HashMap<User, Button> buttons;
	/**
	 * A button tap sets this field just before remove() reads it.
	 */
	public User user;

	public BlackListAdapter(Context context, ArrayList<User> blackers,
			ListView mListView) {
		super(context);
		this.mListView = mListView;
		this.blackers = blackers;
	}

	@Override
	public int getCount() {
		// An empty or null list still counts one row, which getView fills with getEmptyView.
		int count = blackers == null ? 1 : blackers.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		return (blackers == null ? 0 : blackers.size()) == 0;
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
		// This check must come before blackers.get, because the placeholder row has no user behind
		// it.
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_blacklist, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		User mUser = blackers.get(position);
		setData(holder, mUser);
		convertView.setTag(mUser);
		return convertView;
	}

	private void setData(ViewHolder holder, User mUser) {
		// Client type "1" hides the plus icon and the rating, and shows age and section name;
		// other types show the rating, department, level and hospital.
		if ("1".equals(mUser.getClienttype())) {
			holder.plus.setVisibility(View.GONE);
			// INVISIBLE keeps the rating bar's space in the layout, unlike GONE.
			holder.mRatingBar.setVisibility(View.INVISIBLE);
			holder.client_infor.setText(mUser.getAge() + "岁" + "  "
					+ mUser.getSectionname());
			// Commas are stripped from the district name before it is shown; a name without a
			// comma clears the text, so a recycled row keeps no earlier district.
			if (mUser.getDistrict_name().contains(",")) {
				String district = mUser.getDistrict_name().replace(",", "");
				holder.distict.setText(district);
			} else
				holder.distict.setText("");
		} else {
			holder.plus.setVisibility(View.VISIBLE);
			holder.mRatingBar.setVisibility(View.VISIBLE);
			// doctorscore must parse as a decimal integer, since Integer.valueOf throws
			// NumberFormatException otherwise.
			holder.mRatingBar.init(Integer.valueOf(mUser.getDoctorscore()));
			holder.client_infor.setText(mUser.getDoctordept() + " "
					+ mUser.getDoctorlevel());
			holder.distict.setText(mUser.getDoctorhospital());
		}
		holder.name.setText(mUser.getNickname());
		loadPic(holder, mUser);
		setListener(holder, mUser);
		// The button is registered on every bind, so showRemoveButton and hideRemoveButton reach
		// every row drawn so far.
		addButton(mUser, holder.mButton);
	}

	private void setListener(final ViewHolder holder, final User mUser) {
		holder.mButton.setTag(mUser);
		holder.mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user comes from the button's tag, set just above, so a recycled button
				// removes the user it is currently bound to.
				user = (User) v.getTag();
				remove();
			}
		});
	}

	private void remove() {
		// mContext must be a BaseActivity, because the token comes from its getUser_2.
		final BaseActivity context = (BaseActivity) mContext;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", context.getUser_2().getToken());
		params.put("friendid", user.getId());
		params.put("friendtype", "2");
		RequestInformation information = RequestInformation.REMOVE_FRIEND;
		context.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// The reply is only wrapped in a BaseResult; the list is not changed here.
				return new BaseResult(jsonObject);
			}
		});
	}

	private void addButton(User mUser, Button button) {
		if (buttons == null)
			buttons = new HashMap<User, Button>();
		buttons.put(mUser, button);
	}

	public void showRemoveButton() {
		// The map is null until the first row is bound, so before that this call does nothing.
		if (buttons != null) {
			Iterator<Map.Entry<User, Button>> iterator = buttons.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<User, Button> set = iterator.next();
				set.getValue().setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideRemoveButton() {
		if (buttons != null) {
			Iterator<Map.Entry<User, Button>> iterator = buttons.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<User, Button> set = iterator.next();
				// INVISIBLE keeps the buttons' space in the layout, so rows do not shift when the
				// buttons are shown again.
				set.getValue().setVisibility(View.INVISIBLE);
			}
		}
	}

	private void loadPic(ViewHolder holder, User mUser) {
		try {
			URL url = new URL(mUser.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(holder.mImageView, url,
							mContext, mListView));
		} catch (MalformedURLException e) {
			// A malformed avatar URL clears the image, so a recycled row does not keep the
			// previous user's picture.
			holder.mImageView.setImageBitmap(null);
		}
	}

	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.m_textview_1);
		holder.plus = (ImageView) view.findViewById(R.id.m_textview_0);
		holder.mRatingBar = (MRatingBar) view.findViewById(R.id.ratingbar);
		holder.client_infor = (TextView) view.findViewById(R.id.m_textview_2);
		holder.distict = (TextView) view.findViewById(R.id.m_textview_3);
		holder.mButton = (Button) view.findViewById(R.id.button);
	}

	/**
	 * Holds one row's child views, looked up once by findView and kept under R.id.TAG.
	 */
	private static class ViewHolder {
		ImageView mImageView, plus;
		TextView name, client_infor, distict;
		MRatingBar mRatingBar;
		Button mButton;
	}
}
