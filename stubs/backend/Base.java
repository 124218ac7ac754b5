// Stand-in for the app's PHP web service (yyzj/webservice): the shared helpers of the actions
// (envelope, token check, paging, the entity views).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Store.Row;

public abstract class Base {

	/** Thrown when a token is unknown: answered with error_code 200 ("log in again"). */
	@SuppressWarnings("serial")
	static class Relogin extends RuntimeException {
	}

	static final int PS = 10;
	static final String USER = "id clienttype regendflag mobile email linkmobile password accountpwd nickname age sectionname district_name avatar avatarbig accountfee viewcount fanscount friendcount topiccount blogcount lng lat doctorsex doctorlevel clientscore doctorhospital doctordept doctorskills selfskills doctorflag doctortime doctorday doctormemo lastlogintime lastloginversion regdate token birthday servicecount replycount onlineflag distance friendflag doctorserv 24hdoctormobile groupflag patientcount myhospital_id myhospital_name mydoctor_id mydoctor_name city_id community community_lat community_lng membership member_start member_end tag ishealthlog backgroundimg doctordeptid istopic isservice patienttrack_count patientservice_count patientquestion_count easemob_pwd";
	static final String IMAGE = "id client_id keytype imgurlbig imgurl imgwidth imgheight orderby regdate keyid avatar";

	final BackendServer srv;
	final Store db;

	Base(BackendServer srv) {
		this.srv = srv;
		this.db = srv.store;
	}

	// ---- envelope

