/*
 * Checks the server for a newer app version and, when one exists, offers to download and install
 * it. check() sends an init request with the device MAC, the current version, the app source and
 * the device type. The success listener caches the returned SysInfo, records the check time and
 * calls alert() if BaseUtil.isNeedUpDate reports the current version as behind. Confirming the
 * dialog downloads the APK with three threads, and install() opens the system installer only when
 * the archive's package name and signatures match the running app. When the cached SysInfo marks
 * the update as mandatory, declining it or stopping the download exits the app.
 */
package net.belrirel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SysInfo;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.fileload.FileInfo;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

public class UpGrade extends XtomObject {

	private Context mContext;

	private XtomNetWorker netWorker;

	private String savePath;

	/**
	 * Time of the last successful init response in milliseconds; 0 means none yet.
	 */
	private long checkTime = 0;

	public UpGrade(Context context) {
		this.mContext = context;

		netWorker = new XtomNetWorker(mContext);
		netWorker.setOnTaskExecuteListener(new TaskExecuteListener());

	}

	public void check() {
		long mTime = System.currentTimeMillis();
		// Runs when no check has succeeded yet, or when more than 86,400,000 ms (24 hours) have
		// passed. For example, a success at T followed by check() at T + 3,600,000 skips the
		// request. checkTime is set only on success, so after a failed request the next call
		// retries.
		if (!(checkTime == 0 ? false : mTime - checkTime <= 1000 * 60 * 60 * 24)) {
			getInit();
		}
	}

	private String getAppVersionName() {
		// Fallback used when the package lookup fails; getInit uses "1.0.0" for the same case.
		String version = "2.0.0";
		try {
			version = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private boolean isMust() {
		// Reads the SysInfo cached by the last successful init response.
		return "1".equals(SysCache.getSysInfo().getSys_must_update());
	}

	private boolean hasAppSignature(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		// Rejects an archive that can't be parsed, carries no signatures, or declares another
		// package name.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName))
			return false;
		try {
			Signature[] installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals compares the signature arrays element by element in order, so both the
			// signatures and their order must match the installed package.
			return installed != null && Arrays.equals(installed, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void alert() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				mContext);

		builder.setTitle("软件更新");

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.e_dialog_item2, null);
		TextView dialog_showinfo = (TextView) view
				.findViewById(R.id.e_textview);
		TextView dialog_showinfo2 = (TextView) view
				.findViewById(R.id.e_textview1);
		dialog_showinfo.setText("有最新的软件版本，是否升级？");

		final SysInfo sysInfo = SysCache.getSysInfo();
		String mlog = sysInfo.getUpdate_log();
		// The log must be at least two characters long, or substring throws. It is read as a
		// bracketed list of quoted items: ["a","b"] loses its brackets to give "a","b", splits on
		// every comma, and each piece loses its first and last character, giving the lines a and
		// b.
		mlog = mlog.substring(1, mlog.length() - 1);
		String[] str = mlog.split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length; i++) {
			String s = str[i];
			s = s.substring(1, s.length() - 1);
			if (i == str.length - 1)
				sb.append(s);
			else
				sb.append(s + "\n");
		}

		String result = sb.toString();

		dialog_showinfo2.setText(result);

		builder.setView(view);

		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String downPath = sysInfo.getAndroid_update_url();

				// The file name uses the currently installed version name, not the version being
				// downloaded.
				savePath = XtomFileUtil.getFileDir(mContext) + "/apps/mmzzb_"
						+ getAppVersionName() + ".apk";

				XtomFileDownLoader downLoader = new XtomFileDownLoader(
						mContext, downPath, savePath);
				downLoader.setThreadCount(3);

				downLoader.setXtomDownLoadListener(new DownLoadListener());
				downLoader.start();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				// Declining a mandatory update exits the app.
				if (isMust())
					BaseUtil.exit(mContext);
			}
		});

		// The dialog is not cancelable, so it can only be left through one of its two buttons.
		builder.setCancelable(false);
		builder.show();

	}

	private void getInit() {

		HashMap<String, String> params = new HashMap<String, String>();

		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		params.put("mac", wifiMgr.getConnectionInfo().getMacAddress());

		String version = "1.0.0";
		try {
			version = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}

		params.put("version", version);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");
		RequestInformation i = RequestInformation.GET_INIT;
		XtomNetTask task = new XtomNetTask(i.getTaskID(), i.getUrlPath(),
				params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				return new MResult<SysInfo>(jsonObject) {

					@Override
					public SysInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new SysInfo(jsonObject);
					}
				};
			}
		};
		// The response arrives at the TaskExecuteListener registered in the constructor.
		netWorker.executeTask(task);
	}

	private class DownLoadListener implements XtomFileDownLoader.XtomDownLoadListener {

		private ProgressDialog pBar;

		@Override
		public void onStart(final XtomFileDownLoader downLoader) {

			// The dialog itself is not cancelable, but a back press stops the downloader instead
			// of closing the dialog.
			pBar = new ProgressDialog(mContext) {

				@Override
				public void onBackPressed() {

					downLoader.stop();
				}
			};

			pBar.setTitle("正在下载");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setMax(100);
			pBar.setCancelable(false);
			pBar.show();
		}

		@Override
		public void onSuccess(XtomFileDownLoader downLoader) {
			if (pBar != null)
				pBar.cancel();
			install();

		}

		void install() {
			// Before install, the archive's signatures are checked; on a mismatch the downloaded
			// file is deleted and the same toast as for a failed download is shown.
			if (!hasAppSignature(savePath)) {
				new File(savePath).delete();
				XtomToastUtil.showShortToast(mContext, "下载失败了");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(savePath)),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}

		@Override
		public void onFailed(XtomFileDownLoader downLoader) {
			if (pBar != null)
				pBar.cancel();
			XtomToastUtil.showShortToast(mContext, "下载失败了");
		}

		@Override
		public void onLoading(XtomFileDownLoader downLoader) {
			FileInfo info = downLoader.getFileInfo();
			int currentLength = info.getCurrentLength();
			int contentLength = info.getContentLength();
			// Percentage of bytes received: 512 of 2,048 gives 0.25 × 100 = 25. With a content
			// length of 0, the float division yields NaN or infinity, which the int cast turns
			// into 0 or Integer.MAX_VALUE.
			int progress = (int) (((float) currentLength / contentLength) * 100);
			if (pBar != null)
				pBar.setProgress(progress);

		}

		@Override
		public void onStop(XtomFileDownLoader downLoader) {
			if (pBar != null)
				pBar.cancel();
			XtomToastUtil.showShortToast(mContext, "下载停止");

			// A stopped download of a mandatory update also exits the app.
			if (isMust())
				BaseUtil.exit(mContext);
		}

	}

	private class TaskExecuteListener extends NetTaskExecuteListener {

		@Override
		public void onExecuteSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
			// Recorded first, so the 24-hour window starts with every successful response.
			checkTime = System.currentTimeMillis();
			MResult<SysInfo> base = (MResult<SysInfo>) result;

			// Only the first object is used; an empty object list makes get(0) throw.
			SysInfo sysInfo = base.getObjects().get(0);

			SysCache.setSysInfo(sysInfo);

			String lastVersion = sysInfo.getAndroid_version();

			String cVersion = getAppVersionName();

			// The installed version is passed first and the server's version second.
			if (BaseUtil.isNeedUpDate(cVersion, lastVersion))
				alert();

		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		/**
		 * Failures are ignored here, leaving checkTime unchanged.
		 */
		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task,
				int failedType) {
		}

		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
		}

	}

}
