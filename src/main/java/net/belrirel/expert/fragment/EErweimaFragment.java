/*
 * Shows the signed-in user's name, avatar and a QR code built from their id and client type, sizes
 * the card layouts to the screen, and shares a copy of the code hosted on the server. The share
 * button first asks the server for an existing image through getQrcode. If none comes back,
 * uploadQRCode sends the PNG that onResume wrote to the cache. Either success path stores
 * share_path and opens the share sheet. Once share_path is set, later taps share directly. The id
 * and qrCodeBitmap set in setimg are read later by the cache-writing task and the share text.
 */
package net.belrirel.expert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.CaptureActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.QRCodeInfor;
import net.belrirel.onekeyshare.OnekeyShare;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.zxing.encoding.EncodingHandler;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * @category 个人二维码页面
 */
public class EErweimaFragment extends EBaseFragment {

	private ImageView qrImgImageView, avatarImageView, bgImgImage0, bgImgImage1;
	private ImageButton rightButton;
	private TextView name;
	private Bitmap qrCodeBitmap;
	private Button scanBarCodeButton;
	private String id;
	/**
	 * URL of the server copy of the QR image; it stays empty until GET_QRCODE or UPLOAD_FILE
	 * succeeds, and once set it makes the share button skip both requests.
	 */
	private String share_path;
	private Activity activity;
	private FrameLayout e_layout1, e_layout2;
	/**
	 * Set only when the cache-writing task finishes, so later resumes skip rewriting the PNG.
	 */
	private boolean pic_saved = false;
	/**
	 * Cache path of the saved PNG, assigned in the background task and sent as temp_file by
	 * uploadQRCode.
	 */
	private String img_path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activity is captured here because setimg, showShare, the progress dialogs and the cache
		// task all read it.
		activity = getActivity();
		setContentView(R.layout.e_fragment_erweima);
		log_w("EErweimaFragment onCreate");
		super.onCreate(savedInstanceState);
	}

	/***
	 * 填充二维码页面
	 */
	@SuppressWarnings("deprecation")
	private void setimg() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// A 20dp margin is removed from the screen width, e_layout1 gets a 304:223 aspect height,
		// e_layout2 a side 213/223 of that height, and the three stacked images shrink by fixed
		// ratios; for a 1080 px screen at density 3: pad 60, width 1020, height 1020*223/304 =
		// 748, side 748*213/223 = 714, images 563, 524 and 491 px.
		int pad = (int) (20 * dm.density + 0.5);
		width -= pad;
		int height = width * 223 / 304;
		ViewGroup.LayoutParams params = e_layout1.getLayoutParams();
		params.height = height;
		e_layout1.setLayoutParams(params);

		width = height * 213 / 223;
		ViewGroup.LayoutParams params2 = e_layout2.getLayoutParams();
		params2.height = width;
		e_layout2.setLayoutParams(params2);

		int width0 = (int) (width * 0.789);
		int width1 = (int) (width * 0.734);
		int width2 = (int) (width * 0.688);

		ViewGroup.LayoutParams params3 = bgImgImage0.getLayoutParams();
		params3.width = width0;
		params3.height = width0;

		bgImgImage0.setLayoutParams(params3);

		params3 = bgImgImage1.getLayoutParams();
		params3.width = width1;
		params3.height = width1;
		bgImgImage1.setLayoutParams(params3);

		params3 = qrImgImageView.getLayoutParams();
		params3.width = width2;
		params3.height = width2;
		qrImgImageView.setLayoutParams(params3);

		// Name and avatar come from getUser; an avatar value that is not a valid URL falls back to
		// a placeholder background.
		name.setText(getUser().getNickname());
		try {
			URL url = new URL(getUser().getAvatar());
			imageWorker.loadImage(new BaseImageTask(avatarImageView, url,
					activity, "0"));
		} catch (MalformedURLException e1) {
			avatarImageView
					.setBackgroundResource(R.drawable.img_wu);
		}
		id = getUser().getId();
		String type = getUser().getClienttype();
		// The QR payload carries the user id and client type; id is kept in the field because the
		// cached file name and the share links reuse it.
		String qrtext = "http://www.share.example/?id=" + id + "&t=" + type;
		try {
			// 生成二维码
			qrCodeBitmap = EncodingHandler.createQRCode(qrtext, 150);
			qrImgImageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findView() {
		rightButton = (ImageButton) rootView
				.findViewById(R.id.button_title_right);
		qrImgImageView = (ImageView) rootView.findViewById(R.id.iv_qr_image);
		avatarImageView = (ImageView) rootView.findViewById(R.id.avatarimg);
		name = (TextView) rootView.findViewById(R.id.name);
		e_layout1 = (FrameLayout) rootView.findViewById(R.id.e_layout1);
		e_layout2 = (FrameLayout) rootView.findViewById(R.id.e_layout2);

		bgImgImage0 = (ImageView) rootView.findViewById(R.id.e_imageview0);
		bgImgImage1 = (ImageView) rootView.findViewById(R.id.e_imageview1);
		scanBarCodeButton = (Button) rootView
				.findViewById(R.id.btn_scan_barcode);
	}

	@Override
	protected void setListener() {
		setTitle("二维码");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no server image yet, the request chain runs first and its success callback
				// opens the share sheet; otherwise sharing starts at once.
				if (isNull(share_path)) {
					getQrcode();
				} else {
					showShare(true, null);
				}
			}
		});

		scanBarCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(activity,
						CaptureActivity.class);
				// Opens the scanner with request code 0.
				startActivityForResult(openCameraIntent, 0);
			}
		});

		// Fills the card once the listeners are attached; setimg needs the views bound in
		// findView.
		setimg();

	}

	/**
	 * Asks the server for the user's stored QR image; the reply is parsed as a list of QRCodeInfor
	 * and handled in callBackForServerSuccess.
	 */
	private void getQrcode() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getUser().getToken());
		RequestInformation requestInfo = RequestInformation.GET_QRCODE;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(),
				requestInfo.getUrlPath(), map) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<QRCodeInfor>(jsonObject) {
					@Override
					public QRCodeInfor parse(JSONObject jsonObject)
							throws DataParseException {
						return new QRCodeInfor(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Uploads the cached PNG at img_path as temp_file, keyed to the user id with keytype 10; the
	 * first image URL in the reply becomes share_path. Relies on onResume having written img_path.
	 */
	private void uploadQRCode() {
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, String> mapfile = new HashMap<String, String>();
		map.put("token", getUser().getToken());
		map.put("keytype", "10");

		mapfile.put("temp_file", img_path);
		map.put("orderby", "1");
		map.put("keyid", getUser().getId());
		map.put("advance", "1");
		RequestInformation requestInfo = RequestInformation.UPLOAD_FILE;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(),
				requestInfo.getUrlPath(), map, mapfile) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<QRCodeInfor>(jsonObject) {
					@Override
					public QRCodeInfor parse(JSONObject jsonObject)
							throws DataParseException {
						return new QRCodeInfor(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Builds the share sheet from the user's profile and share_path; silent and platform are
	 * passed through so a caller can share straight to one platform.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				activity.getString(R.string.app_name));
		if (getUser().getMobile().contains("#")) {
			String email = getUser().getMobile().replace("#", "@");
			oks.setAddress(email);
		} else
			oks.setAddress(getUser().getMobile());
		oks.setTitle(activity.getString(R.string.app_name));
		oks.setTitleUrl("http://www.share.example/?id=" + id + "&clienttype="
				+ getUser().getClienttype());
		oks.setText("我是"
				+ getUser().getNickname()
				+ "医生，我在“妈咪掌中宝”协助妈咪快乐孕育。快扫描下面的二维码，加入“妈咪掌中宝”，关注我吧。[www.share.example]来自于:"
				+ "http://www.share.example/?id=" + id + "&clienttype="
				+ getUser().getClienttype());
		oks.setImageUrl(share_path);
		oks.setUrl("http://www.share.example/?id=" + id + "&clienttype="
				+ getUser().getClienttype());
		oks.setComment(activity.getString(R.string.share));
		oks.setSite(activity.getString(R.string.app_name));
		oks.setSiteUrl("http://www.share.example/?id=" + id + "&clienttype="
				+ getUser().getClienttype());

		oks.setVenueName(activity.getString(R.string.app_name));
		oks.setVenueDescription(SysCache.getSysInfo().getMsg_invite());

		// Latitude and longitude use the user's stored values when non-empty, otherwise fixed
		// fallback coordinates.
		if (getUser().getLat() != null && !"".equals(getUser().getLat())) {
			oks.setLatitude(Float.valueOf(getUser().getLat()));
		} else
			oks.setLatitude(Float.valueOf(23.122620f));
		if (getUser().getLng() != null && !"".equals(getUser().getLng())) {
			oks.setLongitude(Float.valueOf(getUser().getLng()));
		} else
			oks.setLongitude(Float.valueOf(113.372340f));
		// 是否直接分享
		oks.setSilent(silent);
		// 指定分享平台，和silent一起使用可以直接分享到指定的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log_w("EErweimaFragment onResume --");
		// Writes the QR bitmap to <cache>/qrcode/<id>.png off the main thread so it can be
		// uploaded; an existing file is kept as is, and pic_saved stops repeat runs once the first
		// completes. Needs id and qrCodeBitmap from setimg.
		if (!pic_saved) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					String cachepath = XtomFileUtil
							.getCacheDir(EErweimaFragment.this.activity);

					File file = new File(cachepath + "qrcode/");
					if (!file.exists()) {
						file.mkdirs();
					}
					// img_path is assigned whether or not the file already exists, so uploadQRCode
					// has a path after this task runs.
					img_path = cachepath + "qrcode/" + id + ".png";
					File file_img = new File(img_path);
					if (!file_img.exists()) {
						try {
							file_img.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file_img);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// Without a stream nothing can be written, so the task ends;
							// onPostExecute still sets pic_saved.
							return null;
						}
						// PNG is lossless, so the quality argument of 100 has no effect here.
						qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								fOut);
						try {
							fOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					pic_saved = true;
				}
			}.execute();
		}
		log_w("EErweimaFragment onResume ++");
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Both requests show the same progress dialog, which callAfterDataBack cancels.
		switch (netTask.getId()) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.show(activity, null);
			break;
		case TaskConstant.GET_QRCODE:
			XtomProcessDialog.show(activity, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.GET_QRCODE:
			XtomProcessDialog.cancel();
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.UPLOAD_FILE:
			MResult<QRCodeInfor> images = (MResult<QRCodeInfor>) result;
			// On upload success the first returned image becomes share_path and the share sheet
			// opens; a failed status shows the server message.
			switch (images.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				QRCodeInfor inforImage = images.getObjects().get(0);
				share_path = inforImage.getImgurlbig();
				showShare(true, null);
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(activity, images.getMsg());
				break;
			}
			break;
		case TaskConstant.GET_QRCODE:
			MResult<QRCodeInfor> base = (MResult<QRCodeInfor>) result;
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// An empty list means the server holds no image yet, so the local PNG is uploaded,
				// and the upload's success callback then shares.
				if (base.getObjects() != null && base.getObjects().size() != 0) {
					QRCodeInfor infor = base.getObjects().get(0);
					share_path = infor.getImgurlbig();
					showShare(true, null);
				} else {
					uploadQRCode();
				}
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(activity, base.getMsg());
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		// Server failures for either request only show the server message; share_path stays unset,
		// so the next tap retries.
		switch (netTask.getId()) {
		case TaskConstant.UPLOAD_FILE:
			XtomToastUtil.showShortToast(activity, result.getMsg());

			break;
		case TaskConstant.GET_QRCODE:
			XtomToastUtil.showShortToast(activity, result.getMsg());

			break;

		}
	}

}
