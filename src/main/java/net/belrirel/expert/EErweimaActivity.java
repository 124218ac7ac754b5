/*
 * Shows the signed-in user's nickname, avatar and a QR code for a share link built from the user's
 * id and client type, and sizes the nested card layers from the screen width. On resume, a
 * background task saves the QR bitmap once as a PNG in the cache directory. The right title button
 * asks the server for a stored QR image; if the list comes back empty, it uploads the cached PNG
 * instead. Either success stores the image URL in share_path and opens a silent share. The save
 * reads id and qrCodeBitmap, which setimg fills, so it depends on setimg having run first.
 */
package net.belrirel.expert;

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

import net.belrirel.BaseActivity;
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

public class EErweimaActivity extends BaseActivity {
	private Button	              leftButton;
	private ImageButton	          rightButton;
	private TextView	          titleTextView;
	private Button	              scanBarCodeButton;
	private ImageView	          qrImgImageView;
	private ImageView	          avatarImageView;
	private TextView	          name;
	private FrameLayout	          e_layout1, e_layout2;
	private ImageView	          bgImgImage0, bgImgImage1;

	/**
	 * Set by setimg and left null if encoding fails; the onResume task compresses it to disk.
	 */
	private Bitmap	              qrCodeBitmap;
	/**
	 * Set only in onPostExecute, so the save is started again on every resume until one task
	 * finishes.
	 */
	private boolean	              pic_saved				= false;
	/**
	 * img_path is the local PNG that uploadQRCode sends; share_path is the server image URL, and
	 * once it is set the share button skips both requests.
	 */
	private String	              img_path, share_path, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_fragment_erweima);
		super.onCreate(savedInstanceState);
	}

	private void setimg() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// 按屏幕宽度等比例计算二维码区域各层的尺寸
		int w = metric.widthPixels;
		// 20dp converted to pixels and rounded to nearest, e.g. density 2 gives 40.5, then 40.
		int margin = (int) (20 * metric.density + 0.5);
		w -= margin;
		// The outer layer keeps a 304:223 width-to-height ratio, e.g. 1080 px wide gives 1040
		// after the margin, and h = 1040*223/304 = 762.
		int h = w * 223 / 304;
		ViewGroup.LayoutParams para = e_layout1.getLayoutParams();
		para.height = h;
		e_layout1.setLayoutParams(para);

		// The inner layer is 213/223 of the outer, e.g. 762*213/223 = 727.
		int h2 = h * 213 / 223;
		para = e_layout2.getLayoutParams();
		para.height = h2;
		e_layout2.setLayoutParams(para);

		// Three squares shrink inward as fractions of h2, with the QR image smallest; for h2 = 727
		// they are 573, 533 and 500 px.
		int iv_w = (int) (h2 * 0.789);
		int iv_w2 = (int) (h2 * 0.734);
		int qr_w = (int) (h2 * 0.688);

		para = bgImgImage0.getLayoutParams();
		para.height = iv_w;
		para.width = iv_w;
		bgImgImage0.setLayoutParams(para);

		para = bgImgImage1.getLayoutParams();
		para.height = iv_w2;
		para.width = iv_w2;
		bgImgImage1.setLayoutParams(para);

		para = qrImgImageView.getLayoutParams();
		para.height = qr_w;
		para.width = qr_w;
		qrImgImageView.setLayoutParams(para);

		name.setText(getUser_2().getNickname());
		try {
			// A malformed avatar URL falls back to the placeholder drawable; otherwise the image
			// loads through imageWorker.
			URL url = new URL(getUser_2().getAvatar());
			imageWorker.loadImage(new BaseImageTask(avatarImageView, url, this, "0"));
		} catch (MalformedURLException e) {
			avatarImageView.setBackgroundResource(R.drawable.img_wu);
		}

		id = getUser_2().getId();
		String type = getUser_2().getClienttype();
		String qrtext = "http://www.qrshare.example/?id=" + id + "&t=" + type;
		try {
			// The bitmap is encoded at 150 px and scaled to qr_w by the view's layout size; on
			// WriterException the view stays empty and qrCodeBitmap stays null.
			qrCodeBitmap = EncodingHandler.createQRCode(qrtext, 150);
			qrImgImageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected boolean onKeyBack() {
		this.finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		rightButton = (ImageButton) findViewById(R.id.button_title_right);
		titleTextView = (TextView) findViewById(R.id.text_title);
		leftButton = (Button) findViewById(R.id.button_title_left);

		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		avatarImageView = (ImageView) findViewById(R.id.avatarimg);
		name = (TextView) findViewById(R.id.name);

		e_layout1 = (FrameLayout) findViewById(R.id.e_layout1);
		e_layout2 = (FrameLayout) findViewById(R.id.e_layout2);
		bgImgImage0 = (ImageView) findViewById(R.id.e_imageview0);
		bgImgImage1 = (ImageView) findViewById(R.id.e_imageview1);

		scanBarCodeButton = (Button) findViewById(R.id.btn_scan_barcode);
	}

	@Override
	protected void setListener() {
		titleTextView.setText("二维码");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a server image URL is known, sharing reuses it without another request.
				if (isNull(share_path)) {
					getQrcode();
				} else
					showShare(true, null);
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		scanBarCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(EErweimaActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});

		// setimg needs the views bound in findView and fills id and qrCodeBitmap for the later
		// save.
		setimg();
	}

	/**
	 * 获取二维码
	 */
	private void getQrcode() {
		// The token is the only parameter; the reply is parsed into an MResult whose items are
		// QRCodeInfor, and callBackForServerSuccess reads it under GET_QRCODE.
		HashMap<String, String> params = new HashMap<String, String>();

		/* 请求参数 */
		params.put("token", getUser_2().getToken());

		RequestInformation information = RequestInformation.GET_QRCODE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<QRCodeInfor>(json) {
					@Override
					public QRCodeInfor parse(JSONObject json) throws DataParseException {
						return new QRCodeInfor(json);
					}
				};
			}
		});
	}

	/**
	 * 上传云端二维码
	 */
	private void uploadQRCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> paramsFile = new HashMap<String, String>();

		/* 请求参数 */
		params.put("token", getUser_2().getToken());
		params.put("keytype", "10");
		// temp_file goes in the file map, so the PNG at img_path is sent as a file part while the
		// other entries are plain fields.
		paramsFile.put("temp_file", img_path);
		params.put("orderby", "1");
		params.put("keyid", getUser_2().getId());
		params.put("advance", "1");

		RequestInformation information = RequestInformation.UPLOAD_FILE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, paramsFile) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<QRCodeInfor>(json) {
					@Override
					public QRCodeInfor parse(JSONObject json) throws DataParseException {
						return new QRCodeInfor(json);
					}
				};
			}
		});
	}

	/**
	 * 二维码分享
	 */
	private void showShare(boolean silent, String platform) {
		// Both callers pass silent true and a null platform, so setPlatform is never reached from
		// this class.
		final OnekeyShare oks = new OnekeyShare();
		/*
		 * 灵活处理邮件分享地址的问题
		 * */
		if (getUser_2().getMobile().contains("#")) {
			String email = getUser_2().getMobile().replace("#", "@");
			oks.setAddress(email);
		} else {
			oks.setAddress(getUser_2().getMobile());
		}
		oks.setTitle(getString(R.string.app_name));// 标题
		oks.setTitleUrl("http://www.qrshare.example/?id=" + id + "&clienttype=" + getUser_2().getClienttype());// 标题网址
		oks.setText("我是" + getUser_2().getNickname() + "医生，我在“妈咪掌中宝”协助妈咪快乐孕育。快扫描下面的二维码，加入“妈咪掌中宝”，关注我吧。[www.qrshare.example]来自于:http://www.qrshare.example/?id="
		        + id + "&clienttype=" + getUser_2().getClienttype());
		// share_path is the server URL obtained by getQrcode or uploadQRCode, not the local PNG.
		oks.setImageUrl(share_path);// 网络上的分享图片
		oks.setUrl("http://www.qrshare.example/?id=" + id + "&clienttype=" + getUser_2().getClienttype());
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.qrshare.example/?id=" + id + "&clienttype=" + getUser_2().getClienttype());
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(SysCache.getSysInfo().getMsg_invite());
		// 设置位置分享的属性
		if (getUser_2().getLat() != null && !"".equals(getUser_2().getLat())) {
			// Empty or null coordinates fall back to the fixed latitude and longitude below.
			oks.setLatitude(Float.valueOf(getUser_2().getLat()));// 纬度
		} else {
			oks.setLatitude(23.122620f);// 纬度
		}

		if (getUser_2().getLng() != null && !"".equals(getUser_2().getLng())) {
			oks.setLongitude(Float.valueOf(getUser_2().getLng()));// 经度
		} else {
			oks.setLongitude(113.372340f);// 经度
		}
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(getApplicationContext());
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		log_w("EErweimaFragment onResume --");
		if (!pic_saved) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					String cachepath = XtomFileUtil.getCacheDir(EErweimaActivity.this);
					File file = new File(cachepath + "qrcode/");
					if (!file.exists()) {
						file.mkdirs();
					}
					// The file is named by user id, and an existing file is kept without
					// rewriting, so each id's PNG is written once per cache.
					img_path = cachepath + "qrcode/" + id + ".png";
					File file_img = new File(img_path);
					if (!file_img.exists()) {
						try {
							file_img.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file_img);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return null;
						}
						// PNG is lossless, so the quality value 100 has no effect on the output.
						qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
					// onPostExecute runs on the UI thread, so the flag is set there rather than
					// from the worker.
					pic_saved = true;
				}

			}.execute();
		}
		log_w("EErweimaFragment onResume ++");
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Both requests show the same blocking progress dialog, and callAfterDataBack cancels it
		// for both.
		switch (netTask.getId()) {
			case TaskConstant.UPLOAD_FILE:
				XtomProcessDialog.show(this, null);
				break;
			case TaskConstant.GET_QRCODE:
				XtomProcessDialog.show(this, null);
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
				break;
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
			case TaskConstant.UPLOAD_FILE:
				MResult images = (MResult) result;
				switch (images.getStatus()) {
					case ServiceConstant.STATUS_SUCCESS:
						// The first returned item holds the uploaded image; its large-image URL
						// becomes share_path.
						QRCodeInfor inforImage = (QRCodeInfor) images.getObjects().get(0);
						share_path = inforImage.getImgurlbig();
						showShare(true, null);
						break;

					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(this, images.getMsg());
						break;
				}
				break;

			case TaskConstant.GET_QRCODE:
				MResult<QRCodeInfor> base = (MResult<QRCodeInfor>) result;
				switch (result.getStatus()) {
					case ServiceConstant.STATUS_SUCCESS:
						// An empty or missing list means the server has no image yet, so the
						// cached PNG is uploaded, and that upload's success then opens the share.
						if (base.getObjects() == null || base.getObjects().size() == 0) {
							uploadQRCode();
						} else {
							QRCodeInfor infor = base.getObjects().get(0);
							share_path = infor.getImgurlbig();
							showShare(true, null);
						}
						break;
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(this, base.getMsg());
						break;
				}
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Both tasks show the server's message as a short toast.
		switch (taskID) {
			case TaskConstant.UPLOAD_FILE:
				XtomToastUtil.showShortToast(this, result.getMsg());
				break;
			case TaskConstant.GET_QRCODE:
				XtomToastUtil.showShortToast(this, result.getMsg());
				break;
		}
	}

	/**
	 * These task-id overloads are left empty; the XtomNetTask overloads above handle the dialogs.
	 */
	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}
}
