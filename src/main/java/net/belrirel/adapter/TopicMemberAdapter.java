/*
 * Shows the members of one topic as list rows and, for a logged-in viewer, lets them remove other
 * members. getView binds each row through setData, which picks a patient or doctor layout from the
 * member's client type and starts the avatar load. When isLogedUser is set, setData also wires the
 * delete button and records the row's removable layout in a map. showRemoveButton and
 * hideRemoveButton then toggle every recorded layout at once. Pressing delete stores the chosen
 * member in the public user field before the confirm dialog opens, and remove() reads that field
 * to send the quit-topic request through the hosting BaseActivity.
 */
package net.belrirel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.entity.User;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;

public class TopicMemberAdapter extends BaseAdapter {

	private ArrayList<User> members;
	private XtomListView mListView;
	private String topic_id;
	private boolean isLogedUser;
	private String client_id;
	/**
	 * Maps each member to the row layout that holds its remove control. addButton creates and
	 * fills it lazily, and the show/hide methods read it. Only members whose rows have been bound
	 * appear, and each layout stays under its latest member.
	 */
	private HashMap<User, RelativeLayout> buttons;

	public TopicMemberAdapter(Context mContext, ArrayList<User> members,
			XtomListView mListView, boolean isLogedUser, String topic_id,
			String client_id) {
		super(mContext);
		this.mListView = mListView;
		this.members = members;
		this.isLogedUser = isLogedUser;
		this.topic_id = topic_id;
		this.client_id = client_id;
	}

	@Override
	public int getCount() {
		// Reports at least one row, so an empty or null list still gets a single row, which
		// getView fills with the empty view.
		int i = (members == null) ? 1 : members.size();
		return (i == 0) ? 1 : i;
	}

	public boolean isEmpty() {
		int i = (members == null) ? 0 : members.size();
		return i == 0;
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
		// Checked before touching members, because getCount returns 1 for an empty list and
		// members.get(0) would otherwise fail.
		if (isEmpty())
			return getEmptyView(parent);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_topicmember, null);
			holder = new ViewHolder();
			find(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		User mUser = members.get(position);
		setData(holder, mUser, position);
		// Keeps the member as the view's plain tag, apart from the holder under R.id.TAG, so code
		// holding the row can recover its User even though getItem returns null.
		convertView.setTag(mUser);
		return convertView;
	}

	private void setData(ViewHolder holder, User mUser, int position) {
		// Client type "1" gets the short layout: doctor badges and the department line are hidden,
		// and age and section name go in the bottom line. Any other value gets the doctor layout,
		// where each badge shows unless its flag is "0".
		if("1".equals(mUser.getClienttype())){
			holder.plus.setVisibility(View.GONE);
			holder.renzheng.setVisibility(View.GONE);
			holder.ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setVisibility(View.GONE);
			holder.distict.setText(mUser.getAge()+"岁"+" "+mUser.getSectionname());
			// client_infor is set only when the district name contains a comma, and cleared
			// otherwise. The commas are stripped, so "a,b" becomes "ab".
			if(mUser.getDistrict_name().contains(",")){
				String district = mUser.getDistrict_name().replace(",", "");
				holder.client_infor.setText(district);
			}else{
				holder.client_infor.setText("");
			}
		}else{
			holder.plus.setVisibility(View.VISIBLE);
			if("0".equals(mUser.getDoctorflag())){
				holder.renzheng.setVisibility(View.GONE);
			}else{
				holder.renzheng.setVisibility(View.VISIBLE);
			}
			if("0".equals(mUser.getGroupflag())){
				holder.ic_24hdoctor.setVisibility(View.GONE);
			}else{
				holder.ic_24hdoctor.setVisibility(View.VISIBLE);
			}
			holder.deptandlevel.setVisibility(View.VISIBLE);
			holder.deptandlevel.setText(mUser.getDoctordept()+" "+mUser.getDoctorlevel());
			holder.client_infor.setText(mUser.getDoctorhospital());
			holder.distict.setText("擅长:"+mUser.getDoctorskills());
		}
		holder.name.setText(mUser.getNickname());
		loadPic(holder, mUser, position);
		// The delete control is wired and registered only for a logged-in viewer; otherwise the
		// layout keeps whatever visibility the inflated or recycled row had.
		if (isLogedUser) {
			setListener(holder, mUser);
			addButton(mUser, holder.layout);
		}
	}

