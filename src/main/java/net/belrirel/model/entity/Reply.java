/*
 * Holds one reply in a thread. It is either parsed from a JSONObject, including its nested
 * floor-in-floor replies, or built locally for the current user. The JSON constructor copies
 * thirteen string keys, turns the reply_floor_list array into ReplyFloorListInfor objects, logs
 * the result, and rethrows any JSONException as DataParseException. The local constructor fills
 * the author fields from SysCache.getUser(), stamps the current time, and leaves id, floor and the
 * other server-side fields null.
 */
package net.belrirel.model.entity;

import java.util.ArrayList;

import net.belrirel.model.SysCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.XtomTimeUtil;

public class Reply extends XtomObject {
	private String blog_id;// 博客id
	private String content;// 回复内容
	/* 返回字段 */
	private String client_id;// 回复的创建人ID
	private String nickname;// 回复的人的名字
	private String avatar;// 回复的人的头像
	private String regdate;// 回复创建的日期时间
	private String clienttype;// 医生还是顾客
	private String id;// 回复的id
	private String floor;// 楼层
	private String client_infor;// regdate yyyy-MM-dd HH:mm:ss
	private String forbidflag; // 禁言的标记 0」正常 1」禁言 默认为0
	private String floor_new;// 0.默认 1.精华 2.置顶
	// 回复的回复数量
	private String reply_num;
	// 楼中楼的回复列表
	private ArrayList<ReplyFloorListInfor> reply_floor_list;

	/**
	 * A null object skips every read, so all fields, including reply_floor_list, stay null and
	 * nothing is logged.
	 */
	public Reply(JSONObject jso) throws DataParseException {

		try {
			if (jso != null) {
				id = get(jso, "id");
				client_id = get(jso, "client_id");
				blog_id = get(jso, "blog_id");
				content = get(jso, "content");
				nickname = get(jso, "nickname");
				avatar = get(jso, "avatar");
				regdate = get(jso, "regdate");
				clienttype = get(jso, "clienttype");
				floor = get(jso, "floor");

				client_infor = get(jso, "client_infor");
				forbidflag = get(jso, "forbidflag");

				floor_new = get(jso, "floor_new");

				reply_num = get(jso, "reply_num");
				// 针对楼中楼
				if (!jso.isNull("reply_floor_list")
						&& !isNull(jso.getString("reply_floor_list"))) {
					// Reached only when the key is present, is not JSON null, and its string form
					// passes the inherited isNull check. Otherwise reply_floor_list stays null
					// rather than empty, so callers must null-check it.
					JSONArray jsonList = jso.getJSONArray("reply_floor_list");
					int size = jsonList.length();
					// An empty array gives an empty list. If an element is not an object,
					// getJSONObject throws, and the constructor ends with DataParseException.
					reply_floor_list = new ArrayList<ReplyFloorListInfor>();
					for (int i = 0; i < size; i++) {
						reply_floor_list.add(new ReplyFloorListInfor(jsonList
								.getJSONObject(i)));
					}
				}
				this.log_i(toString());
			}

		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getFloor_new() {
		return floor_new;
	}

	public String getReply_num() {
		return reply_num;
	}

	/**
	 * Returns the field itself, not a copy. It is null when the JSON had no nested replies and for
	 * a locally built reply.
	 */
	public ArrayList<ReplyFloorListInfor> getReply_floor_list() {
		return reply_floor_list;
	}

	/**
	 * 以当前用户的身份创建一条回复
	 * 
	 * @param blog_id
	 *            博客id
	 * @param content
	 *            回复内容
	 */
	public Reply(String blog_id, String content) {
		super();
		// Needs a signed-in user. If SysCache.getUser() returns null, the next call, user.getId(),
		// throws NullPointerException.
		User user = SysCache.getUser();
		this.blog_id = blog_id;
		this.content = content;
		this.client_id = user.getId();
		this.nickname = user.getNickname();
		this.avatar = user.getAvatar();
		// regdate comes from the device clock. On a reply built this way, id, floor, floor_new and
		// reply_num stay null.
		this.regdate = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		this.clienttype = user.getClienttype();
	}

	@Override
	public String toString() {
		// reply_floor_list is not printed, so the log shows reply_num but not the nested replies.
		return "Reply [" + "id=" + id + ", " + "client_id=" + client_id + ", "
				+ "blog_id=" + blog_id + ", " + "content=" + content + ", "
				+ "nickname=" + nickname + ", " + "avatar=" + avatar + ", "
				+ "regdate=" + regdate + ", " + "clienttype=" + clienttype
				+ "," + "floor=" + floor + ","

				+ "client_infor=" + client_infor + "," + "forbidflag="
				+ forbidflag + ", " + "floor_new = " + floor_new + ", "
				+ "reply_num = " + reply_num + "]";
	}

	public String getForbidflag() {
		return forbidflag;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getBlog_id() {
		return blog_id;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getFloor() {
		return floor;
	}
}
