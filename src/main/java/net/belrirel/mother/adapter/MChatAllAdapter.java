/*
 * Draws one row per Easemob chat session: the avatar is loaded by the image worker, then the
 * nickname, a preview of the last message, its time and an unread badge are filled in. Each row is
 * tagged under R.id.button with that session's last EMMessage, so click handling can read it from
 * the view. Rows are recycled through convertView, so every field of a row is set again on each
 * call.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.chathx.db.ChatSession;

import xtom.frame.image.load.XtomImageWorker;

/**
 * 环信会话列表：头像、昵称、最后一条消息、时间和未读数。
 * 行的R.id.button标签为最后一条消息(EMMessage)，点击时由界面读取。
 */
public class MChatAllAdapter extends ArrayAdapter<ChatSession> {

	private XtomImageWorker imageWorker;

	public MChatAllAdapter(Context context, int resource, List<ChatSession> objects) {
		super(context, resource, objects);
		// One worker per adapter, built from the context, serves the avatar loads of every row.
		imageWorker = new XtomImageWorker(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_firstpage_3, parent, false);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.imageview);
		TextView name = (TextView) convertView.findViewById(R.id.m_textview_0);
		TextView content = (TextView) convertView.findViewById(R.id.m_textview_1);
		TextView time = (TextView) convertView.findViewById(R.id.m_textview_2);
		TextView count = (TextView) convertView.findViewById(R.id.m_textview_3);

		ChatSession session = getItem(position);
		name.setText(session.getNickname());
		// An avatar string that is not a valid URL throws MalformedURLException, and the row falls
		// back to the placeholder image.
		try {
			imageWorker.loadImage(new BaseImageTask(avatar, new URL(session.getAvatar()),
					getContext(), parent, "0"));
		} catch (MalformedURLException e) {
			avatar.setImageResource(R.drawable.img_wu);
		}
		EMMessage msg = session.getLastMsg(getContext());
		// The tag is set even when msg is null, so a recycled row never keeps the previous
		// session's message.
		convertView.setTag(R.id.button, msg);
		if (msg != null) {
			if (msg.getType() == EMMessage.Type.IMAGE) {
				content.setText("[图片]");
			} else if (msg.getType() == EMMessage.Type.VOICE) {
				content.setText("[语音]");
			} else {
				// Messages that are not image, voice or text show an empty preview.
				content.setText(msg.getBody() instanceof TextMessageBody
						? ((TextMessageBody) msg.getBody()).getMessage() : "");
			}
			// A new formatter is built on each call, using the default locale and time zone; the
			// year is left out of the pattern.
			time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.getMsgTime())));
		} else {
			content.setText("");
			time.setText("");
		}
		int unread = session.getUnreadCount(getContext());
		if (unread > 0) {
			count.setVisibility(View.VISIBLE);
			// The badge text stops at 99+ and the background has three sizes: 1–9, 10–99 and 100
			// or more. For example, 150 unread shows 99+ on the third background.
			count.setText(unread > 99 ? "99+" : String.valueOf(unread));
			count.setBackgroundResource(unread < 10 ? R.drawable.bg_firstpage_count1
					: unread < 100 ? R.drawable.bg_firstpage_count2 : R.drawable.bg_firstpage_count3);
		} else {
			// The badge is set to GONE rather than emptied, so a recycled row loses its old badge.
			count.setVisibility(View.GONE);
		}
		return convertView;
	}
}