	private void setListener(ViewHolder holder, User mUser) {
		holder.mButton.setTag(mUser);
		holder.mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The member comes from the button's tag, not from the enclosing call, because
				// holders and buttons are reused across rows. It is parked in the user field for
				// remove() to read after confirmation.
				user = (User)v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.e_dialog_item, null);
				builder.setView(view);
				TextView textview = (TextView)view.findViewById(R.id.e_textview);
				textview.setText("确定要删除"+user.getNickname()+"?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Removal runs only on the positive button; the negative button
								// just cancels the dialog.
								remove();
							}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
			}
		});
	}
	/**
	 * Member picked by the last delete click. It must be set before remove() runs, and remove() is
	 * reached only through the dialog started by that click.
	 */
	public User user;
	private void remove() {
		// The hosting context must be a BaseActivity: the token comes from its current user, and
		// the request goes through its getDataFromServer with a parser that builds a BaseResult.
		final BaseActivity context = (BaseActivity) mContext;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", context.getUser_2().getToken());
		params.put("topic_id", topic_id);
		params.put("client_id", user.getId());
		RequestInformation r = RequestInformation.QUIT_TOPIC;
		context.getDataFromServer(new XtomNetTask(r.getTaskID(), r
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject response) throws DataParseException {
				return new BaseResult(response);
			}
		});
	}

	private void addButton(User mUser, RelativeLayout button) {
		if (buttons == null){
			buttons = new HashMap<User, RelativeLayout>();
		}
		// A recycled row arrives with a layout that may still be mapped to its previous member, so
		// that mapping is dropped first; this keeps each layout under at most one member. The
		// viewer's own row, whose id equals client_id, is never mapped and its layout is hidden,
		// so the toggles never offer self-removal. client_id must not be null here.
		buttons.values().remove(button);
		if(!client_id.equals(mUser.getId())){
			buttons.put(mUser, button);
		}else{
			button.setVisibility(View.GONE);
		}
	}

	public void showRemoveButton() {
		if (buttons != null) {
			for (Map.Entry<User, RelativeLayout> entry : buttons.entrySet()) {
				entry.getValue().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout's space reserved while the controls are hidden.
	 */
	public void hideRemoveButton() {
		if (buttons != null) {
			for (Map.Entry<User, RelativeLayout> entry : buttons.entrySet()) {
				entry.getValue().setVisibility(View.INVISIBLE);
			}
		}
	}

	private void loadPic(ViewHolder holder, User mUser, int position) {
		try {
			// A malformed avatar URL clears the image, so a recycled row does not keep the
			// previous member's picture; otherwise the load is queued on the list under this row's
			// position.
			URL url = new URL(mUser.getAvatar());
			XtomImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, mListView);
			mListView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
	}

	private void find(ViewHolder holder, View mView) {
		holder.mImageView = (ImageView) mView.findViewById(R.id.imageview);
		holder.name = (TextView) mView.findViewById(R.id.m_textview_1);
		holder.plus = (ImageView) mView.findViewById(R.id.m_textview_0);
		holder.renzheng = (ImageView)mView.findViewById(R.id.renzheng);
		holder.ic_24hdoctor = (ImageView)mView.findViewById(R.id.ic_24h);
		holder.deptandlevel = (TextView)mView.findViewById(R.id.e_deptandlevel);
		holder.client_infor = (TextView) mView.findViewById(R.id.m_textview_2);
		holder.distict = (TextView) mView.findViewById(R.id.m_textview_3);
		holder.layout = (RelativeLayout) mView.findViewById(R.id.relativelayout);
		holder.mButton = (Button)mView.findViewById(R.id.button);
	}

	/**
	 * Caches each row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView mImageView;
		TextView name;
		ImageView plus;
		ImageView renzheng;
		ImageView ic_24hdoctor;
		TextView deptandlevel;
		TextView client_infor;
		TextView distict;
		RelativeLayout layout;
		Button mButton;
	}

}
