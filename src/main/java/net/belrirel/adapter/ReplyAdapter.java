/*
 * An Android list adapter that shows the replies to the user's own posts, one row per NoticeInfo.
 * A row is inflated once and its views are cached in a ViewHolder, which is refilled on each bind
 * by loadPic, setdata and setListener. Most fields come from the comma-separated client_infor
 * string. A tap opens the blog or the comment screen depending on keytype, and an avatar tap opens
 * a mother or doctor home page. A long press offers deletion through a REMOVE_NOTICE request that
 * carries the stored token. The Context must be an XtomActivity, because it is cast to one for
 * network and image calls.
 */
package net.belrirel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.SendCommentActivity;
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

public class ReplyAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference and read on every getView, so changes to it appear
	 * after the list is redrawn.
	 */
	private ArrayList<NoticeInfo> noticeList;
	/**
	 * Sent as the "token" parameter of the delete request in showDialog.
	 */
	private String token;

	public ReplyAdapter(Context mContext, ArrayList<NoticeInfo> noticeList,
			String token) {
		super(mContext);
		this.noticeList = noticeList;
		this.token=token;
	}

	@Override
	public int getCount() {
		// always at least one row, so the empty view can be shown
		int count = noticeList == null ? 1 : noticeList.size();
		// Examples: null gives 1, an empty list gives 1, and three notices give 3.
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		// A null list counts as empty, which makes getView return the placeholder row.
		return (noticeList == null ? 0 : noticeList.size()) == 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows pass their NoticeInfo through view tags instead, so nothing relies on getItem or
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This check must come before any list access, because the single placeholder row has
		// position 0 but there is no element 0.
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		ViewHolder holder;
		// The holder is stored under R.id.TAG, so a recycled view reuses its cached lookups
		// instead of calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reply_layout, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.e_avator);
			holder.readflag = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.e_textview1);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.e_textview2);
			holder.textview3 = (TextView) convertView
					.findViewById(R.id.e_textview3);
			holder.textview4 = (TextView) convertView
					.findViewById(R.id.e_textview4);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_city = (TextView) convertView
					.findViewById(R.id.tv_city);
			holder.tv_topicname = (TextView) convertView
					.findViewById(R.id.tv_topicname);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		
		// Every bind overwrites the image, text and listeners, so a recycled row shows nothing
		// from its previous notice.
		NoticeInfo info = noticeList.get(position);
		loadPic(holder, info);
		setdata(holder, info);
		setListener(holder, info);
		
		// The click listener reads the notice from this tag, which is reset on every bind, so it
		// always acts on the row's current notice.
		holder.layout.setTag(R.id.button, info);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeInfo infor = (NoticeInfo) v.getTag(R.id.button);
				// keytype "1" opens the blog detail with the blog id, notice id and row position.
				// "2" opens the comment screen with flag "0" and the client id as parent_id. Any
				// other value does nothing.
				if("1".equals(infor.getKeytype())){
				Intent intent = new Intent(mContext,
						BlogInfoActivity.class);
				intent.putExtra("blog_id", infor.getBlog_id());
				intent.putExtra("id", infor.getId());
				intent.putExtra("position", position);
				mContext.startActivity(intent);
				}else if ("2".equals(infor.getKeytype())) {
					Intent intent = new Intent(mContext,
							SendCommentActivity.class);
					intent.putExtra("blog_id", infor.getBlog_id());
					intent.putExtra("parent_id", infor.getClient_id());
					intent.putExtra("reply_id", infor.getReply_id());
					intent.putExtra("id", infor.getId());
					intent.putExtra("flag", "0");
					mContext.startActivity(intent);
				}
             
			}
		});
		
		// A second tag key holds the same notice for the long-press listener, separate from the
		// click tag.
		holder.layout.setTag(R.id.authorrule, info);
		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				NoticeInfo infor = (NoticeInfo) v.getTag(R.id.authorrule);
				showDialog(infor);
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Index 0 of R.array.m_delete sends the delete request and index 1 only closes the dialog. The
	 * notice id is captured before the dialog is shown.
	 */
	protected void showDialog(NoticeInfo infor) {
		final String keyid = infor.getId();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("删除帖子回复");
		builder.setItems(R.array.m_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The request carries the token, keytype "2" and the notice id as keyid. The
					// cast to XtomActivity throws ClassCastException for any other Context.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("keytype", "2");
					params.put("keyid", keyid);
					RequestInformation infor = RequestInformation.REMOVE_NOTICE;
					((XtomActivity) mContext)
							.getDataFromServer(new XtomNetTask(infor
									.getTaskID(), infor.getUrlPath(), params) {

								@Override
								public Object parse(JSONObject jsonObject)
										throws DataParseException {
									// The adapter only wraps the JSON reply in a BaseResult and
									// does not update noticeList itself.
									return new BaseResult(jsonObject);
								}

							});
					// The dialog closes as soon as the request is queued, without waiting for the
					// reply.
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
	 * client_infor must have at least two comma fields. Field 1 selects the home page and field 0
	 * is passed as client_id. For example, "42,2,..." opens the doctor home page with client_id
	 * "42".
	 */
	private void setListener(ViewHolder h, NoticeInfo info) {
		h.avatar.setTag(R.id.imageview, info);
		h.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeInfo infor = (NoticeInfo) v.getTag(R.id.imageview);				
				// Role "1" goes to the mother page and "2" to the doctor page, both with keytype
				// "1". Any other role does nothing.
				if (("1")
						.equals(infor.getClient_infor().split(",")[1])) {
					Intent intent3 = new Intent(mContext,
							MMotherHomePageActivity.class);
					intent3.putExtra("client_id", infor.getClient_infor().split(",")[0]);		
					intent3.putExtra("keytype", "1");		
					mContext.startActivity(intent3);
				}
				if (("2")
						.equals(infor.getClient_infor().split(",")[1])) {
					Intent intent3 = new Intent(mContext,
							MDoctorHomePageActivity.class);
					intent3.putExtra("client_id", infor.getClient_infor().split(",")[0]);					
					intent3.putExtra("keytype", "1");	
					mContext.startActivity(intent3);
				}
			}
		});
	}

	/**
	 * This needs at least six comma fields in client_infor. For "7,1,A,x,s,c", textview1 shows
	 * "A", tv_status shows "s" and tv_city shows "c".
	 */
	private void setdata(ViewHolder h, NoticeInfo n) {
	    String[] a = n.getClient_infor().split(",");
        // The string concatenation means a null topic content is shown as the text "null".
        h.tv_status.setText(""+a[4]);
        h.tv_city.setText(""+a[5]);
        h.tv_topicname.setText(""+n.getTopic_content());
        log_w("reply-->a[2]"+a[2]+"");
		// If the role field is neither "1" nor "2", textview1 keeps whatever text the recycled
		// view held.
		if (("1").equals(a[1])) {
			h.textview1.setText(a[2]);
		}
		if (("2").equals(a[1])) {
			h.textview1.setText(a[2]);
		}
			// The read flag is hidden on every bind, whatever the notice says.
			h.readflag.setVisibility(View.INVISIBLE);
	
		String time = n.getRegdate();
		h.textview2.setText(BaseUtil.transTime(time));
		h.textview3.setText(n.getContent());
        
        // A null blog content shows fixed placeholder text. Otherwise the content is shown after a
        // label prefix.
        if(n.getBlog_content() == null){
            log_i("blog_content is null");
            h.textview4.setText("暂无数据");
        }else{
            h.textview4.setText("回复我的帖子 : "+n.getBlog_content());
        }
       
	}

	/**
	 * A well-formed avatar URL is queued on the host activity's imageWorker, bound to this row's
	 * avatar view. A MalformedURLException falls back to the img_wu background.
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
	 * Caches the row's child views so that recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		public LinearLayout layout;
		public ImageView avatar;
		public ImageView readflag;
		public TextView textview1;
		public TextView textview2;
		public TextView textview3;
		public TextView textview4;
		public TextView tv_status;
		public TextView tv_city;
		public TextView tv_topicname;
	}
}
