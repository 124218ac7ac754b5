/*
 * Holds the detailed view of one topic read from JSON. It has scalar fields such as titles, type
 * names, counts, creator, group and coordinates, plus three optional lists of MImage entries for
 * images, doctors and mothers. The constructor copies the scalars by key, builds each list by
 * passing every array element to the MImage constructor, and then logs the result. Getters return
 * the stored values and lists directly, and the only setter is for jointype.
 */
package net.belrirel.model.entity;

import java.util.ArrayList;

import net.belrirel.mother.model.entity.MImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class TopicInfo extends XtomObject {

	private String id;
	private String title;
	private String systypename;
	private String selftypename;
	private String content;
	private String district_name;
	private String checkflag;
	private String circle;
	private String doctorcount;
	private String mothercount;
	private String blogcount;
	private String client_infor;
	private String checktype;
	private String client_id;
	private String jointype;
	private String avatar;
	private String imgurl;
	private String grouptype_id;
	private String group_name;
	private String lng;
	private String lat;

	// 图片列表
	private ArrayList<MImage> imglist;
	// 专家列表
	private ArrayList<MImage> doctorlist;
	// 孕妈列表
	private ArrayList<MImage> motherlist;

	/**
	 * A null object leaves every field and list null. The try block covers the whole body, so a
	 * JSONException from a scalar read is rethrown as DataParseException. The same applies to
	 * getJSONArray on a non-array value and to getJSONObject on a non-object element.
	 */
	public TopicInfo(JSONObject object) throws DataParseException {
		try {
			if (null != object) {
				id = get(object, "id");
				title = get(object, "title");
				systypename = get(object, "systypename");
				selftypename = get(object, "selftypename");
				content = get(object, "content");
				district_name = get(object, "district_name");
				checkflag = get(object, "checkflag");
				circle = get(object, "circle");
				doctorcount = get(object, "doctorcount");
				mothercount = get(object, "mothercount");
				blogcount = get(object, "blogcount");
				client_infor = get(object, "client_infor");
				checktype = get(object, "checktype");
				client_id = get(object, "client_id");
				jointype = get(object, "jointype");
				avatar = get(object, "avatar");
				imgurl = get(object, "imgurl");
				grouptype_id = get(object, "grouptype_id");
				group_name = get(object, "group_name");
				lng = get(object, "lng");
				lat = get(object, "lat");
				// A list is created only when its key is present, not JSON null, and the inherited
				// isNull check on its string form is false. Otherwise the field stays null rather
				// than empty, so the list getters can return null. An empty array still produces
				// an empty list.
				if (!object.isNull("imglist") && !isNull(object.getString("imglist"))) {
					JSONArray urllist = object.getJSONArray("imglist");
					int urllistCount = urllist.length();
					imglist = new ArrayList<MImage>();
					// Each element becomes one MImage in array order. For example, an imglist of
					// three objects yields a list of size 3 whose index 0 matches the first
					// element.
					for (int i = 0; i < urllistCount; i++) {
						imglist.add(new MImage(urllist.getJSONObject(i)));
					}
				}
				// Same steps as for imglist, with the local urllist name reused for the doctor
				// entries.
				if (!object.isNull("doctorlist") && !isNull(object.getString("doctorlist"))) {
					JSONArray urllist = object.getJSONArray("doctorlist");
					int urllistCount = urllist.length();
					doctorlist = new ArrayList<MImage>();
					for (int i = 0; i < urllistCount; i++) {
						doctorlist.add(new MImage(urllist.getJSONObject(i)));
					}
				}
				// Same steps again for the mother entries, stored as MImage like the other two
				// lists.
				if (!object.isNull("motherlist") && !isNull(object.getString("motherlist"))) {
					JSONArray urllist = object.getJSONArray("motherlist");
					int urllistCount = urllist.length();
					motherlist = new ArrayList<MImage>();
					for (int i = 0; i < urllistCount; i++) {
						motherlist.add(new MImage(urllist.getJSONObject(i)));
					}
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	
	public String getImgurl() {
		return imgurl;
	}

	/**
	 * Prints the lists with ArrayList's default formatting, which calls toString on each MImage. A
	 * list that was never built appears as null.
	 */
	@Override
	public String toString() {
		return "TopicInfo [id=" + id + ", client_id=" + client_id + ", systypename=" + systypename + ", selftypename="
				+ selftypename + ", title=" + title + ", content=" + content + ", district_name=" + district_name
				+ ", checkflag=" + checkflag + ", circle=" + circle + ", doctorcount=" + doctorcount + ", mothercount="
				+ mothercount + ", blogcount=" + blogcount + ", client_infor=" + client_infor + ", checktype="
				+ checktype + ", jointype=" + jointype + ", avatar=" + avatar + ", grouptype_id=" + grouptype_id
				+ ", group_name=" + group_name + ", lng=" + lng + ", lat=" + lat + ", imgurl=" + imgurl + ", imglist="
				+ imglist + ", doctorlist=" + doctorlist + ", motherlist=" + motherlist + "]";
	}

	public String getGrouptype_id() {
		return grouptype_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getJointype() {
		return jointype;
	}

	public String getId() {
		return id;
	}

	public String getSystypename() {
		return systypename;
	}

	public String getSelftypename() {
		return selftypename;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getCheckflag() {
		return checkflag;
	}

	public String getCircle() {
		return circle;
	}

	public String getDoctorcount() {
		return doctorcount;
	}

	public String getMothercount() {
		return mothercount;
	}

	public String getBlogcount() {
		return blogcount;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getChecktype() {
		return checktype;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes are seen by this object. The
	 * result is null when the JSON had no usable imglist.
	 */
	public ArrayList<MImage> getImglist() {
		return imglist;
	}

	public ArrayList<MImage> getDoctorlist() {
		return doctorlist;
	}

	public ArrayList<MImage> getMotherlist() {
		return motherlist;
	}

	public void setJointype(String jointype) {
		this.jointype = jointype;
	}

}
