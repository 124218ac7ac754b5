/*
 * Builds the rows of a stored chat history list, grouping consecutive records with the same pack
 * id into one row whose text is the join of their bodies. The constructor fills map and arrs, and
 * every later call reads them by row position. getItemViewType picks one of six layouts from the
 * first record of a row: it checks whether the sender equals the current user's mobile and reads
 * the pack type. It returns 6 for the single placeholder row shown when there are no records.
 * getView inflates a layout only when no recycled view is given, keeps a holder under the R.id.TAG
 * key and lets setData fill it. Image and audio rows pass the joined body to
 * ChatFunction.SaveFileFromStr with a cache path built from the pack id, then display or play that
 * file.
 */
package net.belrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.ChatSiliaoRecordActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.chat.ChatFunction;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatRecordInfo;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.view.SoundProgressBar;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * @description 医生端 聊天记录
 */
public class ChatRecordAdapter extends BaseAdapter{
	/**
	 * The last path built by setDataImage or setDataAudio; each bind overwrites it, so the click
	 * handlers read their path from view tags instead of this field.
	 */
	private String filePath;
	/**
	 * Values 0 to 5 are the layouts chosen in getItemViewType; the value 6, used for the empty
	 * placeholder, has no constant.
	 */
	private static final int VIEWTYPE_TEXT_MY=0,VIEWTYPE_TEXT=1,VIEWTYPE_IMAGE_MY=2,VIEWTYPE_IMAGE=3,VIEWTYPE_AUDIO_MY=4,VIEWTYPE_AUDIO=5;
	
	private ListView mListView;
	/**
	 * arrs[i] is the joined body of row i, using the same indices as the keys of map.
	 */
	private String[] arrs;
	private HashMap<String, ArrayList<ChatRecordInfo>> map; // 处理了重数据的Map
	/**
	 * After construction this is only checked for null or empty; rows are read from map.
	 */
	private ArrayList<ChatRecordInfo> records;
	/**
	 * Shown on every row from the other side, whichever record of the row sent it.
	 */
	private String nickname;
	
	/**
	 * mContext must be a ChatSiliaoRecordActivity, because the setDataX methods cast it to reach
	 * imageWorker. records must be non-null, because dealRecord calls size() on it directly.
	 */
	public ChatRecordAdapter(Context mContext, ArrayList<ChatRecordInfo> records, ListView mListView, String nicknameString) {
		super(mContext);
		this.records = records;
		this.mListView = mListView;
		this.nickname = nicknameString;
		isTimeVisiable();
		log_w("recordlist--->records"+records);
		// This must run before the list asks for rows, since getCount, getItemViewType and getView
		// all read map and arrs.
		dealRecord(records);
	}
	
	/**
	 * Groups consecutive records that share a pack id into one list per row, keyed "0", "1", … in
	 * display order. arrs[i] then holds the joined bodies of row i, e.g. bodies "ab" and "cd" give
	 * "abcd".
	 */
	private void dealRecord(ArrayList<ChatRecordInfo> records){
		// Keys are decimal strings, so rows are looked up with String.valueOf(position).
		map = new HashMap<String, ArrayList<ChatRecordInfo>>();
		int count = 0;
		ArrayList<ChatRecordInfo> infors = new ArrayList<ChatRecordInfo>();
		for (int i = 0; i < records.size(); i++) {
			ChatRecordInfo chat = records.get(i);
			infors.add(chat);
			// A row ends with the last record or where the next record starts another pack.
			if(i == records.size()-1 || !chat.getXtompackid().equals(records.get(i+1).getXtompackid())){
				// Example: pack ids A, A, B give "0" = [r0, r1] and "1" = [r2], so count ends
				// equal to map.size().
				map.put(String.valueOf(count), infors);
				count++;
				infors = new ArrayList<ChatRecordInfo>();
			}
		}
		// Keys run from "0" without gaps, so looping 0 to size-1 reaches every row.
		arrs = new String[map.size()];
		for (int i = 0; i < map.size(); i++) {
			ArrayList<ChatRecordInfo> list = map.get(String.valueOf(i));
			StringBuilder builder = new StringBuilder();
			for (int j = 0; j < list.size(); j++) {
				ChatRecordInfo chat = list.get(j);
				String content = chat.getBody();
				builder.append(content);
				// Each list holds at least one record, so every arrs slot gets the full join.
				if(j==list.size()-1){
					arrs[i] = builder.toString();
				}
			}
		}
	}
	
