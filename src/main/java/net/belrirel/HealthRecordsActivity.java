/*
 * Shows a mother's health records in a pull-to-refresh list and, when the viewer is that mother,
 * lets her start a new record from a cropped photo. Loading is a two-step chain: getInfo fetches
 * the mother's profile, and its success handler stores userInfo and then requests the record list,
 * so each adapter built there gets the profile. The list request pages with index_id and
 * index_value. Refresh resets them, and load-more sets them from the last record. The REFRESH or
 * LOADMORE description on the task tells the success handler whether to replace or append records.
 * The photo path runs album or camera, then a square crop into a temp file, then the add-record
 * page, whose OK result with flag "1" refreshes the list.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.HealthRecordAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.HealthRecordInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.MAddHealthRecordsAcitivty;
import net.belrirel.util.StreamingMediaPlayer;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class HealthRecordsActivity extends BaseActivity {

	private TextView title;
	private Button left;
	private ImageButton right;
	private ListView mListView;
	private RefreshLoadmoreLayout layout;

	/**
	 * Shared with every HealthRecordAdapter built below: a refresh clears and refills it, and
	 * load-more appends to it, so the list view reads the same instance.
	 */
	private ArrayList<HealthRecordInfo> records = new ArrayList<HealthRecordInfo>();
	private HealthRecordAdapter adapter;
	/**
	 * Filled from the first object of the GET_HOMEPAGE result and passed to each adapter; it stays
	 * null until that request succeeds.
	 */
	private User userInfo;

	/**
	 * 母亲id
	 */
	private String mother_id;

	/**
	 * 查看自己还是查看别人
	 */
	private boolean isSelf;

	/**
	 * 查看母亲记录接口需要的参数
	 */
	private String index_id = "0", index_type = "1", index_name = "regdate",
			index_value = "";

	/**
	 * Passed as the XtomNetTask description and read back through netTask.getDescription() in the
	 * success handler, which uses it to choose between replacing and appending records.
	 */
	private static final String REFRESH = "refresh", LOADMORE = "loadmore";

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthrecords);
		super.onCreate(savedInstanceState);
		Tag = HealthRecordsActivity.class.getSimpleName();

		// Only the profile is requested here; the record list is requested from the GET_HOMEPAGE
		// success branch.
		getInfo();
	}

	/**
	 * 获取母亲信息
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", mother_id);
		// keytype "1" with keyid set to mother_id asks for that mother's profile.
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject oResultData)
					throws DataParseException {
				return new MResult<User>(oResultData) {
					@Override
					public User parse(JSONObject oResultData)
							throws DataParseException {
						return new User(oResultData);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops any audio the adapter is playing so it does not outlive the screen; an
		// InterruptedException from stop is only printed.
		if (adapter != null) {
			StreamingMediaPlayer mp = adapter.getMedia();
			if (mp != null) {
				try {
					adapter.getMedia().stop();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		mother_id = mIntent.getStringExtra("mother_id");
		// True only when the logged-in user's id equals the mother_id extra; a missing extra gives
		// false because String.equals(null) is false.
		isSelf = getUser_2().getId().equals(mother_id);
	}

	@Override
	public void finish() {
		// Notifies the adapter before the activity closes; the back key and the left title button
		// both end here.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.finish();
	}

	@Override
	protected void setListener() {

		title.setText(R.string.healthrecords);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the mother herself gets the add button; for anyone else it is hidden but still
		// takes up its space.
		if (!isSelf) {
			right.setVisibility(View.INVISIBLE);
		} else {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Any playing record audio is stopped before the picture chooser opens.
					StreamingMediaPlayer mp = adapter == null ? null : adapter
							.getMedia();
					if (mp != null) {
						try {
							adapter.getMedia().stop();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setItems(R.array.e_addpicture,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Items follow R.array.e_addpicture: 0 opens the album and 1
									// the camera, each with a request code that onActivityResult
									// handles, while 2 just closes the dialog.
									switch (which) {

									case 0:

										AlertImageWay.album(mContext,
												R.id.M_ALBUM_M_1);
										log_i("AlertImageWay");

										break;
									case 1:
										AlertImageWay.camera(mContext,
												R.id.M_CAMERA_M_1);
										break;
									case 2:
										dialog.cancel();
										break;

									default:
										break;
									}
								}
							});
					builder.create().show();
				}
			});
		}
		// A pull refresh resets the paging cursor and goes through getInfo, so the profile is
		// fetched again before the records.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				index_id = "0";
				index_value = "";
				getInfo();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The last loaded record becomes the cursor: if it has id "37", the next request
				// sends index_id=37 and that record's regdate as index_value.
				index_id = records.get(records.size() - 1).getId();
				index_value = records.get(records.size() - 1).getRegdate();
				getMotherRecordList(LOADMORE);

			}
		});
	}

	/**
	 * Sends the current paging fields and tags the task with the description, REFRESH or LOADMORE,
	 * that the success handler later checks.
	 */
	private void getMotherRecordList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", mother_id);
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		params.put("index_name", index_name);
		params.put("index_value", index_value);
		RequestInformation information = RequestInformation.M_GET_RECORD_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject oResultData)
					throws DataParseException {
				log_w("record-->" + oResultData);
				return new MResult<HealthRecordInfo>(oResultData) {
					@Override
					public HealthRecordInfo parse(JSONObject oResultData)
							throws DataParseException {
						return new HealthRecordInfo(oResultData);
					}
				};
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, and super.onActivityResult is likewise
		// only called for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 0 is the add-record page started from getTempFile; flag "1" reloads the
			// list from the first page without refetching the profile.
			case 0:
				String flag = data.getStringExtra("flag");
				if ("1".equals(flag)) {
					index_id = "0";
					index_value = "";
					getMotherRecordList(REFRESH);
				}
				break;
			// The album and camera results both lead to the crop step, with M_EIDTPIC_M_1 as its
			// request code.
			case R.id.M_ALBUM_M_1:
				album(R.id.M_EIDTPIC_M_1, data);
				break;
			case R.id.M_CAMERA_M_1:
				camera(R.id.M_EIDTPIC_M_1);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private String imagepath;

	/**
	 * The image is read from the temp directory under the fixed name
	 * AlertImageWay.imagenamebycamera instead of from the result Intent.
	 */
	private void camera(int which) {
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, which);
	}

	private void album(int which, Intent data) {
		log_i("album");
		if (data != null) {
			// Turns the picked content Uri into a file path by querying the MediaStore DATA column
			// and reading its first row.
			Uri selectedImageUri1 = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(mContext,
					selectedImageUri1, proj, null, null, null);
			Cursor cursor = loader.loadInBackground();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			imagepath = cursor.getString(column_index);
			editImage(imagepath, which);
		}
	}

	private void editImage(String path, int which) {
		// A null path ends the flow silently, without a crop and without the add-record page.
		if (path == null) {
			return;
		}
		log_i("editImage");
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), which);
	}

	/**
	 * Builds a crop request for a 640 by 640 square JPEG that is written to a new temp file.
	 */
	private void startPhotoZoom(Uri uri, int which) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		// getTempUri runs while this intent is built, and it starts the add-record page; the crop
		// screen is therefore started after that page and sits on top of it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// With return-data false the cropped image goes to the EXTRA_OUTPUT file and not into the
		// result Intent.
		intent.putExtra("return-data", false);
		// The M_EIDTPIC_M_1 result falls into the default branch of onActivityResult.
		startActivityForResult(intent, which);
	}

	private String temppath;

	private Uri getTempUri() {
		log_i("getTempUri");
		return Uri.fromFile(getTempFile());
	}

	/**
	 * 创建裁剪输出文件，并打开添加记录页面
	 */
	private File getTempFile() {
		log_i("getTempFile");
		// Each call creates a new .jpg under the temp directory, named by
		// XtomBaseUtil.getFileName(), and stores its path in temppath.
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		// mkdir makes only the last directory level.
		if (!dir.exists()) {
			dir.mkdir();
		}

		temppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		log_i("temppath=" + temppath);

		File file = new File(temppath);
		// The empty file is created up front for the crop to write into; an IOException is
		// swallowed and the File is returned either way.
		try {
			file.createNewFile();
		} catch (IOException e) {
		}

		// Passes the temp path to the add-record page under request code 0, whose OK result is
		// handled in onActivityResult.
		Intent intent = new Intent(mContext,
				MAddHealthRecordsAcitivty.class);
		intent.putExtra("temppath", temppath);
		startActivityForResult(intent, 0);
		return file;
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		// Once the profile request is done, the spinner is swapped for the list layout.
		case TaskConstant.GET_HOMEPAGE:

			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {

		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			MResult<User> base = (MResult<User>) result;
			// Only the first returned user is kept; the record list is then requested as a
			// refresh.
			userInfo = base.getObjects().get(0);
			getMotherRecordList(REFRESH);
			break;
		case TaskConstant.M_GET_RECORD_LIST:
			MResult<HealthRecordInfo> rlast = (MResult<HealthRecordInfo>) result;
			ArrayList<HealthRecordInfo> infos = rlast.getObjects();

			// A refresh replaces the whole list with the returned page.
			if (REFRESH.equals(netTask.getDescription())) {
				log_i("netTask.getDescription()=" + netTask.getDescription());

				layout.refreshSuccess();
				records.clear();
				records.addAll(infos);
				// Load-more stays on only if a full page came back: with a system page size of 20,
				// a refresh of 20 records enables it, and one of 12 disables it.
				if (records.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// A null object list means there are no more records, so load-more is turned off
				// and an "end of list" toast is shown.
				if (rlast.getObjects() != null) {
					records.addAll(rlast.getObjects());
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The first successful load builds the adapter with the "no records yet" empty text.
			if (adapter == null) {
				adapter = new HealthRecordAdapter(mContext, records, userInfo);
				adapter.setEmptyString("抱歉 " + "\n" + "目前没有记录");
				mListView.setAdapter(adapter);
			} else {

				// The adapter is rebuilt on every success so it picks up the current userInfo. Any
				// media player held by the old adapter is stopped first.
				StreamingMediaPlayer oldMp = adapter.getMedia();
				if (oldMp != null) {
					try {
						oldMp.stop();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				adapter = null;
				adapter = new HealthRecordAdapter(mContext, records, userInfo);
				adapter.setEmptyString("抱歉 " + "\n" + "目前没有记录");
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Builds an adapter with a "failed to load" empty text only if none exists yet; an existing
	 * list is left as it was.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new HealthRecordAdapter(mContext, records, userInfo);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Failures of task 11 and of the profile request (task 64) share one handler.
		switch (netTask.getId()) {
		// Either failure leaves the refresh indicator in its failed state and falls back to
		// failed().
		case TaskConstant.GET_INFOR:
		case TaskConstant.GET_HOMEPAGE:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.M_GET_RECORD_LIST:
			layout.refreshFailed();
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {

		// Handled the same way as callBackForGetDataFailed, task by task.
		switch (task.getId()) {
		case TaskConstant.GET_INFOR:
		case TaskConstant.GET_HOMEPAGE:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.M_GET_RECORD_LIST:
			layout.refreshFailed();
			failed();
			break;

		default:
			break;
		}
	}

}
