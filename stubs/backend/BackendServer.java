// Stand-in for the app's PHP web service (yyzj/webservice/*.php and the yyzj/ web pages):
// a JDK HttpServer on 127.0.0.1 with an in-memory store; started by the tests and the start command.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import backend.Store.Row;

public class BackendServer {

	/** A 1x1 PNG: the default avatar and topic image. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	final Store store = new Store();
	/** keyid (mobile or email) to its SMS code; temp_token to its mobile. */
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, String> temps = new HashMap<String, String>();
	/** Uploaded files by their path under yyzj/uploadfiles/. */
	final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	private final Actions actions = new Actions(this);
	final ChatServer chat = new ChatServer(this);
	private int chatPort;
	private HttpServer server;
	private ExecutorService pool;
	private int port;

	public BackendServer() {
		reset();
	}

	/** Back to the seed data alone: every test starts from it. */
	public synchronized void reset() {
		store.clear();
		codes.clear();
		temps.clear();
		files.clear();
		try {
			InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
			if (in == null)
				in = new FileInputStream(new File("stubs/backend/seed.json"));
			store.seed(in);
		} catch (Exception e) {
			throw new RuntimeException("seed.json", e);
		}
	}

	/** Starts at the port (0 = any free port). */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				serve(x);
			}
		});
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
		this.port = server.getAddress().getPort();
		chatPort = chat.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			chat.stop();
		}
	}

	public int getPort() {
		return port;
	}

	/** sys_chat_port: the port of the XMPP chat server. */
	public int getChatPort() {
		return chatPort;
	}

	/** http://127.0.0.1:port/ : the address setting's value (the app adds yyzj/webservice/). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** sys_root_path: the base of every request after get_init. */
	public String getRootPath() {
		return getBaseUrl() + "yyzj/webservice/";
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = new BackendServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend stand-in at " + s.getBaseUrl());
	}

	// ---- state for tests (what the real backend's admin would do)

	/** The last SMS code made for a mobile or email, or null. */
	public synchronized String getCode(String mobile) {
		return codes.get(mobile);
	}

	/** Adds a registered user and returns its id. */
	public synchronized String addUser(String mobile, String password, String clienttype, String doctorflag, String nickname) {
		return actions.newUser(mobile, password, clienttype, nickname).set("doctorflag", doctorflag).s("id");
	}

	/** Sets a user's balance (accountfee), e.g. "100.00". */
	public synchronized void setBalance(String userId, String amount) {
		store.get("users", userId).set("accountfee", amount);
	}

	/** Sets any fields of a stored row, e.g. set("users", id, "onlineflag", "1"). */
	public synchronized void set(String table, String id, String... kv) {
		store.get(table, id).set(kv);
	}

	/** Adds a row (e.g. a track request, which no screen of the app creates) and returns its id. */
	public synchronized String add(String table, String... kv) {
		return store.add(table, kv).s("id");
	}

	/** Stores a file as an upload does (e.g. a new app package, for android_update_url) and returns its URL. */
	public synchronized String addFile(String name, byte[] data) {
		return saveFile(name, data);
	}

	/** Copies of the rows of a table (users, topics, members, blogs, replies, relations, ...). */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Row r : store.all(table))
			l.add(new HashMap<String, String>(r));
		return l;
	}

	// ---- HTTP

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().replaceAll("/+", "/");
			Req q = new Req();
			form(q, x.getRequestURI().getRawQuery());
			read(q, x);
			if (path.startsWith("/yyzj/webservice/AliWebPay/"))
				send(x, 200, "text/html; charset=utf-8", page("支付", "网页支付未完成。"));
			else if (path.startsWith("/yyzj/webservice/")) {
				Object r;
				synchronized (this) {
					r = call(path.substring("/yyzj/webservice/".length()), q);
				}
				send(x, 200, "application/json; charset=utf-8", Json.write(r).getBytes("UTF-8"));
			} else if (path.startsWith("/yyzj/uploadfiles/") && files.containsKey(path))
				send(x, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".amr") ? "audio/amr"
						: "image/" + (path.endsWith(".png") ? "png" : "jpeg"), files.get(path));
			else if (path.equals("/yyzj/images/default.png"))
				send(x, 200, "image/png", PNG);
			else if (path.startsWith("/yyzj/links/")) {
				byte[] b;
				synchronized (this) {
					b = web(path, q);
				}
				send(x, 200, "text/html; charset=utf-8", b);
			}
			else
				send(x, 404, "text/plain", "not found".getBytes("UTF-8"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		OutputStream o = x.getResponseBody();
		o.write(body);
		o.close();
	}

	private static void form(Req q, String s) throws IOException {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Reads a form body (urlencoded) or a multipart body (text fields and file parts). */
	private static void read(Req q, HttpExchange x) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.startsWith("multipart/")) {
			form(q, b.toString("UTF-8"));
			return;
		}
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find())
			return;
		String body = b.toString("ISO-8859-1");
		for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!nm.find())
				continue;
			if (fm.find()) {
				q.files.put(nm.group(1), data.getBytes("ISO-8859-1"));
				q.names.put(nm.group(1), fm.group(1));
			} else
				q.params.put(nm.group(1), new String(data.getBytes("ISO-8859-1"), "UTF-8"));
		}
	}

	/** Routes by script and action: mother_service and doctor_service try m_/d_ methods first. */
	private Object call(String script, Req q) {
		String a = q.p("action");
		if (script.startsWith("AliSecurity/"))
			a = script.contains("privateservice") ? "ali_sign_trade_no" : "ali_trade_no";
		else if (script.startsWith("UnionPay/"))
			a = "unionpay";
		Method m = null;
		for (String name : new String[] { script.startsWith("mother") ? "m_" + a : script.startsWith("doctor") ? "d_" + a : a, a })
			try {
				m = Actions.class.getMethod(name, Req.class);
				break;
			} catch (NoSuchMethodException e) {
			}
		if (m == null || a.length() == 0)
			return Base.fail("未知的操作: " + script + "?action=" + a);
		try {
			return m.invoke(actions, q);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Base.Relogin)
				return Base.err(200, "请重新登录");
			e.getCause().printStackTrace();
			return Base.fail("服务器错误: " + e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Stores an uploaded file and returns its absolute URL. */
	String saveFile(String name, byte[] data) {
		String ext = name == null || name.lastIndexOf('.') < 0 ? ".jpg" : name.substring(name.lastIndexOf('.')).toLowerCase();
		String path = "/yyzj/uploadfiles/" + (files.size() + 1) + ext;
		files.put(path, data);
		return getBaseUrl() + path.substring(1);
	}

	// ---- web pages (agreement, service and account info, shares, promotions)

	private byte[] web(String path, Req q) throws IOException {
		String parm = q.p("parm");
		if (path.contains("/share/")) {
			Row b = store.get("blogs", q.p("id"));
			return page(b == null ? "帖子" : b.s("headline"), b == null ? "帖子不存在。" : b.s("content"));
		}
		if (path.contains("/marketing/")) {
			// A form post: the app's page client cancels every link, and sees this load start.
			Row p = store.get("marketing", q.p("id"));
			return page(p == null ? "活动" : p.s("title"), (p == null ? "" : p.s("detail"))
					+ "<form method=\"post\" action=\"" + getRootPath() + "system_service.php?action=join_marketing\"><input type=\"submit\" value=\"立即参加\"></form>");
		}
		return page("service".equals(parm) ? "服务说明" : "account".equals(parm) ? "账户说明" : "用户协议",
				"service".equals(parm) ? "医生服务的购买与使用说明。" : "account".equals(parm) ? "账户余额、提现与充值说明。"
						: "使用本应用即表示您同意本协议。");
	}

	private static byte[] page(String title, String body) throws IOException {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><div>" + body + "</div></body></html>").getBytes("UTF-8");
	}
}