	static Map<String, Object> env(int status, int code, String msg, List<?> infor) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("msg", msg);
		m.put("error_code", code);
		m.put("infor", infor == null ? new ArrayList<Object>() : infor);
		return m;
	}

	static Object ok(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return env(1, 0, "操作成功", l);
	}

	static Object list(List<?> l) {
		return env(1, 0, "操作成功", l);
	}

	static Object err(int code, String msg) {
		return env(0, code, msg, null);
	}

	static Object fail(String msg) {
		return err(0, msg);
	}

	static Map<String, Object> m(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	// ---- users and tokens

	/** The token's user; a token that names no user means "log in again". */
	Row me(Req q) {
		Row u = viewer(q);
		if (u == null)
			throw new Relogin();
		return u;
	}

	Row viewer(Req q) {
		String t = q.p("token");
		return t.length() == 0 ? null : db.one("users", "token", t);
	}

	Row user(String id) {
		return db.get("users", id);
	}

	/** The chat server's system notice to a user (systype, see ChatReceiver): the sender's nickname, then what happened. */
	void push(String to, String systype, Row from, String what) {
		srv.chat.notice(to, systype, from.s("nickname") + what);
	}

	static boolean doctor(Row u) {
		return u.is("clienttype", "2");
	}

	// ---- views

	/** The named fields of a row, each a string ("" when absent). */
	static Map<String, Object> o(Row r, String fields) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields.split(" "))
			m.put(f, r == null ? "" : r.s(f));
		return m;
	}

	List<Object> view(List<Row> rows, String fields) {
		List<Object> l = new ArrayList<Object>();
		for (Row r : rows)
			l.add(o(r, fields));
		return l;
	}

	String url(String rel) {
		return srv.getBaseUrl() + rel;
	}

	String avatar(Row u) {
		return u == null || u.s("avatar").length() == 0 ? url("yyzj/images/default.png") : u.s("avatar");
	}

	private static String c(String s) {
		return s.replace(",", " ");
	}

	/** A user flattened into the 11 comma-joined fields of client_infor. */
	String ci(Row u) {
		if (u == null)
			return "0,1,,0,,,0,0,,0,0";
		String f = u.is("doctorflag", "1") ? "1" : "0";
		String h = u.s("24hdoctormobile").length() > 0 ? "1" : "0";
		if (doctor(u))
			return u.s("id") + ",2," + c(u.s("nickname")) + "," + c(u.s("doctordept")) + "," + c(u.s("doctorlevel")) + ","
					+ num(u.s("clientscore")) + "," + c(u.s("doctorhospital")) + ",0," + c(u.s("mobile")) + "," + f + "," + h;
		return u.s("id") + ",1," + c(u.s("nickname")) + "," + num(u.s("age")) + "," + c(u.s("sectionname")) + ","
				+ c(u.s("district_name")) + ",0," + num(u.s("myhospital_id")) + "," + c(u.s("mobile")) + ",0,0";
	}

	static String num(String s) {
		return s.length() == 0 ? "0" : s;
	}

	/** Adds the author fields (client_infor and avatar) of a row's client_id to a view. */
	Map<String, Object> author(Map<String, Object> m, String clientId) {
		Row u = user(clientId);
		m.put("client_infor", ci(u));
		m.put("avatar", avatar(u));
		if (m.containsKey("nickname"))
			m.put("nickname", u == null ? "" : u.s("nickname"));
		if (m.containsKey("clienttype"))
			m.put("clienttype", u == null ? "1" : u.s("clienttype"));
		return m;
	}

	/** A user as User, MMotherInfo or EExpertInfo, with the counters and viewer fields. */
	Map<String, Object> userView(Row u, Row viewer) {
		Map<String, Object> m = o(u, USER);
		String id = u.s("id");
		boolean self = viewer != null && viewer.is("id", id);
		if (!self) {
			m.put("token", "");
			m.put("password", "");
			m.put("accountpwd", "");
			m.put("easemob_pwd", "");
		}
		m.put("avatar", avatar(u));
		m.put("avatarbig", u.s("avatarbig").length() == 0 ? avatar(u) : u.s("avatarbig"));
		m.put("fanscount", "" + db.count("relations", "friendid", id, "friendtype", "1"));
		m.put("friendcount", "" + db.count("relations", "client_id", id, "friendtype", "1"));
		m.put("topiccount", "" + db.count("topics", "client_id", id));
		m.put("blogcount", "" + db.count("blogs", "client_id", id));
		m.put("replycount", "" + db.count("replies", "client_id", id));
		m.put("favoritecount", "" + db.count("favorites", "client_id", id));
		m.put("recordcount", "" + db.count("records", "mother_id", id));
		m.put("servicecount", "" + db.count("packshow", "doctor_id", id));
		m.put("istopic", db.count("topics", "client_id", id) > 0 ? "1" : "0");
		m.put("isservice", db.count("packshow", "doctor_id", id) + db.count("signpack", "doctor_id", id, "status", "1") > 0 ? "1" : "0");
		m.put("patientcount", "" + db.count("packpay", "doctor_id", id));
		m.put("patientservice_count", "" + db.count("packpay", "doctor_id", id));
		m.put("patienttrack_count", "" + db.count("tracks", "doctor_id", id));
		m.put("patientquestion_count", "" + db.count("questions", "doctor_id", id));
		for (String k : "accountfee clientscore onlineflag membership doctorflag age lng lat".split(" "))
			m.put(k, num(u.s(k)));
		m.put("viewcount", m.get("friendcount")); // the home pages' 关注 count
		m.put("days", "" + days(u.s("regdate")));
		m.put("distance", viewer == null ? "0" : distance(viewer, u));
		m.put("friendflag", viewer != null && db.one("relations", "client_id", viewer.s("id"), "friendid", id, "friendtype", "1") != null ? "1" : "0");
		m.put("isbuyservice", viewer != null && db.one("packpay", "mother_id", viewer.s("id"), "doctor_id", id, "is_sign", "1") != null ? "1" : "0");
		// health records: open to the mother herself and to her serving doctors
		m.put("ishealthlog", self || viewer != null && db.one("packpay", "mother_id", id, "doctor_id", viewer.s("id")) != null ? "1" : "0");
		List<Object> imgs = new ArrayList<Object>();
		for (Row i : db.where("images", "client_id", id))
			if (i.is("keytype", "1") || i.is("keytype", "2"))
				imgs.add(o(i, IMAGE));
		m.put("imagelist", imgs);
		List<Object> kids = new ArrayList<Object>();
		for (Row k : db.where("children", "client_id", id))
			kids.add(o(k, "sectiontype babyname babysex babybirthday kindergarten lng lat"));
		m.put("childinfor", kids);
		List<Object> docs = new ArrayList<Object>(), moms = new ArrayList<Object>(), apps = new ArrayList<Object>();
		Set<String> listed = new HashSet<String>(); // each serving doctor (served mother) once, whatever she bought
		for (Row p : db.all("packpay")) {
			if (p.is("mother_id", id) && user(p.s("doctor_id")) != null && listed.add(p.s("doctor_id"))) {
				Map<String, Object> d = o(user(p.s("doctor_id")), "id avatar nickname isservice istopic doctorhospital doctorskills");
				d.put("avatar", avatar(user(p.s("doctor_id"))));
				docs.add(d);
			}
			if (p.is("doctor_id", id) && user(p.s("mother_id")) != null && listed.add(p.s("mother_id")))
				moms.add(m("avatar", avatar(user(p.s("mother_id"))), "nickname", user(p.s("mother_id")).s("nickname"), "mother_id", p.s("mother_id")));
		}
		for (Row d : db.where("packdetail", "doctor_id", id))
			if (!d.is("replytype", "1") && user(d.s("mother_id")) != null)
				apps.add(m("avatar", avatar(user(d.s("mother_id"))), "nickname", user(d.s("mother_id")).s("nickname"), "regdate", d.s("regdate"), "replycontent", d.s("replycontent")));
		m.put("servicedoctors", docs);
		m.put("servicemothers", moms);
		m.put("replycontent", apps);
		if (doctor(u))
			m.put("replycount", "" + apps.size());
		return m;
	}

	static int days(String regdate) {
		try {
			long t = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(regdate).getTime();
			return (int) ((System.currentTimeMillis() - t) / 86400000L) + 1;
		} catch (Exception e) {
			return 1;
		}
	}

	/** Distance in km between two rows with lng/lat (two decimals; the app adds "km"). */
	static String distance(Row a, Row b) {
		if (a.s("lng").length() == 0 || b.s("lng").length() == 0)
			return "0";
		double la1 = Math.toRadians(a.d("lat")), la2 = Math.toRadians(b.d("lat"));
		double dl = Math.toRadians(a.d("lng") - b.d("lng"));
		double x = Math.sin((la2 - la1) / 2), y = Math.sin(dl / 2);
		double h = x * x + Math.cos(la1) * Math.cos(la2) * y * y;
		return String.format(java.util.Locale.US, "%.2f", 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	// ---- paging

	/**
	 * One page of rows already in display order: cursor mode when index_id is sent (the rows after
	 * the row index_id; index_type 2 reverses the order), otherwise page mode by current_page.
	 */
	List<Row> page(Req q, List<Row> rows) {
		int from = 0;
		if (q.has("index_id")) {
			if (q.is("index_type", "2"))
				Collections.reverse(rows);
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i).is("id", q.p("index_id")))
					from = i + 1;
		} else
			from = q.n("current_page") * PS;
		return new ArrayList<Row>(rows.subList(Math.min(from, rows.size()), Math.min(from + PS, rows.size())));
	}

	/** Rows newest first (highest id first). */
	static List<Row> desc(List<Row> rows) {
		List<Row> l = new ArrayList<Row>(rows);
		Collections.reverse(l);
		return l;
	}
}
