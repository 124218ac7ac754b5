/*
 * Loads an existing topic from the server by topic_id, shows its fields, and lets the user edit
 * the title and content, switch checkflag, add cropped pictures, save the topic or dissolve it.
 * Text edits come back through onActivityResult, keyed by the id of the button that started them.
 * Pictures go through album or camera, then a crop that writes a new file whose path is left in
 * temppath. Each new picture joins mImages, and its upload is queued in tasks rather than sent;
 * doTask sends the queue, with keyid set to topic_id, once a save reply arrives. The network
 * callbacks switch on task IDs to show progress dialogs, fill the views, set the result and finish
 * the screen.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.belrirel.adapter.TopicImageAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * Holds the topic's values as strings that the views and the save request both read. getExras
 * fills some from the intent, init fills the rest from the server reply, and onActivityResult
 * replaces them after edits.
 */
public class EditTopicActivity extends BaseActivity {

	/** 是否可以编辑此专题 */
	private boolean isCanEdit;

	private String topic_id;
	private String systypename;
	private String selftypename;
	private String id;
	private String title;// 标题
	private String content;// 专题简介
	private String circle; // 社区
	private String district_name;// 地区名称
	/**
	 * Display copy of district_name with every comma removed, so "a,b" is shown as "ab"; the save
	 * request still sends district_name unchanged.
	 */
	private String district;

	/**
	 * Pictures shown by the grid adapter. Saving requires at least one, and a new picture gets "1"
	 * as its third constructor value only when this list is empty.
	 */
	private ArrayList<MImage> mImages;

	private TextView mtitle;
	private Button left;
	private Button right;
	private TextView mTextView;// 上传图片提示
	private GridView mGridView;// 图片
	private ToggleButton mToggleButton; // 打开或者关闭专题

	private TextView mt_systypename;
	private Button mb_systypename;

	private TextView mt_topicnum;
	private Button mb_topicnum;

	private TextView mt_title;
	private Button mb_title;

	private TextView mt_content;
	private Button mb_content;

	private TextView mt_districtname;
	private Button mb_districtname;

	private TextView mt_circle;
	private Button mb_circle;

	private ImageView img_circle;// 不可点击。 不显示此指示照片。)

	private Button mButton;// 删除专题

