/*
 * Holds one chat message row. Most fields are stored as strings, and the constructor takes them in
 * the same order ChatDBClient selects its columns. The database id is set afterwards. Only the
 * pack count and sequence, the listen and send flags, the id and the time flag can change after
 * construction. The voice length is read lazily from the file named by stanza, and the result is
 * cached.
 */
package net.belrirel.model.entity;

import android.media.MediaMetadataRetriever;

/**
 * 一条聊天消息(pro_chat_history的一行)；id为本地库主键，timeVisiable只用于界面
 */
public class ChatMessage {
	/**
	 * The id is 0 until ChatDBClient sets it after an insert or a query.
	 */
	private int id;
	private String fromjid, tojid, stanza, regdatedatetime, packdetail_id;
	private String xtompacktype, xtompackid, xtompackcount, xtompackseq;
	private String xtomavatar, xtomnickname, xtomchattype, xtomclienttype;
	private String xtomgroupname, xtomgroupimage;
	private String endflag, isread, islisten, issend, toavatar, tonickname, isQuestion;
	/**
	 * This flag and duration are not database columns, so they are lost when the message is stored
	 * and read again.
	 */
	private boolean timeVisiable;
	/** 语音时长(秒)，首次读取时从文件取得，-1为未读取 */
	private int duration = -1;

	/**
	 * The parameter order must match columns 1 to 22 of the select in ChatDBClient, because that
	 * code passes cursor values by position.
	 */
	public ChatMessage(String fromjid, String tojid, String stanza,
			String regdatedatetime, String packdetail_id, String xtompacktype,
			String xtompackid, String xtompackcount, String xtompackseq,
			String xtomavatar, String xtomnickname, String xtomchattype,
			String xtomclienttype, String xtomgroupname,
			String xtomgroupimage, String endflag, String isread,
			String islisten, String issend, String toavatar,
			String tonickname, String isQuestion) {
		this.fromjid = fromjid;
		this.tojid = tojid;
		this.stanza = stanza;
		this.regdatedatetime = regdatedatetime;
		this.packdetail_id = packdetail_id;
		this.xtompacktype = xtompacktype;
		this.xtompackid = xtompackid;
		this.xtompackcount = xtompackcount;
		this.xtompackseq = xtompackseq;
		this.xtomavatar = xtomavatar;
		this.xtomnickname = xtomnickname;
		this.xtomchattype = xtomchattype;
		this.xtomclienttype = xtomclienttype;
		this.xtomgroupname = xtomgroupname;
		this.xtomgroupimage = xtomgroupimage;
		this.endflag = endflag;
		this.isread = isread;
		this.islisten = islisten;
		this.issend = issend;
		this.toavatar = toavatar;
		this.tonickname = tonickname;
		this.isQuestion = isQuestion;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFromjid() {
		return fromjid;
	}

	public String getTojid() {
		return tojid;
	}

	public String getStanza() {
		return stanza;
	}

	public String getRegdatedatetime() {
		return regdatedatetime;
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}

	public String getXtompacktype() {
		return xtompacktype;
	}

	public String getXtompackid() {
		return xtompackid;
	}

	public String getXtompackcount() {
		return xtompackcount;
	}

	public String getXtompackseq() {
		return xtompackseq;
	}

	public String getXtomavatar() {
		return xtomavatar;
	}

	public String getXtomnickname() {
		return xtomnickname;
	}

	public String getXtomchattype() {
		return xtomchattype;
	}

	public String getXtomclienttype() {
		return xtomclienttype;
	}

	public String getXtomgroupname() {
		return xtomgroupname;
	}

	public String getXtomgroupimage() {
		return xtomgroupimage;
	}

	public String getEndflag() {
		return endflag;
	}

	public String getIsread() {
		return isread;
	}

	public String getIslisten() {
		return islisten;
	}

	public String getIssend() {
		return issend;
	}

	public String getToavatar() {
		return toavatar;
	}

	public String getTonickname() {
		return tonickname;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setXtompackcount(String xtompackcount) {
		this.xtompackcount = xtompackcount;
	}

	public void setXtompackseq(String xtompackseq) {
		this.xtompackseq = xtompackseq;
	}

	public void setIslisten(String islisten) {
		this.islisten = islisten;
	}

	public void setIssend(String issend) {
		this.issend = issend;
	}

	/**
	 * 语音消息的时长(秒)，stanza为语音文件路径；读取失败为0
	 */
	public int getDuration() {
		// The duration is set to 0 before the read, so a failed read leaves 0 and is never tried
		// again.
		if (duration < 0) {
			duration = 0;
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try {
				// The file path in stanza is read. A bad path or missing metadata throws, and the
				// exception is ignored.
				r.setDataSource(stanza);
				// Milliseconds become seconds rounded to the nearest whole second: 2600 gives 2.6,
				// which rounds to 3, and 400 gives 0.
				duration = Math.round(Long.parseLong(r.extractMetadata(
						MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f);
			} catch (Exception e) {
			}
			// release has its own try so it runs even when the read above failed.
			try {
				r.release();
			} catch (Exception e) {
			}
		}
		return duration;
	}

	public boolean isTimeVisiable() {
		return timeVisiable;
	}

	public void setTimeVisiable(boolean timeVisiable) {
		this.timeVisiable = timeVisiable;
	}

	@Override
	public String toString() {
		// The string lists every stored field but leaves out duration and timeVisiable.
		return "ChatMessage [id=" + id + ", fromjid=" + fromjid + ", tojid=" + tojid
				+ ", stanza=" + stanza + ", regdatedatetime=" + regdatedatetime
				+ ", packdetail_id=" + packdetail_id + ", xtompacktype=" + xtompacktype
				+ ", xtompackid=" + xtompackid + ", xtompackcount=" + xtompackcount
				+ ", xtompackseq=" + xtompackseq + ", xtomavatar=" + xtomavatar
				+ ", xtomnickname=" + xtomnickname + ", xtomchattype=" + xtomchattype
				+ ", xtomclienttype=" + xtomclienttype + ", xtomgroupname=" + xtomgroupname
				+ ", xtomgroupimage=" + xtomgroupimage + ", endflag=" + endflag
				+ ", isread=" + isread + ", islisten=" + islisten + ", issend=" + issend
				+ ", toavatar=" + toavatar + ", tonickname=" + tonickname
				+ ", isQuestion=" + isQuestion + "]";
	}
}
