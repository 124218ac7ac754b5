/*
 * Lists one row per private chat partner with the last message, its time and an unread count. For
 * each row it decides whether the partner sent or received that message. It then takes the
 * partner's nickname, avatar and id from the matching fields. The row and its avatar both carry
 * the message under the R.id.button tag, which the two shared listeners read to open the chat or
 * the partner's homepage.
 */
package net.belrirel.adapter;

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
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.R;
import net.belrirel.TalkMessageActivity;
import net.belrirel.model.entity.CountMessage;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

/**
 * 对话消息：每个私聊对象的最后一条消息和未读数。点击行进入私聊，点击头像进入对方主页。
 */
public class TalkMessageAdapter extends BaseAdapter {

	private ArrayList<CountMessage> messages;
	private ListView mListView;
	private View.OnClickListener rowListener;
	private View.OnClickListener avatarListener;

	public TalkMessageAdapter(Context context, ArrayList<CountMessage> messages, ListView listView) {
		super(context);
		this.messages = messages;
		this.mListView = listView;
	}

	/**
	 * 只替换列表，由调用方刷新
	 */
	public void setList(ArrayList<CountMessage> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// 空列表时显示一行提示
		return isEmpty() ? 1 : messages.size();
	}

	@Override
	public boolean isEmpty() {
		return messages == null || messages.size() == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/** 对方是否为发送者：自己发的消息带有对方的昵称(tonickname) */
	private boolean fromOther(CountMessage m) {
		return m.getTonickname() == null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		// A recycled view without a holder tag is the placeholder row and is not reused for data.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicmessage, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.m_textview_0);
			holder.content = (TextView) convertView.findViewById(R.id.m_textview_1);
			holder.time = (TextView) convertView.findViewById(R.id.m_textview_2);
			holder.count = (TextView) convertView.findViewById(R.id.m_textview_3);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		CountMessage m = messages.get(position);
		boolean other = fromOther(m);
		// When the partner sent the message the row shows the sender's fields; otherwise it shows
		// the recipient's.
		holder.title.setText(other ? m.getXtomnickname() : m.getTonickname());
		if ("image".equals(m.getXtompacktype())) {
			holder.content.setText("[图片]");
		} else if ("audio".equals(m.getXtompacktype())) {
			holder.content.setText("[语音]");
		} else {
			holder.content.setText(m.getStanza());
		}
		holder.time.setText(BaseUtil.transTime(m.getRegdatedatetime()));
		setCount(holder.count, m.getCount());
		try {
			// The avatar URL follows the same choice as the title; an unparsable URL shows the
			// default image.
			URL url = new URL(other ? m.getXtomavatar() : m.getToavatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					holder.avatar, url, mContext, mListView, "0"));
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.img_wu);
		}
		// Both listeners are built together on first bind, so checking one is enough; they rely on
		// the tag set below rather than on position.
		if (rowListener == null) {
			rowListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CountMessage m = (CountMessage) v.getTag(R.id.button);
					boolean other = fromOther(m);
					Intent it = new Intent(mContext, ChatSiliaoActivity.class);
					// The chat page gets the partner's nickname, avatar and jid, chosen the same
					// way as in the row. For example, if tonickname is null it gets xtomnickname,
					// xtomavatar and fromjid.
					it.putExtra("nickname", other ? m.getXtomnickname() : m.getTonickname());
					it.putExtra("avatar", other ? m.getXtomavatar() : m.getToavatar());
					it.putExtra("mobile", other ? m.getFromjid() : m.getTojid());
					mContext.startActivity(it);
				}
			};
			avatarListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be a TalkMessageActivity for the homepage call.
					CountMessage m = (CountMessage) v.getTag(R.id.button);
					((TalkMessageActivity) mContext).toHomepage(fromOther(m) ? m.getFromjid() : m.getTojid());
				}
			};
		}
		convertView.setTag(R.id.button, m);
		convertView.setOnClickListener(rowListener);
		holder.avatar.setTag(R.id.button, m);
		holder.avatar.setOnClickListener(avatarListener);
		return convertView;
	}

	/** 未读数角标：0不显示，超过99显示99+ */
	private void setCount(TextView count, String c) {
		if (isNull(c) || "0".equals(c)) {
			count.setVisibility(View.GONE);
			return;
		}
		count.setVisibility(View.VISIBLE);
		// Badge size follows the digit count: "5" uses the first background, "42" the second, and
		// "150" the third with the text "99+".
		int n = Integer.parseInt(c);
		if (n < 10) {
			count.setBackgroundResource(R.drawable.bg_firstpage_count1);
			count.setText(c);
		} else if (n < 100) {
			count.setBackgroundResource(R.drawable.bg_firstpage_count2);
			count.setText(c);
		} else {
			count.setBackgroundResource(R.drawable.bg_firstpage_count3);
			count.setText("99+");
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView title;
		TextView content;
		TextView time;
		TextView count;
	}
}
