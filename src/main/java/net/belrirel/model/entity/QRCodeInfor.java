/*
 * Holds the image paths and size of a QR code parsed from a JSONObject: a big path, a small path,
 * a width and a height, all as strings. A null object leaves them all null, and a JSONException
 * becomes DataParseException. This constructor does not log.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 二维码信息供展示用 主要是大小
 */
public class QRCodeInfor extends XtomObject {
	private String imgurlbig;// 大图的访问路径
	private String imgurl;// 小图的访问路径
	private String imgwidth;// 宽度
	private String imgheight;// 高度

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public QRCodeInfor(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				imgurlbig = get(jso, "imgurlbig");
				imgurl = get(jso, "imgurl");
				imgwidth = get(jso, "imgwidth");
				imgheight = get(jso, "imgheight");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "QRCodeInfor [ " + "imgurlbig = " + imgurlbig + ", imgurl = "
				+ imgurl + ", imgwidth = " + imgwidth + "" + ", imgheight"
				+ " = " + imgheight + "]";
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	/**
	 * Width comes back as text, so it must be parsed before it can size a view. Integer.parseInt
	 * throws on a null or empty value.
	 */
	public String getImgwidth() {
		return imgwidth;
	}

	public String getImgheight() {
		return imgheight;
	}

}
