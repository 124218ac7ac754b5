/*
 * Binds group chat messages to two row layouts chosen by sender. Messages whose sender matches the
 * cached user's mobile use the own-message layout with send status. All others use the other
 * layout with nickname and doctor mark. Before every refresh it recomputes which messages show a
 * timestamp. Clicks on avatars and on the failed marker go back to the owning ChatQunliaoActivity,
 * with the message carried in the view's tag.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.ChatQunliaoActivity;
import net.belrirel.R;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatMessage;
import net.belrirel.util.BaseUtil;

import xtom.frame.view.XtomListView;

/**
 * 专题群聊消息：自己的消息在右侧(可重发)，他人的在左侧(显示昵称、医生标识)。
 * 点击他人头像进入其主页，长按头像@该成员。
 */
public class ChatQunliaoAdapter extends BaseAdapter {

	/**
	 * View type numbers must stay below getViewTypeCount, which returns 3 for these three types.
	 */
	private static final int TYPE_MY = 0;
	private static final int TYPE_OTHER = 1;
	private static final int TYPE_EMPTY = 2;

	private ArrayList<ChatMessage> messages;
	private XtomListView mListView;
	private ChatQunliaoActivity activity;
	private View.OnClickListener avatarListener;
	private View.OnLongClickListener atListener;
	private View.OnClickListener resendListener;

	public ChatQunliaoAdapter(Context context, ArrayList<ChatMessage> messages, XtomListView listView) {
		super(context);
		this.messages = messages;
		this.mListView = listView;
		// The context must be a ChatQunliaoActivity, since the listener callbacks call its
		// methods.
		this.activity = (ChatQunliaoActivity) context;
		initListeners();
		isTimeVisiable();
	}

	@Override
	public void notifyDataSetChanged() {
		// Timestamps are recomputed before each refresh so newly added messages get the right
		// flag.
		isTimeVisiable();
		super.notifyDataSetChanged();
	}

	/**
	 * 与上次显示时间相隔超过5分钟的消息显示时间
	 */
	private void isTimeVisiable() {
		if (messages == null)
			return;
		// Walks messages in list order and compares each with the last message whose time was
		// shown, not with its direct neighbour. For example, at 10:00:00, 10:03:00 and 10:06:00
		// the first shows and the second is hidden (180000 ms). The third shows because it is
		// 360000 ms after 10:00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long prev = -1;
		for (ChatMessage message : messages) {
			long time;
			try {
				time = sdf.parse(message.getRegdatedatetime()).getTime();
			} catch (ParseException e) {
				// An unparsable time takes the previous shown time, so it stays hidden unless no
				// time has been shown yet.
				time = prev;
			}
			boolean visible = prev < 0 || time - prev > 300000;
			message.setTimeVisiable(visible);
			if (visible) {
				prev = time;
			}
		}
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

	@Override
	public int getItemViewType(int position) {
		if (isEmpty())
			return TYPE_EMPTY;
		return SysCache.getUser().getMobile().equals(messages.get(position).getFromjid()) ? TYPE_MY
				: TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_EMPTY)
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null) {
			// The layout depends on the type; the list only hands back recycled views of the same
			// type, so the holder's fields match the layout.
			convertView = LayoutInflater.from(mContext).inflate(
					type == TYPE_MY ? R.layout.listitem_chat_text_my : R.layout.listitem_chat_text, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.m_textview_0);
			holder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
			holder.text = (TextView) convertView.findViewById(R.id.textview);
			holder.failed = convertView.findViewById(R.id.m_button_0);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.nickname = (TextView) convertView.findViewById(R.id.m_textview_2);
			holder.doctorflag = (TextView) convertView.findViewById(R.id.m_textview_1);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		ChatMessage message = messages.get(position);
		setData(position, type, holder, message);
		// The message also goes in the plain tag, apart from the holder stored under R.id.TAG.
		convertView.setTag(message);
		return convertView;
	}

	private void setData(int position, int type, ViewHolder holder, ChatMessage message) {
		if (message.isTimeVisiable()) {
			holder.time.setText(BaseUtil.transTimeChat(message.getRegdatedatetime()));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		String packtype = message.getXtompacktype();
		if ("image".equals(packtype)) {
			holder.text.setText("[图片]");
		} else if ("audio".equals(packtype)) {
			holder.text.setText("[语音]");
		} else {
			holder.text.setText(message.getStanza());
		}
		try {
			URL url = new URL(message.getXtomavatar());
			mListView.addTask(position, 0, new BaseImageTask(holder.avatar, url, mContext, mListView, "0"));
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.img_wu);
		}
		// The avatar carries its message so the shared listeners know whose avatar was clicked.
		holder.avatar.setTag(message);
		if (type == TYPE_MY) {
			// issend：1成功，2发送中，其他为失败(可重发)
			String issend = message.getIssend();
			holder.progressBar.setVisibility("2".equals(issend) ? View.VISIBLE : View.GONE);
			// Any issend value other than "1" or "2", including null, shows the resend marker.
			boolean failed = !"1".equals(issend) && !"2".equals(issend);
			holder.failed.setVisibility(failed ? View.VISIBLE : View.GONE);
			holder.failed.setTag(message);
			holder.failed.setOnClickListener(resendListener);
		} else {
			holder.nickname.setText(message.getXtomnickname());
			// The doctor mark is hidden only when the client type is "1"; any other value,
			// including null, shows it.
			holder.doctorflag.setVisibility("1".equals(message.getXtomclienttype()) ? View.GONE : View.VISIBLE);
			holder.avatar.setOnClickListener(avatarListener);
			holder.avatar.setOnLongClickListener(atListener);
		}
	}

	/**
	 * The three listeners are built once and shared by every row; each reads its message from the
	 * clicked view's tag.
	 */
	private void initListeners() {
		avatarListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getClientInfo(((ChatMessage) v.getTag()).getFromjid());
			}
		};
		atListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.atSomeone((ChatMessage) v.getTag());
				// Returning true consumes the long press so it does not also fire a click.
				return true;
			}
		};
		resendListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.sendAgain((ChatMessage) v.getTag());
			}
		};
	}

	private static class ViewHolder {
		TextView time;
		ImageView avatar;
		TextView text;
		View failed;
		ProgressBar progressBar;
		TextView nickname;
		TextView doctorflag;
	}
}
