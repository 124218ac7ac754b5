/*
 * Plain value holder describing a post and the topic it belongs to, built directly from seven
 * strings rather than from JSON. It therefore neither throws DataParseException nor logs on
 * construction. The values are read back through getters, and there are no setters.
 */
package net.belrirel.model.entity;

import xtom.frame.XtomObject;

public class TopicNewBlogInfo extends XtomObject {

	private String topicname;
	private String blogtitle;
	private String clientname;
	private String clienttype;
	private String time;
	private String topicid;
	private String blogid;

	public TopicNewBlogInfo(String topicname, String blogtitle, String clientname, String clienttype, String time,
			String topicid, String blogid) {
		super();

		this.topicname = topicname;
		this.blogtitle = blogtitle;
		this.clientname = clientname;
		this.clienttype = clienttype;
		this.time = time;
		this.topicid = topicid;
		this.blogid = blogid;
	}

	/**
	 * Shows only topicname and blogtitle; the other five fields are left out of this text.
	 */
	@Override
	public String toString() {
		return "TopicNewBlogInfo [topicname=" + topicname + ", blogtitle=" + blogtitle + "]";
	}

	public String getTopicname() {
		return topicname;
	}

	public String getBlogtitle() {
		return blogtitle;
	}

	public String getClientname() {
		return clientname;
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getTime() {
		return time;
	}

	public String getTopicid() {
		return topicid;
	}

	public String getBlogid() {
		return blogid;
	}

}
