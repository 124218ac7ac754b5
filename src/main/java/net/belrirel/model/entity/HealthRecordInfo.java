/*
 * Holds one health record parsed from a JSONObject: the record type code, duration, content,
 * timestamp, the doctor's id and profile, and an image given as big and small paths with its width
 * and height. All twelve values stay strings as read, so any unit handling or numeric use happens
 * in the caller. A null object leaves every field null, and a JSONException is rethrown as
 * DataParseException. Otherwise the parsed values are logged.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 健康记录的实体
 */
public class HealthRecordInfo extends XtomObject {
	private String id; // id;
	private String recordtype; // 记录类型 1.体重 2.血压 3.血糖 4.体温 5。尿糖 6.体位信息 7 呼吸 8 脉搏
	private String duration;// 持续天数
	private String content;// 内容 体重传输的是斤 血压是收缩压和舒张压
	private String regdate;// regdate yyyy-MM-dd HH:mm:ss
	private String doctor_id;// 医生编号
	private String nickname;// nickname
	private String avatar; // avatar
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
	public HealthRecordInfo(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				recordtype = get(jso, "recordtype");
				duration = get(jso, "duration");
				content = get(jso, "content");
				regdate = get(jso, "regdate");
				doctor_id = get(jso, "doctor_id");
				nickname = get(jso, "nickname");
				avatar = get(jso, "avatar");
				imgurlbig = get(jso, "imgurlbig");
				imgurl = get(jso, "imgurl");
				imgwidth = get(jso, "imgwidth");
				imgheight = get(jso, "imgheight");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "HealthRecordInfo [" + "id=" + id + "," + "recordtype="
				+ recordtype + "," + "duration=" + duration + "," + "content="
				+ content + "," + "regdate=" + regdate + "," + "doctor_id="
				+ doctor_id + "," + "nickname=" + nickname + "," + "avatar="
				+ avatar + "," + "imgurlbig=" + imgurlbig + "," + "imgurl="
				+ imgurl + "," + "imgwidth=" + imgwidth + "," + "imgheight="
				+ imgheight + "]";
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the type code as a string, such as 1 or 3, so compare it with equals rather than ==.
	 */
	public String getRecordtype() {
		return recordtype;
	}

	public String getDuration() {
		return duration;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	/**
	 * Width and height are strings, so they must be parsed before they can size the image.
	 * Integer.parseInt throws on a null or empty value, so handle those cases first.
	 */
	public String getImgwidth() {
		return imgwidth;
	}

	public String getImgheight() {
		return imgheight;
	}
}
