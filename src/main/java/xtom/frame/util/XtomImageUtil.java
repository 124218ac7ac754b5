/*
 * Decodes, downsamples, crops, rounds and re-encodes local images with BitmapFactory. getBounds
 * reads only the header dimensions and rejects missing or undecodable files. getLocalPicture uses
 * those dimensions to choose a power-of-two sample size that keeps the result at least the
 * requested size. The rounded-corner, compress and size helpers build on these two steps.
 */
package xtom.frame.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

/**
 * 图片工具
 */
public class XtomImageUtil {

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// Draws a rounded-rectangle mask, then SRC_IN keeps source pixels only where the mask is
		// opaque, so the corners come out transparent. The input bitmap is not recycled.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取本地图片，居中裁剪成width x height的圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(String path, float roundPx,
			int width, int height) throws IOException {
		// extractThumbnail scales and centre-crops to exactly width x height and recycles the
		// sampled bitmap because of OPTIONS_RECYCLE_INPUT.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(
				getLocalPicture(path, width, height), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return getRoundedCornerBitmap(bitmap, roundPx);
	}

	/**
	 * 读取本地图片，按不小于width x height的尺寸采样
	 */
	public static Bitmap getLocalPicture(String path, int width, int height)
			throws IOException {
		BitmapFactory.Options opts = getBounds(path);
		int sample = 1;
		// Doubles the sample size while the next halving still covers both targets. For 4000x3000
		// into 500x500, sample 4 gives 1000x750; sample 8 would give 375 in height, which is under
		// 500, so the loop stops at 4.
		while (opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		// Reuses the bounds options; turning off inJustDecodeBounds makes this pass return pixels.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			throw new IOException("cannot decode " + path);
		return bitmap;
	}

	/**
	 * 压缩图片到width x height以内，以JPEG保存到saveDir
	 * 
	 * @return 新文件路径
	 */
	public static String compressPictureWithSaveDir(String path, int width,
			int height, int quality, String saveDir, Context context)
			throws IOException {
		Bitmap bitmap = getLocalPicture(path, width, height);
		// Fits the image inside the box without enlarging it. For example, 1000x750 into 800x800
		// gives min(0.8, 1.07) = 0.8, so 800x600; an image already inside the box keeps its size.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		// The name comes from the current millisecond; saveDir must already exist, or
		// FileOutputStream throws.
		File file = new File(saveDir, XtomBaseUtil.getFileName() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// Closes the stream and recycles the bitmap even if compress throws.
			out.close();
			bitmap.recycle();
		}
		return file.getPath();
	}

	/**
	 * 等比缩放后的显示尺寸（适应width x height）
	 * 
	 * @return {宽, 高}
	 */
	public static int[] getSizeByDBYS(String path, int width, int height)
			throws IOException {
		BitmapFactory.Options opts = getBounds(path);
		// Unlike compressPictureWithSaveDir, this can enlarge: 200x100 into 400x400 gives scale 2,
		// so {400, 200}.
		float scale = Math.min((float) width / opts.outWidth, (float) height
				/ opts.outHeight);
		return new int[] { (int) (opts.outWidth * scale),
				(int) (opts.outHeight * scale) };
	}

	private static BitmapFactory.Options getBounds(String path)
			throws IOException {
		// A null or nonexistent path raises FileNotFoundException before any decoding.
		if (path == null || !new File(path).exists())
			throw new FileNotFoundException(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Dimensions that are not positive after a bounds-only decode mean the file is not a
		// readable image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			throw new IOException("cannot decode " + path);
		return opts;
	}
}
