/*
 * Binds ApplyTopicInfo entries to rows of a list of topic join applications, in one of two modes
 * chosen by keytype. With keytype "1", each row shows the entry's check status, and a tap opens a
 * menu to view the topic or the applicant's home page. With keytype "2", pending rows (checktype
 * "1") offer an accept button and a tap-to-refuse menu. Both decisions go through acceptApply,
 * which posts a CHECK_JOIN request through the hosting ApplyMyTopicActivity; the adapter then sets
 * the entry's checktype locally and redraws at once. getClient_infor is read as a comma list:
 * field 0 is the client id, field 1 picks the home page type and field 2 is shown as text.
 */
package net.belrirel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.ApplyMyTopicActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.TopicInfoActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ApplyTopicInfo;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class ApplyTopicAdapter extends BaseAdapter {

	/**
	 * Holds the last checktype sent by this adapter: "2" after accepting, "3" after refusing.
	 */
	public String type;
	private ArrayList<ApplyTopicInfo> topicList;
	/**
	 * Mode switch: "1" or "2" selects the row text and the click behaviour in getView and setdata.
	 */
	private String keytype;
	/**
	 * Holds the position of the row whose accept button was last pressed.
	 */
	public int index;

	public ApplyTopicAdapter(Context mContext,
			ArrayList<ApplyTopicInfo> topicList, String keytype) {
		super(mContext);
		this.topicList = topicList;
		this.keytype = keytype;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so the list draws getEmptyView instead of a
		// blank area; isEmpty below tells the two cases apart.
		int count = topicList == null ? 1 : topicList.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		return (topicList == null ? 0 : topicList.size()) == 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This test must run before topicList.get, because the single placeholder row of an empty
		// list has no entry at position 0.
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.applytopic_layout, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			// The ViewHolder is stored under R.id.TAG so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(R.id.TAG, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		final ApplyTopicInfo infor = topicList.get(position);
		loadpic(holder, infor);
		setdata(holder, infor, position);
		setListener(holder, infor, position);
		// The current entry is tagged on the row so the click listeners read the entry bound now,
		// not one captured when a recycled view was first set up.
		convertView.setTag(R.id.authorrule, infor);
		if ("1".equals(keytype)) {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplyTopicInfo infor = (ApplyTopicInfo) v
							.getTag(R.id.authorrule);
					log_i("infor.getChecktype=" + infor.getChecktype());
					showDialog1(infor, position);
				}
			});
		}
		if ("2".equals(keytype)) {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplyTopicInfo infor = (ApplyTopicInfo) v
							.getTag(R.id.authorrule);
					// Only pending applications react to a row tap; accepted or refused ones
					// ignore it.
					if ("1".equals(infor.getChecktype())) {
						showDialog2(infor, position);
					}

				}

			});
		}
		return convertView;
	}

	// 查看我加入的
	protected void showDialog1(final ApplyTopicInfo infor, final int position) {
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setItems(R.array.edit_topic1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 专题详情
					Intent intent = new Intent(mContext,
							TopicInfoActivity.class);
					intent.putExtra("topic_id", infor.getTopic_id());
					mContext.startActivity(intent);
					dialog.cancel();
					break;
				case 1:
					// Field 1 of the comma list picks the target: "1" opens
					// MMotherHomePageActivity, "2" opens MDoctorHomePageActivity, and any other
					// value opens nothing. Field 0 is passed as client_id, so "42,2,x" opens the
					// doctor page with client_id "42".
					if ("1".equals(infor.getClient_infor().split(",")[1])) {
						// 查看孕妈主页
						Intent intent1 = new Intent(mContext,
								MMotherHomePageActivity.class);
						intent1.putExtra("client_id", infor.getClient_infor()
								.split(",")[0]);
						intent1.putExtra("keytype", "1");
						mContext.startActivity(intent1);

					}
					if ("2".equals(infor.getClient_infor().split(",")[1])) {
						// 查看专家主页
						Intent intent1 = new Intent(mContext,
								MDoctorHomePageActivity.class);
						intent1.putExtra("client_id", infor.getClient_infor()
								.split(",")[0]);
						intent1.putExtra("keytype", "1");
						mContext.startActivity(intent1);
					}
					dialog.cancel();
					break;
				// The third item only closes the dialog.
				case 2:
					dialog.cancel();
					break;
				}
			}
		}).create().show();
	}

	// 申请加入
	protected void showDialog2(final ApplyTopicInfo infor, final int position) {
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setItems(R.array.edit_topic2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 拒绝
					type = "3";
					acceptApply(infor, type);
					// The entry is marked refused first, so the redraw shows 已拒绝 without
					// waiting for the reload.
					infor.setChecktype(type);
					notifyDataSetChanged();
					dialog.cancel();
					break;
				// The second item only closes the dialog and leaves the application pending.
				case 1:
					dialog.cancel();
					break;
				}
			}
		}).create().show();
	}

	// 审核加入申请
	public void acceptApply(ApplyTopicInfo infor, String checktype) {
		// Sends the decision for one application: the cached user's token, the topic id, the
		// applicant id from field 0 of the client list, and the checktype ("2" to accept, "3" to
		// refuse as used here). mContext must be an ApplyMyTopicActivity, because the request runs
		// through its getDataFromServer.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("topic_id", infor.getTopic_id());
		params.put("client_id", infor.getClient_infor().split(",")[0]);
		params.put("checktype", checktype);
		RequestInformation information = RequestInformation.CHECK_JOIN;
		((ApplyMyTopicActivity) mContext)
				.getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						// The JSON reply is only wrapped in a BaseResult; the adapter does not
						// read it.
						return new BaseResult(jsonObject);
					}
				});
	}

	private void loadpic(ViewHolder holder, ApplyTopicInfo infor) {
		try {
			// A string that is not a valid URL lands in the catch, which shows the launcher icon
			// as the background instead of loading an image.
			URL url = new URL(infor.getAvatar());
			// Clears the background so a recycled row that once fell back to the launcher icon
			// does not keep it behind the new image.
			holder.avatar.setBackgroundColor(mContext.getResources().getColor(
					R.color.transparent));
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			holder.avatar.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	private void setdata(final ViewHolder holder, ApplyTopicInfo infor,
			int position) {
		// Field 2 of the comma-separated client info goes to textview1.
		holder.textview1.setText(infor.getClient_infor().split(",")[2]);
		String time = infor.getRegdate();

		log_w("time-->hahhah" + time);
		// A null regdate clears the time text, so a recycled row does not keep the previous
		// entry's time; otherwise BaseUtil.transTime formats it.
		if (time != null) {

			holder.textview2.setText(new BaseUtil().transTime(time));
		} else {
			holder.textview2.setText("");
		}
		if ("1".equals(keytype)) {
			// A pending checktype "1" shows no status text, so the status is cleared before it is
			// set.
			holder.textview3.setText("");
			if ("2".equals(infor.getChecktype())) {
				holder.textview3.setText("同意");
			}
			if ("3".equals(infor.getChecktype())) {
				holder.textview3.setText("拒绝");
			}
			holder.textview4.setText("我加入专题：");
			// Titles longer than six characters are cut to six plus "...". An eight-character
			// title "ABCDEFGH" shows as "ABCDEF...", while a title of exactly six characters is
			// shown whole.
			if (infor.getTitle().length() > 6) {
				holder.textview5.setText(infor.getTitle().substring(0, 6)
						+ "...");
			} else {
				holder.textview5.setText(infor.getTitle());
			}
			// In this mode the accept button and textview6 are hidden, and the status goes in
			// textview3 instead.
			holder.textview6.setVisibility(View.GONE);
			holder.button.setVisibility(View.GONE);
		}
		if ("2".equals(keytype)) {
			holder.textview3.setVisibility(View.GONE);
			holder.textview4.setText("申请加入专题：");
			if (infor.getTitle().length() > 6) {
				holder.textview5.setText(infor.getTitle().substring(0, 6)
						+ "...");
			} else {
				holder.textview5.setText(infor.getTitle());
			}
			// The entry and the holder are tagged on the button so its listener acts on whichever
			// row the recycled button belongs to at click time.
			holder.button.setTag(R.id.button, infor);
			holder.button.setTag(R.id.avatar, holder);
			if ("1".equals(infor.getChecktype())) {
				holder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ApplyTopicInfo infor = (ApplyTopicInfo) v
								.getTag(R.id.button);
						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.avatar);
						// 接受
						type = "2";
						// As with refusing, the request is sent and the entry is marked "2"
						// locally before the redraw, so the next bind takes the handled branch and
						// shows 已同意.
						acceptApply(infor, type);
						index = position;
						holder.button.setVisibility(View.GONE);
						holder.textview6.setText("已接受");
						infor.setChecktype(type);
						notifyDataSetChanged();
					}
				});
				// Pending rows show the button and hide the status text; the listener set above is
				// replaced on every bind of a pending row.
				holder.button.setVisibility(View.VISIBLE);
				holder.textview6.setVisibility(View.GONE);
			} else {
				// 已处理
				holder.button.setVisibility(View.GONE);
				holder.textview6.setVisibility(View.VISIBLE);
				if ("2".equals(infor.getChecktype())) {
					holder.textview6.setText("已同意");
				}
				if ("3".equals(infor.getChecktype())) {
					holder.textview6.setText("已拒绝");
				}
			}
		}
	}

	private void setListener(ViewHolder holder, ApplyTopicInfo infor,
			int position) {
		// An avatar tap opens the same home page as item 1 of showDialog1, chosen by field 1 of
		// the client info, with field 0 passed as client_id.
		holder.avatar.setTag(R.id.avatar, infor);
		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到孕妈或专家个人主页
				ApplyTopicInfo info = (ApplyTopicInfo) v.getTag(R.id.avatar);
				if ("1".equals(info.getClient_infor().split(",")[1])) {
					// 查看孕妈主页
					Intent intent = new Intent(mContext,
							MMotherHomePageActivity.class);
					intent.putExtra("client_id", info.getClient_infor().split(
							",")[0]);
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}
				if ("2".equals(info.getClient_infor().split(",")[1])) {
					// 查看专家主页
					Intent intent = new Intent(mContext,
							MDoctorHomePageActivity.class);
					intent.putExtra("client_id", info.getClient_infor().split(
							",")[0]);
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}
			}
		});
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.avatar = (ImageView) convertView.findViewById(R.id.e_avator);
		holder.textview1 = (TextView) convertView.findViewById(R.id.e_textview1);
		holder.textview2 = (TextView) convertView.findViewById(R.id.e_textview2);
		holder.textview3 = (TextView) convertView.findViewById(R.id.e_textview3);
		holder.textview4 = (TextView) convertView.findViewById(R.id.e_textview4);
		holder.textview5 = (TextView) convertView.findViewById(R.id.e_textview5);
		holder.textview6 = (TextView) convertView.findViewById(R.id.e_textview6);
		holder.button = (Button) convertView.findViewById(R.id.button);
	}

	/**
	 * Caches one row's child views, filled once by findView when the row is inflated.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView textview1, textview2, textview3, textview4, textview5,
				textview6;
		Button button;
	}
}
