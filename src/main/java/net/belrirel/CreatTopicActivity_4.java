/*
 * Picture step of topic creation: the user picks or shoots a picture, which is compressed and
 * previewed, and Next passes it on. The circle, location, district, name and group values arrive
 * as extras. They are forwarded unchanged to CreatTopicActivity_5 together with the compressed
 * file path. pic_path is the only state this screen adds, and Next refuses to continue while it is
 * empty.
 */
package net.belrirel;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.belrirel.model.BaseResult;
import net.belrirel.mother.AlertImageWay;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 话题图片（相册或拍照），连同前几步的数据交给CreatTopicActivity_5上传
 * */
public class CreatTopicActivity_4 extends BaseActivity {
	private Button left, right;
	private TextView title;
	private ImageView m_imageview_0;
	/**
	 * Path of the compressed copy, not of the picked original; it stays null until setPicture
	 * succeeds.
	 */
	private String pic_path;

	private String circle;
	private String lat;
	private String lng;
	private String district;
	private String name;
	private String systypename;
	private String groupttype_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_creattopic_4);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		circle = mIntent.getStringExtra("circle");
		lat = mIntent.getStringExtra("lat");
		lng = mIntent.getStringExtra("lng");
		district = mIntent.getStringExtra("district");
		name = mIntent.getStringExtra("name");
		// The group_name extra is kept in this field and sent back under the same key.
		systypename = mIntent.getStringExtra("group_name");
		groupttype_id = mIntent.getStringExtra("groupttype_id");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		m_imageview_0 = (ImageView) findViewById(R.id.m_imageview_0);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.e_topic_create);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_imageview_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice between album and camera comes back through onActivityResult.
				AlertImageWay.show_m(CreatTopicActivity_4.this);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// _5 uploads pic_path after saving, so a picture is required here
				if (isNull(pic_path)) {
					XtomToastUtil.showShortToast(mContext, "请添加专题图片");
					return;
				}
				Intent it = new Intent(mContext, CreatTopicActivity_5.class);
				it.putExtra("circle", circle);
				it.putExtra("lng", lng);
				it.putExtra("lat", lat);
				it.putExtra("district", district);
				it.putExtra("name", name);
				it.putExtra("group_name", systypename);
				it.putExtra("groupttype_id", groupttype_id);
				it.putExtra("pic_path", pic_path);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String path = null;
			// Album results arrive as a content Uri, so the path is read from the MediaStore data
			// column, and the cursor is closed even when it has no rows.
			if (requestCode == R.id.M_ALBUM_M && data != null) {
				Cursor cursor = getContentResolver().query(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						path = cursor.getString(0);
					cursor.close();
				}
			} else if (requestCode == R.id.M_CAMERA_M) {
				// The camera image is read from the temp dir under the fixed name
				// AlertImageWay.imagenamebycamera.
				path = XtomFileUtil.getTempFileDir(mContext) + AlertImageWay.imagenamebycamera;
			}
			if (path != null)
				setPicture(path);
		}
		// The base class still receives every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 压缩到640x640以内存入临时目录，并显示
	 */
	private void setPicture(String path) {
		String saveDir = XtomFileUtil.getTempFileDir(mContext);
		// Makes sure the temp dir exists before the compressed file is written into it.
		new File(saveDir).mkdirs();
		try {
			// The picture is compressed to at most 640x640 at quality 90, and the preview comes
			// from a 160x160 load of that copy. If compression throws, pic_path keeps its earlier
			// value, so Next still sees the previous picture or none.
			pic_path = XtomImageUtil.compressPictureWithSaveDir(path, 640, 640, 90, saveDir, mContext);
			m_imageview_0.setImageBitmap(XtomImageUtil.getLocalPicture(pic_path, 160, 160));
		} catch (IOException e) {
			XtomToastUtil.showShortToast(mContext, "压缩图片失败请重新操作.");
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
	}

	@Override
	protected void callAfterDataBack(int taskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}
}