	/**是否显示时间:间隔5分钟显示时间*/
	private void isTimeVisiable(){
		// Walks the records in order and moves lastDate forward only when a record is more than
		// five minutes after it.
		if (null == records || records.size() == 0) {
			return;
		}
		String lastDate = null;
		for (ChatRecordInfo message : records) {
			if (lastDate == null) {
				lastDate = message.getRegdate();
				continue;
			}
			// 5*60*1000 = 300000 ms. A record four minutes after lastDate leaves it unchanged, and
			// one six minutes after it becomes the new lastDate.
			if (doCha(message.getRegdate(), lastDate) > 5*60*1000) {
				lastDate = message.getRegdate();
			}
		}
	}
	/**计算两个String 时间差<ms>*/
	@SuppressLint("SimpleDateFormat")
	private long doCha(String ofTime, String beforTime) {
		// Both strings must match this pattern. For example, 10:05:00 minus 10:00:00 on the same
		// day gives 300000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(ofTime);
			d2 = sdf.parse(beforTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The result is positive when ofTime is later than beforTime.
		return d1.getTime() - d2.getTime();
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, for the placeholder. Otherwise there is one
		// row per pack group, not per record.
		int size = records == null || records.size() == 0  ?  1
				: map.size();
		log_w("recordlist--->size"+size);
			return size;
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
		int viewType = 0;
		
		if (null != records && 0!=records.size() ) {
			// Only the first record of a group decides the layout.
			ChatRecordInfo message = map.get(String.valueOf(position)).get(0);
			//本人的消息时在右边，其他人的消息在左边
			String from = message.getFromjid();
			String packtype = message.getXtompacktype();
			// The sender is compared with the mobile of the logged-in user held by SysCache.
			if (from.equals(SysCache.getUser().getMobile())) {
				// Any pack type other than text or image gets an audio layout.
				viewType = "text".equals(packtype) ? VIEWTYPE_TEXT_MY :
					("image".equals(packtype) ? VIEWTYPE_IMAGE_MY : VIEWTYPE_AUDIO_MY);
			} else {
				viewType = "text".equals(packtype) ? VIEWTYPE_TEXT : 
					("image".equals(packtype) ? VIEWTYPE_IMAGE : VIEWTYPE_AUDIO); 
			}
		} else {
			// 6 marks the empty placeholder handled in getView.
			viewType = 6;
		}
		
		return viewType;
	}
	@Override
	public int getViewTypeCount() {
		return 8;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		log_w("recordlist--->type"+type);

		View view = null;
		if (type == 6) {//表示聊天记录为空
			view = getEmptyView(parent);
		} else {
			// A recycled view is reused as is, and the list hands back only views of the same
			// type, so its holder matches the type.
			if (convertView == null) {
				convertView = get(type);
			}
			ArrayList<ChatRecordInfo> message = map.get(String.valueOf(position));
			setData(type, convertView, message,position);
			// The row's record list takes the plain tag; holders sit under the separate R.id.TAG
			// key, so this does not overwrite them.
			convertView.setTag(message);
			view = convertView;
		}
		return view;
	}
	
	//填充条目，将条目存到tag中
	private View get(int type) {
		// Each type inflates its own layout with a null parent and stores a holder of the matching
		// class under R.id.TAG.
		View view = null;
		// getView never passes 6, so every value that reaches here has a case.
		switch (type) {
		case VIEWTYPE_TEXT_MY: {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_text_my, null);
			TextHolder holder = new TextHolder();
			findViewText(holder,view);
			view.setTag(R.id.TAG, holder);
		}
			break;
		case VIEWTYPE_TEXT: {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_text, null);
			TextHolder holder = new TextHolder();
			findViewText(holder,view);
			view.setTag(R.id.TAG, holder);
		}
			break;
		case VIEWTYPE_IMAGE_MY: {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_image_my, null);
			ImageHolder iamgeHolder = new ImageHolder();
			findViewImage(iamgeHolder,view);
			view.setTag(R.id.TAG, iamgeHolder);
		}
			break;
		case VIEWTYPE_IMAGE: {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_image, null);
			ImageHolder iamgeHolder = new ImageHolder();
			findViewImage(iamgeHolder,view);
			view.setTag(R.id.TAG, iamgeHolder);
		}
			break;
		case VIEWTYPE_AUDIO_MY: {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_audio_my, null);
			AudioHolder audioHolder = new AudioHolder();
			findViewAudio(audioHolder,view);
			view.setTag(R.id.TAG, audioHolder);
		}
			break;
		case VIEWTYPE_AUDIO: {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_audio, null);
			AudioHolder audioHolder = new AudioHolder();
			findViewAudio(audioHolder,view);
			view.setTag(R.id.TAG, audioHolder);
		}
			break;
		}
		return view;
	}
	
	/**
	 * The holder cast works only because get built this view for the same type.
	 */
	private void setData(int type, View view, ArrayList<ChatRecordInfo> message,int position) {
		switch (type) {
		case VIEWTYPE_TEXT_MY:{
			TextHolder holder = (TextHolder)view.getTag(R.id.TAG);
			setDataText(holder,message,type,position);
		}
			break;
		case VIEWTYPE_TEXT:{
			TextHolder holder = (TextHolder)view.getTag(R.id.TAG);
			setDataText(holder,message,type,position);
		}
			break;
		case VIEWTYPE_IMAGE_MY:{
			ImageHolder imageHolder = (ImageHolder)view.getTag(R.id.TAG);
			setDataImage(imageHolder,message,type,position);
		}
			break;
		case VIEWTYPE_IMAGE:{
			ImageHolder imageHolder = (ImageHolder)view.getTag(R.id.TAG);
			setDataImage(imageHolder,message,type,position);
		}
			break;
		case VIEWTYPE_AUDIO_MY:{	
			AudioHolder audioHolder = (AudioHolder)view.getTag(R.id.TAG);
			setDataAudio(audioHolder,message,type,position);
		}
			break;
		case VIEWTYPE_AUDIO:{
			AudioHolder audioHolder = (AudioHolder)view.getTag(R.id.TAG);
			setDataAudio(audioHolder,message,type,position);
		}
			break;
		}
	}
	/**
	 * Time comes from the first record, text from arrs[position], and the avatar loads through the
	 * host activity's imageWorker.
	 */
	private void setDataText(TextHolder holder, ArrayList<ChatRecordInfo> message, int type,int position){
		//显示时间
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(message.get(0).getRegdate());
		holder.text.setText(arrs[position]);
		log_i("message="+message.get(0).getFromjid());
		String avatar = message.get(0).getXtomavatar();
		log_i("avatar="+message.get(0).getXtomavatar());
		// The plain tag holds the first record for the click handler. The type goes under R.id.TAG
		// on the avatar view, which is separate from the row view's holder tag.
		holder.avator.setTag(message.get(0));
		holder.avator.setTag(R.id.TAG, type);
		// When the avatar is not a valid URL, loading is skipped and the image view is left as it
		// was.
		try {
			URL url = new URL(avatar);
			((ChatSiliaoRecordActivity)mContext).imageWorker.loadImage(
					new BaseImageTask(holder.avator, url, mContext, mListView));
		} catch (MalformedURLException e) {
		}
		// The record is read from the tag at click time, so a recycled avatar opens the page for
		// the row it last showed.
		holder.avator.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatRecordInfo mess = (ChatRecordInfo) v.getTag();
				Intent it;
				if ("1".equals(mess.getXtomclienttype())) {//母亲
					it = new Intent(mContext, MMotherHomePageActivity.class);
				}else{//医生
					it = new Intent(mContext, MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id",mess.getFromjid());
				it.putExtra("keytype","2");//医生不能编辑状态
				mContext.startActivity(it);
			}
		});
		// Own-message rows always hide the progress bar and the failure button.
		if (type == VIEWTYPE_TEXT_MY) {
			
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		}
		if (type == VIEWTYPE_TEXT) {
			holder.nickname.setText(nickname);
			// Client type "1" hides the doctor flag; any other value, including null, shows it.
			if("1".equals(message.get(0).getXtomclienttype())){
				holder.doctorflag.setVisibility(View.GONE);
			}else{
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Unlike the text row, the avatar's plain tag here is the whole record list, and the click
	 * handler casts it back as a list.
	 */
	private void setDataImage(ImageHolder holder,ArrayList<ChatRecordInfo> message,int type,int position){
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(message.get(0).getRegdate());
		String avatar = message.get(0).getXtomavatar();
		holder.avator.setTag(message);
		holder.avator.setTag(R.id.TAG, type);
		try {
			URL url = new URL(avatar);
			((ChatSiliaoRecordActivity)mContext).imageWorker.loadImage(
					new BaseImageTask(holder.avator, url, mContext, mListView));
		} catch (MalformedURLException e) {
		}
		holder.avator.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<ChatRecordInfo> mess = (ArrayList<ChatRecordInfo>) v.getTag();
				Intent it;
				if ("1".equals(mess.get(0).getXtomclienttype())) {//母亲
					it = new Intent(mContext, MMotherHomePageActivity.class);
				}else{//医生
					it = new Intent(mContext, MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id",mess.get(0).getFromjid());
				it.putExtra("keytype","2");//医生不能编辑状态
				mContext.startActivity(it);
			}
		});
		if (type == VIEWTYPE_IMAGE_MY) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		}
		if (type == VIEWTYPE_IMAGE) {
			holder.nickname.setText(nickname);
			if("1".equals(message.get(0).getXtomclienttype())){
				holder.doctorflag.setVisibility(View.GONE);
			}else{
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
		
		}
		// Half the screen width bounds the decoded bitmap in both dimensions; a screen 720 px wide
		// gives 360 by 360.
		int width = XtomWindowSize.getWidth(mContext)/2;
		
        String str = arrs[position];
        // Files go in a folder per user, named by the user's mobile, under the cache dir; the pack
        // id names the file.
        String chatDir = XtomFileUtil.getCacheDir(mContext) + "chat/" + SysCache.getUser().getMobile() + "/";
        filePath = chatDir + message.get(0).getXtompackid() + ".jpg";
        // isInsideFolder runs first, so the && skips the save when the pack id resolves outside
        // chatDir, for example through "..".
        boolean isOk = isInsideFolder(chatDir, filePath) && ChatFunction.SaveFileFromStr(str, filePath);
        if(isOk){
            Bitmap bm;
			try {
				bm = XtomImageUtil.getLocalPicture(filePath, width, width);
				holder.imageView.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
          
        }
        //点击放大图片  1.存SdCard卡 ；2传递过来时String放到集合中进行传递，跳转到ShowLargePicActivity
        holder.layout.setTag(R.id.avatar, filePath);
        // The handler takes the path from the R.id.avatar tag set just above, not from the
        // filePath field, which later binds overwrite.
        holder.layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String file = (String) v.getTag(R.id.avatar);
				ArrayList<String> value = new ArrayList<String>();
				value.add(file);
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				// Position 0 selects the only entry in the one-item list.
				it.putExtra("position",0 );
				it.putStringArrayListExtra("imagelist",value);
				mContext.startActivity(it);
			}
		});
	}
	/**
	 * Apart from the shared avatar and sender handling, this saves the row's joined body to a
	 * .jpg-named path like the image row does and wraps it in a Media to show its length and
	 * toggle playback.
	 */
	private void setDataAudio(AudioHolder holder, ArrayList<ChatRecordInfo> message, int type,int position){
		log_w("recordlist--->进入setData");
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(message.get(0).getRegdate());
		String avatar = message.get(0).getXtomavatar();
		holder.avator.setTag(message);
		holder.avator.setTag(R.id.TAG, type);
		try {
			URL url = new URL(avatar);
			((ChatSiliaoRecordActivity)mContext).imageWorker.loadImage(
					new BaseImageTask(holder.avator, url, mContext, mListView));
		} catch (MalformedURLException e) {
		}
		holder.avator.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<ChatRecordInfo> mess = (ArrayList<ChatRecordInfo>) v.getTag();
				Intent it;
				if ("1".equals(mess.get(0).getXtomclienttype())) {//母亲
					it = new Intent(mContext, MMotherHomePageActivity.class);
				}else{//医生
					it = new Intent(mContext, MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id",mess.get(0).getFromjid());
				it.putExtra("keytype","2");//医生不能编辑状态
				mContext.startActivity(it);
			}
		});
		if (type == VIEWTYPE_AUDIO_MY) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		}
		if (type == VIEWTYPE_AUDIO) {
			holder.nickname.setText(nickname);
			log_i("clienttype="+message.get(0).getXtomclienttype());
			if("1".equals(message.get(0).getXtomclienttype())){
				holder.doctorflag.setVisibility(View.GONE);
			}else{
				holder.doctorflag.setVisibility(View.VISIBLE);
			}
			// The unread marker is always hidden on audio rows from the other side.
			holder.weidu.setVisibility(View.INVISIBLE);
		
		}
		
        String str = arrs[position];
        String chatDir = XtomFileUtil.getCacheDir(mContext) + "chat/" + SysCache.getUser().getMobile() + "/";
        filePath = chatDir + message.get(0).getXtompackid() + ".jpg";
        boolean isOk = isInsideFolder(chatDir, filePath) && ChatFunction.SaveFileFromStr(str, filePath);
        if(isOk){
           
        	// Keeps the row's existing Media when it wraps the same file, so a playing file can
        	// still be stopped after a rebind; otherwise the length is read from the saved file.
        	Object old = holder.layout.getTag();
        	Media media = old instanceof Media && ((Media) old).path.equals(filePath)
        			? (Media) old : new Media(filePath, holder.soundProgressBar);
        	// The length is shown in whole seconds with a '' suffix; 4500 ms shows as 4''.
        	holder.text.setText(media.getDuration()+"''");
           holder.layout.setTag(media);
        } else {
           // A null tag makes the click handler return at once for rows whose file was not saved.
           holder.layout.setTag(null);
        }
        holder.layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Media media = (Media) v.getTag();
				if (media == null) {
					return;
				}
				if (media.isPlaying()) {
					media.stop();
				} else {
					try {
						media.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Refreshing rebinds the rows, and the same-path check above then keeps this Media
				// on the row.
				notifyDataSetChanged();
				
			}
		});
	}
	
	/**
	 * Both paths are made canonical, which removes "." and ".." parts, and then compared by prefix
	 * with a trailing separator, so a sibling such as chatX/ does not count as inside chat/. Any
	 * IOException counts as outside.
	 */
	private boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**查找控件*/
	private void findViewText(TextHolder holder, View view) {
		// The three finders use the same ids for shared views, so text, image and audio holders
		// fill these fields the same way.
		holder.time = (TextView) view.findViewById(R.id.m_textview_0);
		holder.avator = (ImageView) view.findViewById(R.id.imageview);
		holder.text = (TextView) view.findViewById(R.id.textview);
		holder.failed = (Button) view.findViewById(R.id.m_button_0);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_2);
		holder.doctorflag = (TextView) view.findViewById(R.id.m_textview_1);
	}
	
	private void findViewImage(ImageHolder holder,View view){
		holder.time = (TextView) view.findViewById(R.id.m_textview_0);
		holder.avator = (ImageView) view.findViewById(R.id.imageview);
		holder.failed = (Button) view.findViewById(R.id.m_button_0);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.imageView = (ImageView) view.findViewById(R.id.m_imageview_0);
		holder.layout = (LinearLayout) view.findViewById(R.id.linearlayout);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_2);
		holder.doctorflag = (TextView) view.findViewById(R.id.m_textview_1);
	}
	private void findViewAudio(AudioHolder holder,View view){
		holder.time = (TextView) view.findViewById(R.id.m_textview_0);
		holder.avator = (ImageView) view.findViewById(R.id.imageview);
		holder.text = (TextView) view.findViewById(R.id.textview);
		holder.failed = (Button) view.findViewById(R.id.m_button_0);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.soundProgressBar = (SoundProgressBar) view.findViewById(R.id.sound);
		holder.layout = (LinearLayout) view.findViewById(R.id.linearlayout);
		// In audio layouts m_imageview_0 is the unread marker, while in image layouts the same id
		// holds the picture.
		holder.weidu = (ImageView) view.findViewById(R.id.m_imageview_0);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_2);
		holder.doctorflag = (TextView) view.findViewById(R.id.m_textview_1);
	}
	/**
	 * layout carries the row's Media as its plain tag.
	 */
	private static class AudioHolder{
		TextView time,nickname,doctorflag;
		ImageView avator,weidu;
		TextView text;
		Button failed;
		ProgressBar progressBar;
		SoundProgressBar soundProgressBar;
		LinearLayout layout;
	}
	
	/**
	 * layout carries the image path under the R.id.avatar key.
	 */
	private static class ImageHolder{
		TextView time,nickname,doctorflag;
		ImageView avator;
		ImageView imageView;
		Button failed;
		ProgressBar progressBar;
		LinearLayout layout;
	}
	
	private static class TextHolder{
		TextView time,nickname,doctorflag;
		ImageView avator;
		TextView text;
		Button failed;
		ProgressBar progressBar;
	}
	/**
	 * Wraps one audio file. The player is released once the duration is read, on completion or on
	 * stop(), and built again on the next start(), so isPlaying() treats a null player as stopped.
	 */
	private class Media{
		private String path;
		private int duration;
		private MediaPlayer mPlayer;
		private SoundProgressBar bar;
		private OnCompletionListener listener;
		/**
		 * The constructor prepares a player only to read the duration and then releases it. On an
		 * IOException, duration stays 0 and the release below still runs.
		 */
		Media(String path, SoundProgressBar spa) {
			this.path = path;
			this.bar = spa;
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				duration = mPlayer.getDuration();
				// The listener is kept so that each player rebuilt in start() gets it too; on
				// completion it stops the bar and drops the player.
				listener = new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						bar.stop();
						mPlayer.release();
						mPlayer = null;
					}
				};
				mPlayer.setOnCompletionListener(listener);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
		
		int getDuration(){
			// Integer division truncates, so 1999 ms gives 1.
			return duration/1000;
		}
		
		void start() throws IOException {
			// A released player is rebuilt and prepared synchronously before playback starts.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				mPlayer.setOnCompletionListener(listener);
			}
			mPlayer.start();
			bar.start();
		}
		
		void stop() {
			bar.stop();
			// This is only reached from the click handler after isPlaying() returned true, so
			// mPlayer is non-null here.
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		
		boolean isPlaying() {
			return mPlayer == null ? false : mPlayer.isPlaying();
		}
	}
}
