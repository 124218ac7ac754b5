/*
 * Offers an app for download from a URL. alert() asks for confirmation, then hands the URL to
 * ACTION_VIEW so another app such as a browser fetches it. The constructor also prepares an
 * XtomFileDownLoader that saves the file as an APK under the app's file directory with three
 * threads. Its listener shows a percentage progress dialog, and on success it launches the package
 * installer for the saved file.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import xtom.frame.XtomObject;
import xtom.frame.fileload.FileInfo;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

public class DownLoadApp extends XtomObject {
	private Context mContext;
	private String path;
	private String appname;
	private String savePath;
	private XtomFileDownLoader downLoader;
	private AlertDialog.Builder ab;
	
	public DownLoadApp(Context mContext,String appname,String path) {
		log_i("-------- path = " + path);
		this.mContext = mContext;
		this.appname = appname;
		this.path = path;
		savePath = XtomFileUtil.getFileDir(mContext) + "/apps/" + appname + ".apk";
		log_i("---------------- savePath = " + savePath);
		downLoader = new XtomFileDownLoader(mContext, path, savePath);
		downLoader.setThreadCount(3);
		downLoader.setXtomDownLoadListener(new DownLoadListener());
	}
	
	
	/**
	 * 提示下载应用，确认后用浏览器打开下载地址
	 */
	public void alert(){
		// The builder is made once and reused, so later calls show the title and URL captured by
		// the first.
		if(ab==null){
			ab = new AlertDialog.Builder(mContext);
			ab.setTitle(appname);
			ab.setMessage("确定下载该应用?");
			ab.setPositiveButton("下载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent it = new Intent();
		            it.setAction(Intent.ACTION_VIEW);
		            // Here the download is left to whichever app handles the URL; downLoader is
		            // not involved on this path.
		            Uri content_url = Uri.parse(path);
		            it.setData(content_url);
		            mContext.startActivity(it);
				}

			});
			
			// A null listener means the cancel button only dismisses the dialog.
			ab.setNegativeButton("取消", null);
		}

		ab.show();
		
	}
	
	
	//安装app
	void install()
	{
	    // The package-archive MIME type routes the saved file to the system installer, so the file
	    // must already exist at savePath.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(new File(savePath)),
	            "application/vnd.android.package-archive");
	    mContext.startActivity(intent);
	}
	
	private class DownLoadListener implements XtomFileDownLoader.XtomDownLoadListener {
		
		private ProgressDialog pBar;
		
		@Override
		public void onStart(XtomFileDownLoader loader) {
			
				// The dialog is not cancelable, yet the back key still reaches this override,
				// which also stops the download.
				pBar = new ProgressDialog(mContext){
					@Override
		            public void onBackPressed()
		            {
		                super.onBackPressed();
		                downLoader.stop();
		            }

				};
				pBar.setTitle("正在下载");

				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// The maximum of 100 matches the percentage computed in onLoading.
				pBar.setMax(100);
				pBar.setCancelable(false);
				pBar.show();

		}
		
		@Override
		public void onSuccess(XtomFileDownLoader loader) {
			log_i("------------ onSuccess ---------------");
			// pBar is null if onStart never ran, hence the checks in every callback.
			if (pBar != null)
				pBar.cancel();
			
			install();

		}
		
		@Override
		public void onFailed(XtomFileDownLoader loader) {
			log_i("------------ onFailed ---------------");
			if (pBar != null)
				pBar.cancel();
			
			XtomToastUtil.showShortToast(mContext, "下载失败了");
		}
		
		@Override
		public void onLoading(XtomFileDownLoader loader) {
			FileInfo fileInfo = loader.getFileInfo();
			int curr = fileInfo.getCurrentLength();
			int cont = fileInfo.getContentLength();
			// The float cast keeps the fraction. For example, 512 of 2048 bytes gives 0.25 * 100 =
			// 25, where integer division would give 0 until the download ends.
			int per = (int) ((curr / (float) cont) * 100);
			if (pBar != null)
				pBar.setProgress(per);
		}
		
		@Override
		public void onStop(XtomFileDownLoader loader) {
			if (pBar != null)
				pBar.cancel();

			XtomToastUtil.showShortToast(mContext, "下载停止");

		}
		
	}
	
}
