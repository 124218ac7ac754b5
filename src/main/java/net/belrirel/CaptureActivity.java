/*
 * Takes an image from the camera or the album, reads a QR code from it with ZXing and opens the
 * matching home page. onActivityResult resolves the picked image to a file path, and decode turns
 * that into text or null. handleResult then pulls id and t from the text's query, picks the doctor
 * or mother page and closes this screen.
 */
package net.belrirel;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import net.belrirel.model.BaseResult;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 扫描二维码：拍照或从相册取图，用zxing解码。码内容为EErweimaActivity生成的
 * "...?id=用户id&t=用户类型"，解出后打开该医生（t=2）或妈咪的主页。
 */
public class CaptureActivity extends BaseActivity {
	private Button left, scan;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		scan = (Button) findViewById(R.id.btn_scan_barcode);
	}

	@Override
	protected void setListener() {
		title.setText("扫一扫");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertImageWay.show_m(CaptureActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String path = null;
			// Album results arrive as a content Uri, so the file path is read from the MediaStore
			// data column; the cursor is closed even when it has no rows.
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
				// AlertImageWay.imagenamebycamera; the intent data is not used.
				path = XtomFileUtil.getTempFileDir(mContext) + AlertImageWay.imagenamebycamera;
			}
			if (path != null)
				handleResult(decode(path));
		}
		// The base class still receives every result, including the ones handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 解码图片中的二维码，失败返回null
	 */
	private String decode(String path) {
		try {
			// The image is loaded with an 800x800 limit, which bounds the pixel array to at most
			// 640000 ints.
			Bitmap bitmap = XtomImageUtil.getLocalPicture(path, 800, 800);
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			// The pixels are already copied into the array, so the bitmap can be recycled before
			// decoding.
			bitmap.recycle();
			BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels)));
			// A file that can't be read and an image with no readable code both end as null.
			return new MultiFormatReader().decode(binary).getText();
		} catch (IOException e) {
			return null;
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void handleResult(String text) {
		String id = null, type = null;
		if (text != null) {
			// Only hierarchical URIs have a readable query. For example, a text ending in
			// "?id=12&t=2" opens the doctor page for client 12, and any other t opens the mother
			// page.
			Uri uri = Uri.parse(text);
			if (uri.isHierarchical()) {
				id = uri.getQueryParameter("id");
				type = uri.getQueryParameter("t");
			}
		}
		// A null text, an opaque URI and a missing id all end here with one toast.
		if (isNull(id)) {
			XtomToastUtil.showShortToast(mContext, "未识别到有效的二维码");
			return;
		}
		Intent it = new Intent(mContext, "2".equals(type) ? MDoctorHomePageActivity.class
				: MMotherHomePageActivity.class);
		it.putExtra("client_id", id);
		it.putExtra("keytype", "1");
		startActivity(it);
		finish();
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