	/**
	 * Sent as checkflag in the save request: "1" while the toggle is checked and "0" otherwise.
	 * init overwrites it with the server's value.
	 */
	private String checkflag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creattopic);
		super.onCreate(savedInstanceState);

		// The request carries topic_id, which getExras reads from the intent; if that extra is
		// absent, a null value goes into the parameters.
		getEdit();

	}

	private void getEdit() {
		// The content stays hidden until callBackForServerSuccess has filled the views through
		// init and calls showContentView.
		hideContentView();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);

		RequestInformation information = RequestInformation.GET_EDIT_TOPIC;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// The reply is wrapped as MResult<TopicInfo>, and callBackForServerSuccess reads
				// the first object from it.
				return new MResult<TopicInfo>(jsonObject) {

					@Override
					public TopicInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new TopicInfo(jsonObject);
					}
				};
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The temp directory holds the camera file and every cropped picture, so those files are
		// removed together with the screen.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		// Returning true reports the back key as handled after the screen closes.
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		mTextView = (TextView) findViewById(R.id.textview);
		mGridView = (GridView) findViewById(R.id.gridview);

		mToggleButton = (ToggleButton) findViewById(R.id.togglebutton);
		mt_topicnum = (TextView) findViewById(R.id.m_textview_5);
		mb_topicnum = (Button) findViewById(R.id.m_button_5);
		mt_systypename = (TextView) findViewById(R.id.m_textview_0);
		mb_systypename = (Button) findViewById(R.id.m_button_0);
		mt_title = (TextView) findViewById(R.id.m_textview_1);
		mb_title = (Button) findViewById(R.id.m_button_1);
		mt_content = (TextView) findViewById(R.id.m_textview_2);
		mb_content = (Button) findViewById(R.id.m_button_2);
		mt_districtname = (TextView) findViewById(R.id.m_textview_3);
		mb_districtname = (Button) findViewById(R.id.m_button_3);
		mt_circle = (TextView) findViewById(R.id.m_textview_4);
		mb_circle = (Button) findViewById(R.id.m_button_4);
		img_circle = (ImageView) findViewById(R.id.e_imageview);
		mButton = (Button) findViewById(R.id.button);

	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id");
		systypename = mIntent.getStringExtra("systypename");
		selftypename = mIntent.getStringExtra("selftypename");
		String checktype = mIntent.getStringExtra("checktype");
		// Only checktype "2" locks the topic; a missing checktype (null) leaves it editable.
		isCanEdit = !"2".equals(checktype); // 只有2才不能编辑

		mImages = new ArrayList<MImage>();
		// Copies the elements into a new list, so pictures added here do not grow
		// TopicInfoActivity's static list.
		mImages.addAll(TopicInfoActivity.mImages);

	}

	@Override
	protected void setListener() {
		mtitle.setText(R.string.topicinfo);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		right.setText(R.string.save);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order and only the first failure is shown; for example, with no
				// pictures and an empty title, only the picture message appears.
				if (mImages.size() <= 0) {
					XtomToastUtil.showShortToast(mContext, "请上传至少一张图片");
				} else if (isNull(title)) {
					XtomToastUtil.showShortToast(mContext, "专题名称不能为空");
				} else if (isNull(content)) {
					XtomToastUtil.showShortToast(mContext, "专题简介不能为空");
				} else if (isNull(district_name)) {
					XtomToastUtil.showShortToast(mContext, "专题地区不能为空");
				} else if (isNull(circle)) {
					XtomToastUtil.showShortToast(mContext, "专题社区不能为空");
				}

				else {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getUser_2().getToken());
					params.put("title", title);
					params.put("content", content);
					params.put("district_name", district_name);
					params.put("checkflag", checkflag);
					params.put("circle", circle);
					// The save request carries no picture data; queued uploads go out later
					// through doTask when the save reply arrives.
					params.put("topic_id", topic_id);

					RequestInformation information = RequestInformation.SAVE_EDIT_TOPIC;

					getDataFromServer(new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
				}

			}
		});

		// 实现选中与不选中的监听事件
		mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The toggle state becomes "1" or "0" here; this also runs when init calls
				// setChecked and the state actually changes.
				checkflag = isChecked ? "1" : "0";

			}
		});

		// 设置点击事件的设置

		setListener(mb_title);
		// Only the title and content buttons get a click listener here; the district and circle
		// buttons are made unclickable below.
		setListener(mb_content);

		// 地区，社区 -->删除不可点击
		mb_districtname.setClickable(false);
		mb_circle.setClickable(false);

		img_circle.setVisibility(View.INVISIBLE);
		mTextView.setText(R.string.m_pic_2);

		// The adapter shares mImages itself, so adding to the list and calling
		// notifyDataSetChanged is enough to show a new picture.
		mAdapter = new TopicImageAdapter(mContext, mImages, mGridView, true);
		mGridView.setAdapter(mAdapter);

		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);
				builder.setView(view);
				TextView txt_msg = (TextView) view
						.findViewById(R.id.e_textview);
				txt_msg.setText("确定要解散当前专题吗?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dissolving starts only after the user confirms; cancel just
								// closes the dialog.
								deletetopic();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				builder.create().show();

			}
		});
	}

	// 删除专题
	private void deletetopic() {

		// Sends keytype "1" with the topic as keyid and the current user's id as parentid. The
		// reply is handled under REMOVE_DATA in callBackForGetDataSuccess.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", topic_id);
		params.put("parentid", getUser_2().getId());

		RequestInformation information = RequestInformation.REMOVE_DATA;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});

	}

	// 设置提示文本的显示
	private void setExras(TextView view, String text) {
		// When isNull(text) holds, the view keeps its earlier text and gravity, so an empty value
		// never blanks a field.
		if (!isNull(text)) {
			view.setGravity(Gravity.RIGHT);
			view.setText(text);
		}
	}

	// 设置Button的监听事件
	private void setListener(Button bt) {
		bt.setOnClickListener(new View.OnClickListener() {
			Intent it1, it2, it3, it4;

			@Override
			public void onClick(View v) {

				// The request code equals the clicked button's view id, which lets
				// onActivityResult match the reply by the same id.
				switch (v.getId()) {
				case R.id.m_button_1:
					it1 = new Intent(mContext, TopicInputActivity.class);
					it1.putExtra("name", "专题名称");
					it1.putExtra("requestCode", R.id.m_button_1);
					startActivityForResult(it1, R.id.m_button_1);
					break;
				case R.id.m_button_2:
					it2 = new Intent(mContext, TopicInputActivity.class);
					it2.putExtra("name", "专题简介");
					it2.putExtra("requestCode", R.id.m_button_2);
					startActivityForResult(it2, R.id.m_button_2);
					break;
				case R.id.m_button_3:
					it3 = new Intent(mContext, SelectTopicByDistrictActivity.class);
					it3.putExtra("flag", "3");
					startActivityForResult(it3, R.id.m_button_3);
					break;
				case R.id.m_button_4:
					it4 = new Intent(mContext, CircleActivity.class);
					it4.putExtra("name", "社区");
					it4.putExtra("requestCode", R.id.m_button_4);
					startActivityForResult(it4, R.id.m_button_4);
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		log_i("resultCode=" + resultCode + ",result_ok=" + RESULT_OK);

		// A result that is not OK is only logged; in that branch the superclass onActivityResult
		// is not called.
		if (resultCode != RESULT_OK) {
			log_i("RESULTCode IS NOT OK");
		} else {
			switch (requestCode) {
			case R.id.m_button_0:
				// A type of "1" stores the returned name as the system type and sets the own type
				// to "其他"; type "2" does the opposite. init later uses "其他" to decide which name
				// to show.
				String type = data.getStringExtra("type");
				log_e(type);

				if ("1".equals(type)) {
					systypename = data.getStringExtra("name");
					selftypename = "其他";
					setExras(mt_systypename, systypename);

				}
				if ("2".equals(type)) {
					systypename = "其他";
					selftypename = data.getStringExtra("name");
					setExras(mt_systypename, selftypename);
				}
				break;

			case R.id.m_button_1:
				title = data.getStringExtra("backdata");
				setExras(mt_title, title);

				break;
			case R.id.m_button_2:
				content = data.getStringExtra("backdata");
				setExras(mt_content, content);
				break;
			case R.id.m_button_3:
				district_name = data.getStringExtra("name");
				setExras(mt_districtname, district_name);
				break;
			case R.id.m_button_4:
				circle = data.getStringExtra("backdata");
				setExras(mt_circle, circle);
				break;

			case R.id.M_ALBUM_M:
				log_i("R.id.M_ALBUM_M=" + R.id.M_ALBUM_M);
				// The picked gallery image is cropped next, and that crop's reply comes back under
				// M_EIDTPIC_M.
				album(R.id.M_EIDTPIC_M, data);
				break;

			case R.id.M_CAMERA_M:
				// After the camera, the file at the fixed camera path is cropped, and that crop
				// also replies under M_EIDTPIC_M.
				camera(R.id.M_EIDTPIC_M);
				break;

			case R.id.M_EIDTPIC_M:

				MImage mImage = null;
				// temppath was set by getTempFile when the crop started, so it names the cropped
				// file.
				if (mImages.size() == 0) {
					mImage = new MImage(temppath, "3", "1");
					mImages.add(mImage);
				} else {
					mImage = new MImage(temppath, "3", "2");
					mImages.add(mImage);
				}

				mAdapter.notifyDataSetChanged();

				HashMap<String, String> pic = new HashMap<String, String>();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("keytype", mImage.getKeytype());
				pic.put("temp_file", mImage.getLocalpath());

				params.put("orderby", mImage.getOrderby());
				// 上传
				RequestInformation information = RequestInformation.UPLOAD_FILE;

				// The upload is only queued under this picture, not sent. doTask sends it after a
				// save reply, adding keyid so it is tied to the topic.
				addTask(mImage, "upload",
						new XtomNetTask(information.getTaskID(),
								information.getUrlPath(), params, pic) {

							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});

				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String imagepath;// 图片路径指示图片本地的绝对路径
	private String temppath;

	private void camera(int requestCode) {
		// Builds the path from the temp directory and AlertImageWay.imagenamebycamera, then sends
		// that file to the crop step.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;

		editImage(imagepath, requestCode);
	}

	private void album(int requestCode, Intent data) {
		if (data != null) {
			Uri selectedImageUri1 = data.getData();
			// MEDIA GALLERY
			String[] proj = { MediaStore.Images.Media.DATA };
			// Looks up the MediaStore DATA column of the picked URI to turn it into a file path.
			CursorLoader loader = new CursorLoader(mContext, selectedImageUri1,
					proj, null, null, null);
			Cursor cursor = loader.loadInBackground();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			imagepath = cursor.getString(column_index);
			// With no path in that column there is no file to crop, so nothing more happens.
			if (imagepath == null) {
				return;
			}

			// 对图片进行编辑（裁剪）
			editImage(imagepath, requestCode);
		}
	}

	private void editImage(String pathName, int requestCode) {

		File picture = new File(pathName);
		// Wraps the local path as a file URI so the crop activity can open it.
		Uri uri = Uri.fromFile(picture);
		// 跳转至剪裁界面进行剪裁
		startPhotoZoom(uri, requestCode);

	}

	/**
	 * 此方法为通知系统裁剪
	 * 
	 * @param uri
	 *            上图片的地址
	 * @param requestCode
	 *            请求码对应putActivity
	 */

	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// getTempUri creates a new empty file and sets temppath as a side effect; the crop writes
		// its output there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());// 将裁剪完的图片路径给tempfile;
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false); // no face detection
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a square crop scaled to 640 by 640.
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// The cropped image is not returned in the result intent; the caller reads it from
		// temppath.
		intent.putExtra("return-data", false);

		startActivityForResult(intent, requestCode); // 开始裁剪
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {

		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		// mkdir creates only the last level of the path, so any parent directories must already
		// exist.
		if (!dir.exists())
			dir.mkdir();
		// Every call makes a fresh file name, so each crop gets its own file and earlier pictures
		// keep theirs.
		temppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	// XTOM FRAME 部分回调；
	/**
	 * 回调方法，网络访问之前进行一些弹出框及其它操作.继承Base的需要父类执行
	 * 
	 * */
	@Override
	protected void callBeforeDataBack(int taskID) {
		// Shows a progress dialog for each task this screen sends; only CHECK_TOPIC and
		// REMOVE_DATA show a message.
		switch (taskID) {

		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.REMOVE_FILE:
			XtomProcessDialog.show(mContext, null);
			break;

		case TaskConstant.CHECK_TOPIC:
			XtomProcessDialog.show(mContext, "正在审核");
			break;

		case TaskConstant.GET_EDIT_TOPIC:
			XtomProcessDialog.show(mContext, null);
			break;

		case TaskConstant.SAVE_EDIT_TOPIC:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.REMOVE_DATA:
			XtomProcessDialog.show(mContext, "正在解散专题");
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Cancels the dialog opened in callBeforeDataBack for the same task IDs.
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.REMOVE_FILE:
			XtomProcessDialog.cancel();
			break;

		case TaskConstant.CHECK_TOPIC:
			XtomProcessDialog.cancel();
			break;

		case TaskConstant.GET_EDIT_TOPIC:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_EDIT_TOPIC:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.REMOVE_DATA:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		case TaskConstant.SAVE_EDIT_TOPIC:
			BaseResult base1 = (BaseResult) result;
			// Status values are compared with ServiceConstant codes; a status of 2 is ignored.
			switch (base1.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// 数据错误
				XtomToastUtil.showShortToast(mContext, base1.getMsg());

				break;

			case ServiceConstant.STATUS_SUCCESS:
				// 此处成功只需加flag

				mIntent.putExtra("flag", "1");
				// flag "1" tells the caller the topic was saved, as opposed to "0", which means it
				// was dissolved.
				setResult(RESULT_OK, mIntent);
				// With pictures queued, the last upload's reply finishes the screen, as onDestroy
				// deletes the files they send.
				if (isNoTask())
					finish();
				XtomToastUtil.showShortToast(mContext, base1.getMsg());
				break;
			case 2:
				break;
			default:
				break;
			}
			break;

		case TaskConstant.REMOVE_DATA: // 解散专题
			BaseResult base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Tells the author list to reload now that the topic is gone.
				TopicByAuthorActivity.isNeedFresh = true;
				mIntent.putExtra("flag", "0");
				setResult(RESULT_OK, mIntent);
				finish();
				XtomToastUtil.showShortToast(mContext, "专题解散成功");
				break;
			case ServiceConstant.STATUS_FAILED:
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		super.callBackForGetDataSuccess(taskID, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

		switch (taskID) {
		case TaskConstant.GET_EDIT_TOPIC:
			MResult<TopicInfo> mResult = (MResult<TopicInfo>) result;
			// Uses only the first object in the reply.
			TopicInfo infor = mResult.getObjects().get(0);
			init(infor);
			showContentView();
			break;

		case TaskConstant.UPLOAD_FILE:
		case TaskConstant.SAVE_EDIT_TOPIC:
			// Sends any queued uploads; the queue is cleared, so this call does nothing when no
			// uploads are pending.
			doTask();
			// While the uploads run, isNetTasksFinished is false; the last upload's reply comes
			// here too and finishes.
			if (isNetTasksFinished() && isNoTask()) {
				XtomToastUtil.showShortToast(mContext, R.string.m_creatsuccess);
				mIntent.putExtra("title", title);
				mIntent.putExtra("content", content);
				setResult(RESULT_OK, mIntent);
				finish();
			}
			break;

		default:
			break;

		}

	}

	private void init(TopicInfo info) {
		if ("其他".equals(systypename)) {
			setExras(mt_systypename, selftypename);
		} else {
			setExras(mt_systypename, systypename);
		}
		id = info.getId();
		setExras(mt_topicnum, id);
		title = info.getTitle();
		setExras(mt_title, title);
		content = info.getContent();
		setExras(mt_content, content);
		circle = info.getCircle();
		setExras(mt_circle, circle);

		district_name = info.getDistrict_name();
		// The comma test decides whether a display copy without commas is needed; only that branch
		// also right-aligns the text.
		if (district_name.contains(",")) {
			district = district_name.replace(",", "");

			mt_districtname.setText(district);
			mt_districtname.setGravity(Gravity.RIGHT);
		} else {
			mt_districtname.setText(district_name);

		}

		// 应该是网络获取数据之后在进行设置

		if (!isCanEdit) {
			// Reached only when checktype was "2"; the number, type, title, district and circle
			// buttons are both disabled and made unclickable.
			mb_topicnum.setClickable(false);
			mb_topicnum.setEnabled(false);
			mb_systypename.setClickable(false);
			mb_systypename.setEnabled(false);
			mb_title.setClickable(false);
			mb_title.setEnabled(false);
			mb_districtname.setClickable(false);
			mb_districtname.setEnabled(false);
			mb_circle.setClickable(false);
			mb_circle.setEnabled(false);

		}

		checkflag = info.getCheckflag();

		// Any value other than "0" checks the toggle. If that changes the toggle's state, the
		// listener then rewrites checkflag as "1" or "0".
		if ("0".equals(checkflag)) {
			mToggleButton.setChecked(false);
		} else {
			mToggleButton.setChecked(true);
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_EDIT_TOPIC:
			showGetDataFailedView();
			// Hiding the save button stops the user from saving a topic whose data never loaded.
			// The same happens for other failures and for no network.
			right.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}

	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_EDIT_TOPIC:
			showGetDataFailedView();
			right.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		super.callBackForGetDataFailed(type, taskID);
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_EDIT_TOPIC:
			showNoNetWorkView();
			right.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		super.noNetWork(taskID);
	}

	// myAdapter使用

	private TopicImageAdapter mAdapter;
	/**
	 * Pending network tasks per picture, keyed by the MImage object and then by task type
	 * ("delete", "setavator" or "upload").
	 */
	private HashMap<MImage, HashMap<String, XtomNetTask>> tasks;

	public void addTask(MImage key, String type, XtomNetTask netTask) {
		// The outer map is created on first use, so isNoTask and doTask both accept a null map.
		if (tasks == null) {
			tasks = new HashMap<MImage, HashMap<String, XtomNetTask>>();
		}

		if (tasks.get(key) == null) {
			tasks.put(key, new HashMap<String, XtomNetTask>());
		}

		HashMap<String, XtomNetTask> netTasks = tasks.get(key);
		// "delete" and "setavator" each replace everything queued for the picture, so the later of
		// the two wins.
		if ("delete".equals(type)) {
			netTasks.clear();
			netTasks.put(type, netTask);
		}
		if ("setavator".equals(type)) {
			netTasks.clear();
			netTasks.put(type, netTask);
		}
		// "upload" is added next to any other entry and replaces only an earlier upload.
		if ("upload".equals(type)) {
			netTasks.put(type, netTask);
		}
		// "clear" drops every task for the picture but keeps its empty entry.
		if ("clear".equals(type)) {
			netTasks.clear();
		}
	}

	private void doTask() {
		if (tasks != null) {
			for (Map.Entry<MImage, HashMap<String, XtomNetTask>> entry : tasks
					.entrySet()) {
				HashMap<String, XtomNetTask> map = entry.getValue();
				// A queued delete is sent instead of the picture's other tasks.
				if (map.get("delete") != null) {
					getDataFromServer(map.get("delete"));
				} else {
					if (map.get("setavator") != null) {
						getDataFromServer(map.get("setavator"));
					}
					if (map.get("upload") != null) {
						// Uploads go out only when topic_id is not empty, with keyid added to
						// their parameters at send time.
						if (!isNull(topic_id)) {
							map.get("upload").getParams()
									.put("keyid", topic_id);
							getDataFromServer(map.get("upload"));
						}
					}
				}
			}
			// Empties the whole queue after sending, so an upload skipped because topic_id was
			// empty is dropped as well.
			tasks.clear();
		}
	}

	private boolean isNoTask() {
		// True when nothing was ever queued or the queue has been cleared.
		return tasks == null || tasks.size() == 0;
	}
}
