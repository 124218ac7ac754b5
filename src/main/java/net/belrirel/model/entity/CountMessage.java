/*
 * A chat message that also carries a count string. The constructor forwards every other argument
 * to ChatMessage and keeps count for itself.
 */
package net.belrirel.model.entity;

public class CountMessage extends ChatMessage {
	private String count;
	
	public CountMessage(String fromjid, String tojid, String stanza,
			String regdatedatetime, String packdetail_id, String xtompacktype,
			String xtompackid, String xtompackcount, String xtompackseq,
			String xtomavatar, String xtomnickname, String xtomchattype,
			String xtomclienttype, String xtomgroupname,
			String xtomgroupimage, String endflag, String isread,
			String islisten, String issend, String toavatar,
			String tonickname, String count,String isQuestion) {
		// count sits just before isQuestion in this constructor's parameters but is not passed on;
		// isQuestion goes to the superclass as its last argument.
		super(fromjid, tojid, stanza, regdatedatetime, packdetail_id, xtompacktype,
				xtompackid, xtompackcount, xtompackseq, xtomavatar, xtomnickname,
				xtomchattype, xtomclienttype, xtomgroupname, xtomgroupimage, 
				endflag, isread, islisten, issend, toavatar, tonickname, isQuestion);
		this.count = count;
	}

	public String getCount() {
		return count;
	}

	/**
	 * The count can be replaced after construction.
	 */
	public void setCount(String count) {
		this.count = count;
	}
}
