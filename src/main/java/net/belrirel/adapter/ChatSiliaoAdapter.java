/*
 * Binds a list of chat messages to ListView rows. Each row's layout is chosen from who sent the
 * message and its pack type (text, image, audio or other), and a fixed header row can come first.
 * Before each refresh the adapter works out which messages show a timestamp; getView then inflates
 * or reuses a row, takes the holder stored under R.id.TAG and passes it to the matching setData
 * binder. Binders fill the time, avatar, send state, nickname and content, and wire clicks:
 * avatars open a profile, failed sends retry through the hosting ChatSiliaoActivity, pictures open
 * full screen and voice rows toggle playback. One shared player field means starting a clip
 * releases the one tapped before.
 */
package net.belrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.belrirel.BaseImageTask;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.db.ChatDBClient;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatMessage;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;
import net.belrirel.view.SoundProgressBar;

import xtom.frame.XtomActivity;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;
import xtom.frame.view.XtomListView;

/**
 * 这是聊天页面的聊天消息的Adapters
 */
@SuppressLint("InflateParams")
public class ChatSiliaoAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The caller's own list, held without copying; this adapter writes the time-visibility and
	 * listened flags back into its messages.
	 */
	private ArrayList<ChatMessage> messages;
	/**
	 * The voice player tapped most recently; it is shared by every audio row, released when
	 * another clip is tapped and released by releaseMedia.
	 */
	private VoicePlayer player;
	/**
	 * The context cast to XtomActivity, so the context passed in must be one; it supplies the
	 * image worker and is cast again to ChatSiliaoActivity for retries and profile lookups.
	 */
	private XtomActivity mActivity;
	private ListView mListView;
	private ChatDBClient mClient;
	/**
	 * When true, rows map one to one onto messages; when false a header row sits at position 0 and
	 * message i is shown at position i + 1.
	 */
	private boolean isMtoM;

	public ChatSiliaoAdapter(Context context, ArrayList<ChatMessage> messages,
			ListView lv, ChatDBClient client, String clientid, String myid,
			boolean isMtoM) {
		super(context);
		this.messages = messages;
		this.mActivity = (XtomActivity) context;
		this.mListView = lv;
		this.mClient = client;
		this.isMtoM = isMtoM;

		// Flags are computed here so the first layout pass already knows which rows show a time.
		isTimeVisiable();
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputing before the superclass call means rows rebuilt by this refresh read the new
		// flags, for example after messages are appended.
		isTimeVisiable();
		super.notifyDataSetChanged();
	}

	/**
	 * 处理消息时间间隔显示
	 */
	private void isTimeVisiable() {
		// Walks messages in order; the first always shows its time, and later ones show it only
		// when more than 300000 ms (five minutes) after the last message that showed one. Example:
		// messages at 10:00:00, 10:03:00 and 10:06:00 give shown, hidden (180000 ms), shown
		// (360000 ms), and the anchor moves to 10:06:00. The gap is measured from the last shown
		// time, not from the previous message, so a steady stream still gets a stamp once the five
		// minutes are passed.
		if (messages != null) {
			String prevTime = null;
			for (ChatMessage message : messages) {
				if (prevTime == null) {
					prevTime = message.getRegdatedatetime();
					message.setTimeVisiable(true);
				} else {
					long cha = doCha(message.getRegdatedatetime(), prevTime);
					if (cha > 300000) {
						prevTime = message.getRegdatedatetime();
						message.setTimeVisiable(true);
					} else {
						message.setTimeVisiable(false);
					}
				}
			}
		}
	}

	/**
	 * Parses both strings with the pattern yyyy-MM-dd HH:mm:ss and returns time1 minus time2 in
	 * milliseconds, so a later time1 gives a positive value; 10:06:00 and 10:00:00 on the same day
	 * give 360000. Input must match that pattern.
	 */
	@SuppressLint("SimpleDateFormat")
	private long doCha(String time1, String time2) {
		// 进行时间差计算
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		try {
			// 在这里输入的时间要和format的格式相同，否则肯定会出错啦。
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 毫秒ms
		return d1.getTime() - d2.getTime();

	}

	/**
	 * Never returns 0: with no real rows it reports one row, so the empty placeholder can be drawn
	 * at position 0.
	 */
	@Override
	public int getCount() {
		int count = getListSize();
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	/**
	 * Real row count: messages alone when isMtoM, otherwise messages plus the header, so a null or
	 * empty list still gives 1 there and only the isMtoM case can reach 0.
	 */
	private int getListSize() {
		int count;
		if (isMtoM) {
			count = messages == null ? 0 : messages.size();
		} else {
			count = messages == null ? 1 : messages.size() + 1;
		}
		return count;
	}

	@Override
	public boolean isEmpty() {
		// True only when there are no real rows, which getItemViewType turns into the EMPTY
		// placeholder.
		return getListSize() == 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not looked up through getItem; getView reads the messages list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Row kinds; the _MY variants are messages whose sender equals the current user's mobile. Each
	 * value picks a layout in get and a binder in setData, and ListView hands back a recycled view
	 * only for the same value.
	 */
	private static final int VIEWTYPE_TEXT = 1;
	private static final int VIEWTYPE_TEXT_MY = 0;
	private static final int VIEWTYPE_IMAGE_MY = 2;
	private static final int VIEWTYPE_IMAGE = 3;
	private static final int VIEWTYPE_AUDIO_MY = 4;
	private static final int VIEWTYPE_AUDIO = 5;
	private static final int EMPTY = 6;
	private static final int FIRST = 7;
	private static final int VIEWTYPE_PHONE = 8;

	@Override
	public int getItemViewType(int position) {
		// Example without isMtoM: position 0 is FIRST and position 3 reads messages.get(2); a
		// message from the current user with pack type "image" gives VIEWTYPE_IMAGE_MY. Any pack
		// type other than text, image or audio falls to VIEWTYPE_PHONE for either sender.
		int viewType;
		if (isEmpty()) {
			viewType = EMPTY;
		} else if (isMtoM == false) {

			if (position == 0) {
				viewType = FIRST;
			} else {
			
				ChatMessage message = messages.get(position-1);
				String from = message.getFromjid();
				String packtype = message.getXtompacktype();
				// The sender test compares fromjid with the mobile of the cached user, so SysCache
				// must hold a user before rows are built.
				if (from.equals(SysCache.getUser().getMobile())) {
					if ("text".equals(packtype)) {
						viewType = VIEWTYPE_TEXT_MY;
					} else if ("image".equals(packtype)) {
						viewType = VIEWTYPE_IMAGE_MY;
					} else if ("audio".equals(packtype)) {
						viewType = VIEWTYPE_AUDIO_MY;
					} else {
						viewType = VIEWTYPE_PHONE;
					}
				} else {
					if ("text".equals(packtype)) {
						viewType = VIEWTYPE_TEXT;
					} else if ("image".equals(packtype)) {
						viewType = VIEWTYPE_IMAGE;
					} else if ("audio".equals(packtype)) {
						viewType = VIEWTYPE_AUDIO;
					}else {
						viewType = VIEWTYPE_PHONE;
					}
				}
			}
		}else {
			// With isMtoM the position indexes messages directly.
			ChatMessage message = messages.get(position);
			String from = message.getFromjid();
			String packtype = message.getXtompacktype();
			if (from.equals(SysCache.getUser().getMobile())) {
				if ("text".equals(packtype)) {
					viewType = VIEWTYPE_TEXT_MY;
				} else if ("image".equals(packtype)) {
					viewType = VIEWTYPE_IMAGE_MY;
				} else if ("audio".equals(packtype)) {
					viewType = VIEWTYPE_AUDIO_MY;
				} else {
					viewType = VIEWTYPE_PHONE;
				}
			} else {
				if ("text".equals(packtype)) {
					viewType = VIEWTYPE_TEXT;
				} else if ("image".equals(packtype)) {
					viewType = VIEWTYPE_IMAGE;
				} else if ("audio".equals(packtype)) {
					viewType = VIEWTYPE_AUDIO;
				}else {
					viewType = VIEWTYPE_PHONE;
				}
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// The count of 9 covers the values 0 through 8, FIRST included.
		return isMtoM ? 8 : 9;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View v;
		if (type == EMPTY) {// 暂未读取到信息
			v = getEmptyView(parent);
		} else {
			// A recycled view only ever comes back for the same type, so the holder under its
			// R.id.TAG tag fits the binder chosen below.
			if (convertView == null) {
				convertView = get(type);
			}
			if (isMtoM) {
				ChatMessage message = messages.get(position);
				// The message goes in the row's plain tag while the holder stays under R.id.TAG,
				// so the two tags never overwrite each other.
				setData(position, type, convertView, message);
				convertView.setTag(message);
			} else {
				if (type == FIRST) {
					// 首项不绑定消息数据
				}else {
					// The header takes position 0, so list position p shows message p - 1; that
					// index, not p, is what setData and the image loaders receive.
					ChatMessage message = messages.get(position-1);
					setData(position-1, type, convertView, message);
					convertView.setTag(message);
				}
			}
			v = convertView;
		}

		return v;
	}

	/**
	 * Inflates the layout for a type without a parent and stores a newly looked-up holder under
	 * R.id.TAG, so view lookups happen once per inflated view rather than on every bind. Phone
	 * rows reuse AudioHolder and findViewAudio with their own layout, and an unknown type returns
	 * null.
	 */
	private View get(int type) {
		View v = null;
		switch (type) {
		case VIEWTYPE_TEXT_MY:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text_my, null);
			TextHolder textHolder = new TextHolder();
			findViewText(textHolder, v);
			v.setTag(R.id.TAG, textHolder);
			break;
		case VIEWTYPE_TEXT:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text, null);
			TextHolder textHolder1 = new TextHolder();
			findViewText(textHolder1, v);
			v.setTag(R.id.TAG, textHolder1);
			break;
		case VIEWTYPE_IMAGE_MY:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image_my, null);
			ImageHolder iamgeHolder = new ImageHolder();
			findViewImage(iamgeHolder, v);
			v.setTag(R.id.TAG, iamgeHolder);
			break;
		case VIEWTYPE_IMAGE:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image, null);
			ImageHolder iamgeHolder1 = new ImageHolder();
			findViewImage(iamgeHolder1, v);
			v.setTag(R.id.TAG, iamgeHolder1);
			break;
		case VIEWTYPE_AUDIO_MY:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_audio_my, null);
			AudioHolder audioHolder = new AudioHolder();
			findViewAudio(audioHolder, v);
			v.setTag(R.id.TAG, audioHolder);
			break;
		case VIEWTYPE_PHONE:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_phone, null);
			AudioHolder audioHolder_phone = new AudioHolder();
			findViewAudio(audioHolder_phone, v);
			v.setTag(R.id.TAG, audioHolder_phone);

			break;
		case VIEWTYPE_AUDIO:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_audio, null);
			AudioHolder audioHolder1 = new AudioHolder();
			findViewAudio(audioHolder1, v);
			v.setTag(R.id.TAG, audioHolder1);
			break;
		// Header row from chat_first_item; getView binds no message to it.
		case FIRST:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.chat_first_item, null);
			FirstHolder holder = new FirstHolder(); 
			findViewFirst(holder,v);
			break;

		default:
			break;
		}

		return v;
	}
	
	private void findViewFirst(FirstHolder holder, View v) {
		holder.tv_first = (TextView) v.findViewById(R.id.textview);
	}

	/**
	 * Dispatches to the binder for the type; position here is the message index, and each binder
	 * reads its holder from the view's R.id.TAG tag.
	 */
	private void setData(int position, int type, View v, ChatMessage message) {

		switch (type) {
		
		case VIEWTYPE_TEXT_MY: {
			TextHolder textHolder = (TextHolder) v.getTag(R.id.TAG);
			setDataText(position, textHolder, message, type);
		}
			break;
		case VIEWTYPE_TEXT: {
			TextHolder textHolder = (TextHolder) v.getTag(R.id.TAG);
			setDataText(position, textHolder, message, type);
		}
			break;
		case VIEWTYPE_IMAGE_MY: {
			ImageHolder imageHolder = (ImageHolder) v.getTag(R.id.TAG);
			setDataImage(position, imageHolder, message, type);
		}
			break;
		case VIEWTYPE_IMAGE: {
			ImageHolder imageHolder = (ImageHolder) v.getTag(R.id.TAG);
			setDataImage(position, imageHolder, message, type);
		}
			break;
		case VIEWTYPE_AUDIO_MY: {
			AudioHolder audioHolder = (AudioHolder) v.getTag(R.id.TAG);
			setDataAudio(position, audioHolder, message, type);
		}
		case VIEWTYPE_PHONE: {
			AudioHolder audioHolder_phone = (AudioHolder) v.getTag(R.id.TAG);
			setDataAudioPhone(position, audioHolder_phone, message, type);
		}
			break;
		case VIEWTYPE_AUDIO: {
			AudioHolder audioHolder = (AudioHolder) v.getTag(R.id.TAG);
			setDataAudio(position, audioHolder, message, type);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Shared steps come first: the time line per the precomputed flag and the avatar tagged for
	 * onClick. Own messages then get their send state, and others' messages get nickname and
	 * doctor flag.
	 */
	private void setDataText(int position, TextHolder holder,ChatMessage message, int type) {
		
		// 时间显示方法
		if (message.isTimeVisiable()) {
			String regdate = message.getRegdatedatetime();
			// BaseUtil.transTimeChat turns the stored date string into the text shown above the
			// bubble.
			String time = BaseUtil.transTimeChat(regdate);
			holder.time.setText(time);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		
		holder.text.setText(message.getStanza());
		// Two tags: the plain tag holds the message and R.id.TAG holds the view type, and onClick
		// reads both to choose the profile page.
		holder.avator.setTag(message);
		holder.avator.setTag(R.id.TAG, type);
		holder.avator.setOnClickListener(this);
		loadAvatar(position, message, holder.avator);

		if (type == VIEWTYPE_TEXT_MY) {
			// issend "1" hides both spinner and retry button, "2" shows the spinner, and any other
			// value, null included, shows the retry button.
			String issend = message.getIssend();
			if ("1".equals(issend)) {// 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.GONE);
			} else if ("2".equals(issend)) {// 发送中，显示发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.failed.setVisibility(View.GONE);
			} else {// 发送失败，显示发送失败，显示重发
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.VISIBLE);
				// The button carries the message in its tag, so the listener, reading it at click
				// time, resends the message bound last even after the row was reused.
				holder.failed.setTag(message);
				holder.failed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Text rows resend through sendAgainText; image and audio rows use
						// sendAgainAudioOrImage.
						ChatMessage message = (ChatMessage) v.getTag();
						((ChatSiliaoActivity) mActivity)
								.sendAgainText(message); // 同时把message也传递过去
					}
				});
			}
		}
		
		if (type == VIEWTYPE_TEXT) {
			holder.nickname.setText(message.getXtomnickname());
			// Client type "1" hides the doctor flag; every other value, null included, shows it.
			if ("1".equals(message.getXtomclienttype())) {
				holder.doctorflag.setVisibility(View.GONE);
			} else {
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same steps as setDataText, plus the picture itself and a tap that opens it large.
	 */
	private void setDataImage(int position, ImageHolder holder,ChatMessage message, int type) {
		
		// 时间显示方法
		if (message.isTimeVisiable()) {
			String regdate = message.getRegdatedatetime();
			String time = BaseUtil.transTimeChat(regdate);
			holder.time.setText(time);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		
		holder.avator.setTag(message);
		holder.avator.setTag(R.id.TAG, type);
		holder.avator.setOnClickListener(this);
		loadAvatar(position, message, holder.avator);

		if (type == VIEWTYPE_IMAGE_MY) {
			String issend = message.getIssend();
			if ("1".equals(issend)) {// 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.GONE);
			} else if ("2".equals(issend)) {// 发送中，显示发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.failed.setVisibility(View.GONE);
			} else {// 发送失败，显示发送失败，显示重发
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.VISIBLE);
				holder.failed.setTag(message);
				holder.failed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatMessage message = (ChatMessage) v.getTag();
						((ChatSiliaoActivity) mActivity)
								.sendAgainAudioOrImage(message); // 同时把message也传递过去
					}
				});
			}
		}
		
		if (type == VIEWTYPE_IMAGE) {
			holder.nickname.setText(message.getXtomnickname());
			if ("1".equals(message.getXtomclienttype())) {
				holder.doctorflag.setVisibility(View.GONE);
			} else {
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
		}
		
		// The picture URL is the message stanza.
		loadImage(position, message, holder.imageView);
		holder.layout.setTag(message);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ShowLargePicActivity with a one-item list holding this picture's URL,
				// starting at position 0.
				ChatMessage message =(ChatMessage) v.getTag();
				ArrayList<String> value = new ArrayList<String>();
				value.add(message.getStanza());
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				it.putExtra("position", 0);
				it.putStringArrayListExtra("imagelist", value);
				mContext.startActivity(it);
			}
		});
	}

	/**
	 * A null avatar from a sender whose jid contains "24hdoctor" gets the bundled icon; otherwise
	 * the avatar string is parsed as a URL and loaded. A malformed URL clears the image, so a
	 * reused row does not keep the earlier picture.
	 */
	private void loadAvatar(int position, ChatMessage message, ImageView imageView) {
		
		if (message.getXtomavatar() == null
				&& message.getFromjid().contains("24hdoctor")) {
			imageView.setImageResource(R.drawable.tubiao);// 小图标
		} else {
			try {
				URL url = new URL(message.getXtomavatar());
				BaseImageTask task = new BaseImageTask(imageView, url, mActivity, mListView);
				// An XtomListView queues the task by position with slot 0 for the avatar; any
				// other ListView loads it at once through the activity's image worker.
				if (mListView instanceof XtomListView) {
					((XtomListView) mListView).addTask(position, 0, task);
				} else {
					mActivity.imageWorker.loadImage(task);
				}

			} catch (MalformedURLException e) {
				imageView.setImageBitmap(null);
			}
		}

	}

	private void loadImage(int position, ChatMessage message, ImageView iv) {
		
		// The bounding box is two fifths of the window width, so a 1080 px wide window gives a 432
		// px square.
		int size = XtomWindowSize.getWidth(mActivity) * 2 / 5;
		String url = message.getStanza();
		try {
			// getSizeByDBYS returns a width and height pair for the URL within that box, applied
			// as the view's LinearLayout params; if it throws, the view keeps its current params
			// and the load still goes ahead.
			int[] sizes = XtomImageUtil.getSizeByDBYS(url, size, size);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					sizes[0], sizes[1]);
			iv.setLayoutParams(layoutparams);
		} catch (Exception e) {
		}
		BaseImageTask Task = new BaseImageTask(iv, url, mActivity, mListView,
				new XtomImageTask.Size(size, size));
		// Uses slot 1 where the avatar used slot 0.
		if (mListView instanceof XtomListView) {
			((XtomListView) mListView).addTask(position, 1, Task);
		} else {
			mActivity.imageWorker.loadImage(Task);
		}
	}

	/**
	 * Binds a voice row with the shared time, avatar and send-state steps, an unread dot for
	 * others' clips, and a new VoicePlayer built from the stanza URL and tied to the row's
	 * SoundProgressBar.
	 */
	private void setDataAudio(int position, AudioHolder holder,ChatMessage message, int type) {
		
		// 时间显示方法
		if (message.isTimeVisiable()) {
			String regdate = message.getRegdatedatetime();
			String time = BaseUtil.transTimeChat(regdate);
			holder.time.setText(time);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		
		holder.avator.setTag(message);
		holder.avator.setTag(R.id.TAG, type);
		holder.avator.setOnClickListener(this);
		loadAvatar(position, message, holder.avator);

		if (type == VIEWTYPE_AUDIO_MY) {
			String issend = message.getIssend();
			if ("1".equals(issend)) {// 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.GONE);
			} else if ("2".equals(issend)) {// 发送中，显示发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.failed.setVisibility(View.GONE);
			} else {// 发送失败，显示发送失败，显示重发
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.VISIBLE);
				holder.failed.setTag(message);
				holder.failed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatMessage message = (ChatMessage) v.getTag();
						((ChatSiliaoActivity) mActivity)
								.sendAgainAudioOrImage(message); // 同时把message也传递过去
					}
				});
			}
		}
		if (type == VIEWTYPE_AUDIO) {
			holder.nickname.setText(message.getXtomnickname());
			if ("1".equals(message.getXtomclienttype())) {
				holder.doctorflag.setVisibility(View.GONE);
			} else {
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
			// islisten "0" shows the unread dot; INVISIBLE rather than GONE keeps its space, so
			// the row does not shift when it clears.
			if ("0".equals(message.getIslisten())) {
				holder.weidu.setVisibility(View.VISIBLE);
			} else {
				holder.weidu.setVisibility(View.INVISIBLE);
			}
		}
		
		// A new player is made on every bind and kept in the tappable area's tag, so a click
		// always finds the player for the message shown now.
		VoicePlayer p = new VoicePlayer(mContext, message.getStanza(), message,
				holder.soundProgressBar);
		// The duration is shown with two apostrophes appended.
		holder.text.setText(message.getDuration() + "''");
		holder.layout.setTag(p);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VoicePlayer p = (VoicePlayer) v.getTag();
				// Only one clip plays at a time: a different previously tapped player is released
				// before this one becomes current. Tapping the same row again stops it if playing,
				// else starts it.
				if (player != null && !player.equals(p)) {
					player.release();
				}
				player = p;
				if (p.isPlaying()) {
					p.stop();
				} else {
					p.start();
				}
				ChatMessage message = p.getMessage();
				// First play marks the message listened, saves it through ChatDBClient and
				// refreshes, which rebinds the row and hides the unread dot.
				if ("0".equals(message.getIslisten())) {
					message.setIslisten("1");
					mClient.update(message);
					notifyDataSetChanged();
				}
			}
		});
		
	}
	/**
	 * Fills a phone row with the same steps as setDataAudio: time, avatar, a VoicePlayer on the
	 * stanza URL and the duration text.
	 */
	private void setDataAudioPhone(int position, AudioHolder holder,ChatMessage message, int type) {
		
		// 时间显示方法
		if (message.isTimeVisiable()) {
			String regdate = message.getRegdatedatetime();
			String time = BaseUtil.transTimeChat(regdate);
			holder.time.setText(time);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		
		holder.avator.setTag(message);
		holder.avator.setTag(R.id.TAG, type);
		holder.avator.setOnClickListener(this);
		loadAvatar(position, message, holder.avator);

		if (type == VIEWTYPE_AUDIO_MY) {
			String issend = message.getIssend();
			if ("1".equals(issend)) {// 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.GONE);
			} else if ("2".equals(issend)) {// 发送中，显示发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.failed.setVisibility(View.GONE);
			} else {// 发送失败，显示发送失败，显示重发
				holder.progressBar.setVisibility(View.GONE);
				holder.failed.setVisibility(View.VISIBLE);
				holder.failed.setTag(message);
				holder.failed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatMessage message = (ChatMessage) v.getTag();
						((ChatSiliaoActivity) mActivity)
								.sendAgainAudioOrImage(message); // 同时把message也传递过去
					}
				});
			}
		}
		if (type == VIEWTYPE_AUDIO) {
			holder.nickname.setText(message.getXtomnickname());
			if ("1".equals(message.getXtomclienttype())) {
				holder.doctorflag.setVisibility(View.GONE);
			} else {
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
			if ("0".equals(message.getIslisten())) {
				holder.weidu.setVisibility(View.VISIBLE);
			} else {
				holder.weidu.setVisibility(View.INVISIBLE);
			}
		}
		VoicePlayer p = new VoicePlayer(mContext, message.getStanza(), message,
				holder.soundProgressBar);
		holder.text.setText(message.getDuration() + "''");
		holder.layout.setTag(p);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VoicePlayer p = (VoicePlayer) v.getTag();
				if (player != null && !player.equals(p)) {
					player.release();
				}
				player = p;
				if (p.isPlaying()) {
					p.stop();
				} else {
					p.start();
				}
				ChatMessage message = p.getMessage();
				if ("0".equals(message.getIslisten())) {
					message.setIslisten("1");
					mClient.update(message);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Lets the owning screen free the current clip's player; if nothing has been tapped yet it
	 * does nothing.
	 */
	public void releaseMedia() {
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Mirrors player events onto a row's SoundProgressBar: start animates it, and pause, stop,
	 * completion and error halt it. An error also shows a short toast, download callbacks do
	 * nothing, and a null bar is tolerated.
	 */
	private class VoicePlayListener implements XtomVoicePlayer.XtomVoicePlayListener {

		private SoundProgressBar spa;

		public VoicePlayListener(SoundProgressBar spa) {
			this.spa = spa;
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			if (spa != null) {
				spa.start();
			}
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {
		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}
		}

		@Override
		public void onError(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}
			XtomToastUtil.showShortToast(mContext, "播放失败,语音文件或已损坏");
		}

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader ld) {
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader ld) {
		}

		@Override
		public void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader ld) {
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader ld) {
		}
	}

	/**
	 * Player that keeps its message, so the click handler can set the listened flag, and attaches
	 * a VoicePlayListener for the given bar when created.
	 */
	private class VoicePlayer extends XtomVoicePlayer {

		private ChatMessage message;

		public VoicePlayer(Context context, String remoteurl,
				ChatMessage message, SoundProgressBar spa) {
			super(context, remoteurl);
			this.message = message;
			this.setXtomVoicePlayListener(new VoicePlayListener(spa));
		}

		public ChatMessage getMessage() {
			return message;
		}
	}

	private static class FirstHolder{
		TextView tv_first;
	}
	/**
	 * Views of a text row; nickname and doctorflag are filled only for the other party's rows.
	 */
	private static class TextHolder {

		TextView time;
		ImageView avator;
		TextView text;
		Button failed;
		ProgressBar progressBar;
		TextView nickname;
		TextView doctorflag;
	}

	/**
	 * Views of an image row; layout is the tappable area around the picture.
	 */
	private static class ImageHolder {

		TextView time;
		ImageView avator;
		ImageView imageView;
		Button failed;
		ProgressBar progressBar;
		LinearLayout layout;
		TextView nickname;
		TextView doctorflag;
	}

	/**
	 * Views of an audio or phone row; layout is the tappable voice area and weidu the unread dot.
	 */
	private static class AudioHolder {

		TextView time;
		ImageView avator;
		TextView text;
		Button failed;
		ProgressBar progressBar;
		SoundProgressBar soundProgressBar;
		LinearLayout layout;
		ImageView weidu;
		TextView nickname;
		TextView doctorflag;
	}

	/**
	 * Each layout uses the same ids for the shared parts (time, avatar, retry button, spinner), so
	 * one lookup routine serves both sides of a type; views a layout lacks come back null from
	 * findViewById.
	 */
	private void findViewText(TextHolder holder, View v) {
		holder.time = (TextView) v.findViewById(R.id.m_textview_0);
		holder.avator = (ImageView) v.findViewById(R.id.imageview);
		holder.text = (TextView) v.findViewById(R.id.textview);
		holder.failed = (Button) v.findViewById(R.id.m_button_0);
		holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		holder.nickname = (TextView) v.findViewById(R.id.m_textview_2);
		holder.doctorflag = (TextView) v.findViewById(R.id.m_textview_1);
	}

	private void findViewImage(ImageHolder holder, View v) {
		holder.time = (TextView) v.findViewById(R.id.m_textview_0);
		holder.avator = (ImageView) v.findViewById(R.id.imageview);
		holder.failed = (Button) v.findViewById(R.id.m_button_0);
		holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		holder.imageView = (ImageView) v.findViewById(R.id.m_imageview_0);
		holder.layout = (LinearLayout) v.findViewById(R.id.linearlayout); // 图片的大图
		holder.nickname = (TextView) v.findViewById(R.id.m_textview_2);
		holder.doctorflag = (TextView) v.findViewById(R.id.m_textview_1);
	}

	/**
	 * Also run on phone layouts, whose holder is then read by setDataAudioPhone.
	 */
	private void findViewAudio(AudioHolder holder, View v) {
		holder.time = (TextView) v.findViewById(R.id.m_textview_0);
		holder.avator = (ImageView) v.findViewById(R.id.imageview);
		holder.text = (TextView) v.findViewById(R.id.textview);
		holder.failed = (Button) v.findViewById(R.id.m_button_0);
		holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		holder.soundProgressBar = (SoundProgressBar) v
				.findViewById(R.id.sound);
		holder.layout = (LinearLayout) v.findViewById(R.id.linearlayout);// 语音‘’
		holder.weidu = (ImageView) v.findViewById(R.id.m_imageview_0);// 小红点
		holder.nickname = (TextView) v.findViewById(R.id.m_textview_2);
		holder.doctorflag = (TextView) v.findViewById(R.id.m_textview_1);
	}

	/**
	 * Avatar taps. For the other party's text, image or audio rows, a jid containing "24hdoctor"
	 * opens DoctorHomePage_24hActivity with client id "1", and any other sender goes to
	 * getClientInfo. Every other type, own messages and phone rows included, picks a page from
	 * getUser_2: client type "1" opens MMotherHomePageActivity, otherwise a message tojid of "1"
	 * opens DoctorHomePage_24hActivity and anything else MDoctorHomePageActivity, each with that
	 * user's id.
	 */
	@Override
	public void onClick(View v) {
		ChatMessage message = (ChatMessage) v.getTag();
		Integer i = (Integer) v.getTag(R.id.TAG);
		ChatSiliaoActivity activity = (ChatSiliaoActivity) mActivity;

		if (i == VIEWTYPE_TEXT || i == VIEWTYPE_IMAGE || i == VIEWTYPE_AUDIO) {
			if (message.getFromjid().contains("24hdoctor")) {
				Intent it = new Intent(mContext, DoctorHomePage_24hActivity.class);
				it.putExtra("client_id", "1");
				it.putExtra("keytype", "1");
				activity.startActivity(it);
			} else {
				activity.getClientInfo(message.getFromjid());
			}
			return;
		}
		User user = activity.getUser_2();
		Intent it;
		if ("1".equals(user.getClienttype())) {
			it = new Intent(activity, MMotherHomePageActivity.class);
		} else {
			if ("1".equals(message.getTojid())) {
				it = new Intent(mContext, DoctorHomePage_24hActivity.class);
			} else {
				it = new Intent(mContext, MDoctorHomePageActivity.class);
			}
		}
		it.putExtra("client_id", user.getId());
		it.putExtra("keytype", "1");
		activity.startActivity(it);
	}
}
