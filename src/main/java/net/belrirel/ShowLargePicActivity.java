/*
 * Shows a swipeable full-screen pager of images whose URLs and starting index come from the
 * launching intent. The title reads "current/total", and the save button copies the current
 * image's locally cached file into the DCIM/Camera folder. The page-change listener keeps position
 * in step with the visible page, and copy() uses that field.
 */
package net.belrirel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.adapter.PhotoPagerAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.photoview.HackyViewPager;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 查看大图片
 */
public class ShowLargePicActivity extends BaseActivity {

	private ArrayList<String> urllist;
	private int position;
	private Button left;
	private Button right;
	private TextView title;
	private View mView;
	private HackyViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showlargepic);
		super.onCreate(savedInstanceState);
		// urllist and mViewPager must already be assigned here; getExras and findView fill them.
		mViewPager.setAdapter(new PhotoPagerAdapter(this,urllist));
		mViewPager.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		mView = findViewById(R.id.title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mViewPager = (HackyViewPager) findViewById(R.id.gallery);
	}
	/**
	 * Flips the title bar between VISIBLE and GONE; an INVISIBLE bar also becomes VISIBLE.
	 */
	public void toogleTitle(){
		if(mView.getVisibility()==View.VISIBLE){
			mView.setVisibility(View.GONE);
		}else{
			mView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void getExras() {
		urllist = mIntent.getStringArrayListExtra("imagelist");
		// With no "position" extra, the pager opens on the first image.
		position = mIntent.getIntExtra("position", 0);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("保存");
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copy runs synchronously on this thread, between showing and cancelling the
				// progress dialog.
				XtomProcessDialog.show(mContext, "正在保存");
				if (copy()) {
					XtomToastUtil.showLongToast(mContext, "图片已成功保存至相册");
				} else {
					XtomToastUtil.showLongToast(mContext, "保存失败");
				}
				XtomProcessDialog.cancel();
			}
		});
		// The int addition happens before string concatenation: position 0 of 3 URLs gives 0+1=1,
		// so the title shows "1/3".
		title.setText(position + 1 + "/" + urllist.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Saving the index in the field keeps copy() working on the page the user is
				// looking at.
				ShowLargePicActivity.this.position=position;
				title.setText(position+1+"/" + urllist.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/** 复制图片至相册 */
	private boolean copy() {
		// Only an image already present in the local image cache can be saved; if its cached file
		// does not exist, copy returns false without writing.
		String path = XtomImageCache.get(getApplicationContext()).getPathAtLoacal(urllist.get(position));
		File file = new File(path);
		if (file == null || !file.exists()) {
			return false;
		}
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			// The file name is a timestamp to the second, so two saves in the same second target
			// the same file, and the later one overwrites it.
			String destFileName = XtomFileUtil.getExternalMemoryPath() + "/DCIM/Camera/" + XtomTimeUtil.getCurrentTime("yyyy-MM-dd_HH-mm-ss") + ".jpg";
			File destFile = new File(destFileName);
			if (!destFile.exists()) {
				File parentFile = destFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				destFile.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			byte[] b = new byte[5 * 1024];
			int len;
			// Copies in 5 KB chunks; read returns -1 at end of file, and only the len bytes
			// actually read are written.
			while ((len = bis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			bos.flush();
			// The finally block still closes both streams after this return.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}
}
