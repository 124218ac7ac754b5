/*
 * Sends form POST requests with HttpURLConnection and parses each reply as a JSONObject. The
 * public method calls sendPOST up to XtomConfig.TRYTIMES_HTTP times. It wraps the last IOException
 * in HttpException and a JSON syntax error in DataParseException. sendPOST uses a url-encoded or a
 * multipart body depending on whether files is non-empty, sends the stored sessionID as a Cookie,
 * and after a 200 reply replaces sessionID with the name=value pairs from Set-Cookie. sessionID is
 * static, so every caller in the process shares one session.
 */
package xtom.frame.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomConfig;
import xtom.frame.exception.DataParseException;
import xtom.frame.exception.HttpException;

/**
 * HTTP工具：POST表单（有文件时用multipart/form-data），返回JSON
 */
public class XtomHttpUtil {

	/** 会话Cookie，取自服务器的Set-Cookie，之后每次请求带上 */
	public static String sessionID;

	/**
	 * Fixed part delimiter, used both in the Content-Type header and in the body; the two uses
	 * must match.
	 */
	private static final String BOUNDARY = "----XtomFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Form without files, which always goes out url-encoded.
	 */
	public static JSONObject sendPOSTForJSONObject(String path,
			HashMap<String, String> params, String encoding)
			throws HttpException, DataParseException {
		return sendPOSTForJSONObject(path, params, null, encoding);
	}

	/**
	 * 发送POST请求，失败时重试XtomConfig.TRYTIMES_HTTP次
	 * 
	 * @param files
	 *            表单字段名 -> 本地文件路径，可为null
	 */
	public static JSONObject sendPOSTForJSONObject(String path,
			HashMap<String, String> params, HashMap<String, String> files,
			String encoding) throws HttpException, DataParseException {
		String body = null;
		IOException last = null;
		// Stops at the first non-null body. With three tries where the first two throw, the third
		// result is used. If TRYTIMES_HTTP is zero or less, nothing is sent and HttpException gets
		// a null cause.
		for (int i = 0; i < XtomConfig.TRYTIMES_HTTP && body == null; i++) {
			try {
				body = sendPOST(path, params, files, encoding);
			} catch (IOException e) {
				last = e;
			}
		}
		if (body == null)
			throw new HttpException(last);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	private static String sendPOST(String path, HashMap<String, String> params,
			HashMap<String, String> files, String encoding) throws IOException {
		// A null or empty files map selects the url-encoded body.
		boolean multipart = files != null && !files.isEmpty();
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		try {
			conn.setConnectTimeout(XtomConfig.TIMEOUT);
			conn.setReadTimeout(XtomConfig.TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					multipart ? "multipart/form-data; boundary=" + BOUNDARY
							: "application/x-www-form-urlencoded; charset="
									+ encoding);
			if (sessionID != null)
				conn.setRequestProperty("Cookie", sessionID);
			// The whole body is written and the stream closed before getResponseCode, which then
			// sends the request and waits for the reply.
			OutputStream out = conn.getOutputStream();
			if (multipart)
				writeMultipart(out, params, files, encoding);
			else
				out.write(encodeParams(params, encoding).getBytes(encoding));
			out.close();

			int code = conn.getResponseCode();
			// Any status other than 200, such as 201 or 500, becomes an IOException, so the caller
			// retries it like a network failure.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			// Cookies are taken only from 200 replies.
			saveCookie(conn);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			in.close();
			// The body is decoded with the request charset, not with any charset named in the
			// reply headers.
			return new String(bos.toByteArray(), encoding);
		} finally {
			// Runs even when writing or reading throws, so each attempt closes its own connection.
			conn.disconnect();
		}
	}

	/**
	 * Skips entries with null values and returns "" for null params. For example, {a="1 2",
	 * b=null} gives "a=1+2", because URLEncoder turns spaces into '+'.
	 */
	private static String encodeParams(HashMap<String, String> params,
			String encoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(e.getValue(), encoding));
			}
		}
		return sb.toString();
	}

	/**
	 * Writes each text field as a name-only part, then each file as a part whose filename is the
	 * last path segment. File bytes are copied in 4 KB chunks. A missing file makes
	 * FileInputStream throw, and that attempt fails. files is non-null here because sendPOST only
	 * picks multipart for a non-empty map.
	 */
	private static void writeMultipart(OutputStream out,
			HashMap<String, String> params, HashMap<String, String> files,
			String encoding) throws IOException {
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n")
						.getBytes(encoding));
			}
		}
		for (Map.Entry<String, String> e : files.entrySet()) {
			File file = new File(e.getValue());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(encoding));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(encoding));
		}
		// A final delimiter with a trailing "--" closes the body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(encoding));
	}

	/**
	 * 保存服务器返回的Cookie（只取name=value部分）
	 */
	private static void saveCookie(HttpURLConnection conn) {
		// Keeps only the text before the first ';' of each Set-Cookie value. For example, "a=1;
		// Path=/" and "b=2" become "a=1; b=2".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields()
				.entrySet()) {
			// getHeaderFields maps the status line under a null key; equalsIgnoreCase(null)
			// returns false, so that entry is skipped.
			if (!"Set-Cookie".equalsIgnoreCase(e.getKey()))
				continue;
			for (String cookie : e.getValue()) {
				if (sb.length() > 0)
					sb.append("; ");
				sb.append(cookie.split(";", 2)[0]);
			}
		}
		// A reply without Set-Cookie keeps the previous session value.
		if (sb.length() > 0)
			sessionID = sb.toString();
	}
}
