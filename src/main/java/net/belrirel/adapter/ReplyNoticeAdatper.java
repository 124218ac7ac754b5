/*
 * An Android list adapter for reply notices that fills rows from replynotice_layout through a
 * cached ViewHolder. Each bind runs loadPic, setdata and setListener in turn. Tapping a row opens
 * the related blog, tapping the avatar opens a mother or doctor home page chosen by the role field
 * in client_infor, and a long press offers deletion through a REMOVE_DATA request. The Context
 * must be an XtomActivity, which is used for the network request and the image loader.
 */
package net.belrirel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.model.entity.NoticeInfo;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class ReplyNoticeAdatper extends BaseAdapter {
	/**
	 * Held by reference and read on each bind. A null or empty list yields one placeholder row.
	 */
	private ArrayList<NoticeInfo> noticeList;
	/**
	 * Sent as "token" in the delete request.
	 */
	private String token;

	public ReplyNoticeAdatper(Context mContext,
			ArrayList<NoticeInfo> noticeList, String token) {
		super(mContext);
		this.noticeList = noticeList;
		this.token = token;
	}

	@Override
	public int getCount() {
		// always at least one row, so the empty view can be shown
		int count = noticeList == null ? 1 : noticeList.size();
		// Examples: null gives 1, empty gives 1, and five notices give 5.
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		return (noticeList == null ? 0 : noticeList.size()) == 0;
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
		// This runs before noticeList.get, so the placeholder row at position 0 never indexes an
		// empty list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.replynotice_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.e_avator);
			holder.plus = (ImageButton) convertView.findViewById(R.id.plus);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.e_textview1);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.e_textview2);
			holder.textview3 = (TextView) convertView
					.findViewById(R.id.e_textview3);

			// The holder is kept under R.id.TAG so that recycled rows reuse it.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		NoticeInfo info = noticeList.get(position);
		loadPic(holder, info);
		setdata(holder, info);
		setListener(holder, info);

		// Here the whole row view is the click target, and the tag is reset each bind so the
		// listener opens the current notice's blog.
		convertView.setTag(R.id.button, info);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeInfo infor = (NoticeInfo) v.getTag(R.id.button);
				// Only blog_id is passed, whatever the notice's keytype.
				Intent intent = new Intent(mContext, BlogInfoActivity.class);
				intent.putExtra("blog_id", infor.getBlog_id());
				mContext.startActivity(intent);
			}
		});

		// The long-press listener uses its own tag key, which holds the same notice.
		convertView.setTag(R.id.authorrule, info);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				NoticeInfo infor = (NoticeInfo) v.getTag(R.id.authorrule);
				showDialog(infor);
				// Returning true consumes the long press so the click does not also fire.
				return true;
			}
		});

		return convertView;
	}

	protected void showDialog(NoticeInfo infor) {
		// Both ids are captured as finals so the dialog callback can use them after this method
		// returns.
		final String keyid = infor.getId();
		final String blog_id = infor.getBlog_id();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("删除帖子回复");
		builder.setItems(R.array.m_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The delete uses keytype "3", the notice id as keyid and the blog id as
					// parentid.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("keytype", "3");
					params.put("keyid", keyid);
					params.put("parentid", blog_id);
					// The request is sent through the host activity, so the cast fails for any
					// Context that is not an XtomActivity.
					RequestInformation infor = RequestInformation.REMOVE_DATA;
					((XtomActivity) mContext)
							.getDataFromServer(new XtomNetTask(infor
									.getTaskID(), infor.getUrlPath(), params) {

								@Override
								public Object parse(JSONObject jsonObject)
										throws DataParseException {
									return new BaseResult(jsonObject);
								}

							});
					// The dialog is closed immediately, and the list is not changed here.
					dialog.cancel();
					break;
				case 1:
					dialog.cancel();
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * client_infor needs at least two comma fields. Field 1 picks the page ("1" for mother, "2"
	 * for doctor) and field 0 becomes client_id.
	 */
	private void setListener(ViewHolder h, NoticeInfo info) {
		h.avatar.setTag(R.id.imageview, info);
		h.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeInfo infor = (NoticeInfo) v.getTag(R.id.imageview);
				if (("1").equals(infor.getClient_infor().split(",")[1])) {
					Intent intent3 = new Intent(mContext,
							MMotherHomePageActivity.class);
					intent3.putExtra("client_id", infor.getClient_infor()
							.split(",")[0]);
					intent3.putExtra("keytype", "1");
					mContext.startActivity(intent3);
				}
				if (("2").equals(infor.getClient_infor().split(",")[1])) {
					Intent intent3 = new Intent(mContext,
							MDoctorHomePageActivity.class);
					intent3.putExtra("client_id", infor.getClient_infor()
							.split(",")[0]);
					intent3.putExtra("keytype", "1");
					mContext.startActivity(intent3);
				}
			}
		});
	}

	/**
	 * For "9,2,B", the plus button is shown and textview1 reads "B". For "9,1,B" the button is
	 * gone. Any other role leaves both views as the recycled row had them.
	 */
	private void setdata(ViewHolder h, NoticeInfo n) {
		if (("1").equals(n.getClient_infor().split(",")[1])) {
			h.plus.setVisibility(View.GONE);
			h.textview1.setText(n.getClient_infor().split(",")[2]);
		}
		if (("2").equals(n.getClient_infor().split(",")[1])) {
			h.plus.setVisibility(View.VISIBLE);
			h.textview1.setText(n.getClient_infor().split(",")[2]);
		}
		String time = n.getRegdate();
		// The raw regdate is converted for display by BaseUtil.transTime.
		h.textview2.setText(BaseUtil.transTime(time));
		h.textview3.setText(n.getContent());

	}

	/**
	 * An invalid URL sets the img_wu background instead of starting a load.
	 */
	private void loadPic(ViewHolder h, NoticeInfo n) {
		try {
			URL url = new URL(n.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					h.avatar, url, mContext));
		} catch (MalformedURLException e) {
			h.avatar.setBackgroundResource(R.drawable.img_wu);
		}
	}

	/**
	 * Cached child views of one row.
	 */
	private static class ViewHolder {
		public ImageView avatar;
		public ImageButton plus;
		public TextView textview1;
		public TextView textview2;
		public TextView textview3;
	}
}
