/*
 * Holds one request: an id, URL, form fields, optional upload files and a description kept on the
 * client. XtomNetWorker calls the subclass's parse on its worker thread with the server's JSON and
 * passes the returned object to onExecuteSuccess. A DataParseException from parse is reported as
 * failure type -3. The getters return the stored maps themselves, so changes made to them before
 * the request runs are sent.
 */
package xtom.frame.net;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 网络请求任务，子类实现parse把返回的JSON转成结果对象
 */
public abstract class XtomNetTask extends XtomObject {

	/**
	 * Chosen by the caller and returned unchanged by getId for telling tasks apart in listeners.
	 */
	private int id;
	private String path;
	private HashMap<String, String> params;
	/**
	 * Set only by the files constructor and otherwise null; null or empty means a url-encoded
	 * request.
	 */
	private HashMap<String, String> files;
	/** 仅客户端使用的描述，如"刷新"、"加载"，不发送 */
	private String description;

	public XtomNetTask(int id, String path, HashMap<String, String> params) {
		this.id = id;
		this.path = path;
		this.params = params;
	}

	public XtomNetTask(int id, String path, HashMap<String, String> params,
			String description) {
		this(id, path, params);
		this.description = description;
	}

	/**
	 * @param files
	 *            上传的文件，表单字段名 -> 本地文件路径
	 */
	public XtomNetTask(int id, String path, HashMap<String, String> params,
			HashMap<String, String> files) {
		this(id, path, params);
		this.files = files;
	}

	/**
	 * 解析服务器返回的数据（在后台线程调用）
	 */
	public abstract Object parse(JSONObject jsonObject)
			throws DataParseException;

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	public String getDescription() {
		return description;
	}
}
