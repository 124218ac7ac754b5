// Stand-in for the app's PHP web service (yyzj/webservice): start, accounts, profiles, images,
// follows and user lists, topics, blogs, replies, notices and feeds.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import backend.Store.Row;

/**
 * Answers the app's web-service actions, one public method for each action: each reads the
 * request's fields, reads or changes rows of the shared in-memory store db, and builds its reply
 * with inherited helpers such as ok, fail, err, env and list. Most actions first find the caller
 * with me(q). Lists are filtered, sorted and then cut to one page by page(q, ...). When a post is
 * saved in another user's topic, the topic's owner gets a notice through srv.chat, the embedded
 * XMPP server.
 */
public class Social extends Base {

	static final String TOPIC = "id title content systypename imgurl doctorcount mothercount blogcount checkflag checktype client_infor avatar regdate jointype newpostscount lastblogdate blogwords currentdate newblogflag district_name circle lng lat distance";
	static final String BLOG = "id client_id topic_id title headline content imgurl imgurlbig imgwidth imgheight replycount goodcount favoritecount client_infor avatar regdate updatetime iselite istop";
	static final String SUBREPLY = "id client_id clienttype nickname forbidflag content regdate";
	static final Random RND = new Random();

	Social(BackendServer srv) {
		super(srv);
	}

	// ---- start and accounts

	/** The system info of the seed data (sysinfo 1: phones, limits, versions, update log and package URL) and this server's addresses. */
	public Object get_init(Req q) {
		// The chat address sent to the app is the embedded XMPP server on the loopback, at the
		// port it was bound to.
		Map<String, Object> m = m("sys_root_path", srv.getRootPath(), "sys_web_root", url("yyzj/"), "sys_chat_ip", "127.0.0.1", "sys_chat_port",
				String.valueOf(srv.getChatPort()), "doctor_avatar", url("yyzj/images/default.png"));
		m.putAll(db.get("sysinfo", "1"));
		m.put("sys_pagesize", PS);
		return ok(m);
	}

	public Object get_code(Req q) {
		if (!q.has("keyid"))
			return fail("请输入手机号");
		// Nothing here sends the code, though the reply says it was sent: it is only kept in
		// srv.codes under keyid, where verify_code looks for it.
		String code = "" + (100000 + RND.nextInt(900000));
		srv.codes.put(q.p("keyid"), code);
		return env(1, 0, "验证码已发送", null);
	}

	/** The code sent to the mobile, or (password recovery) to the e-mail or contact mobile of the user with that mobile. */
	public Object verify_code(Req q) {
		Row u = login(q.p("mobile"));
		String code = q.p("code");
		if (!code.equals(srv.codes.get(q.p("mobile")))
				&& (u == null || !code.equals(srv.codes.get(u.s("email"))) && !code.equals(srv.codes.get(u.s("linkmobile")))))
			return fail("验证码错误");
		String t = UUID.randomUUID().toString().replace("-", "");
		srv.temps.put(t, q.p("mobile"));
		return ok(m("temp_token", t));
	}

	/** A user by login name: mobile, or an email (stored in mobile with '#' for '@'). */
	Row login(String name) {
		if (name.length() == 0)
			return null;
		for (Row u : db.all("users"))
			if (u.is("mobile", name) || u.is("mobile", name.replace('@', '#')) || u.is("email", name))
				return u;
		return null;
	}

	public Object verify_user(Req q) {
		Row u = login(q.p("mobile"));
		return u == null ? err(107, "该用户尚未注册") : ok(o(u, "id email linkmobile"));
	}

	Row newUser(String mobile, String password, String clienttype, String nickname) {
		Row u = db.add("users");
		for (String f : USER.split(" "))
			if (!u.containsKey(f))
				u.put(f, "");
		StringBuilder serv = new StringBuilder();
		for (int d = 1; d <= 7; d++)
			for (int s = 0; s < 5; s++)
				serv.append(serv.length() > 0 ? "," : "").append(d).append('0').append(s).append('0');
		u.set("clienttype", clienttype, "mobile", mobile.replace('@', '#'), "email", mobile.contains("@") ? mobile : "", "password",
				password, "nickname", nickname, "doctorflag", "0", "regendflag", "1", "easemob_pwd", "em" + (100000 + RND.nextInt(900000)),
				"linkmobile", mobile.contains("@") ? "" : mobile,
				"accountfee", "0.00", "withdrawfee", "0.00", "blockfee", "0.00", "cashingfee", "0.00", "onlineflag", "0", "switch", "1",
				"membership", "0", "doctorserv", serv.toString(), "surgeryserv", serv.toString(), "ishealthlog", "0", "groupflag", "0");
		return u;
	}

	String token(Row u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		u.set("token", t);
		return t;
	}

	public Object reg(Req q) {
		if (!q.p("mobile").equals(srv.temps.get(q.p("temp_token"))))
			return fail("验证已失效，请重新获取验证码");
		if (login(q.p("mobile")) != null)
			return fail("该手机号已注册");
		return ok(m("token", token(newUser(q.p("mobile"), q.p("password"), q.or("clienttype", "1"), ""))));
	}

	/** The registration of a mother with her profile and first child. */
	public Object m_save240(Req q) {
		if (!q.p("mobile").equals(srv.temps.get(q.p("temp_token"))))
			return fail("验证已失效，请重新获取验证码");
		Row u = login(q.p("mobile"));
		if (u != null && !u.is("password", q.p("password")))
			return fail("该手机号已注册");
		if (u == null)
			u = newUser(q.p("mobile"), q.p("password"), "1", q.p("nickname"));
		mother(u, q);
		return ok(m("token", token(u)));
	}

	/** Copies the mother's profile and child fields that the request carries. */
	void mother(Row u, Req q) {
		for (String f : "nickname email birthday linkmobile district_name city_id community community_lat community_lng sectiontype".split(" "))
			if (q.has(f))
				u.set(f, q.p(f));
		if (q.has("birthday"))
			u.set("age", "" + age(q.p("birthday")));
		if (q.has("hospital_id")) {
			Row h = db.get("hospital", q.p("hospital_id"));
			u.set("myhospital_id", q.p("hospital_id"), "myhospital_name", h == null ? "" : h.s("name"));
		}
		if (q.has("doctor_id") && user(q.p("doctor_id")) != null)
			u.set("mydoctor_id", q.p("doctor_id"), "mydoctor_name", user(q.p("doctor_id")).s("nickname"));
		else if (q.params.containsKey("doctor_id") && !q.has("doctor_id"))
			u.set("mydoctor_id", "", "mydoctor_name", ""); // sent empty: another hospital, no doctor yet
		String st = u.s("sectiontype");
		u.set("sectionname", "1".equals(st) ? "有宝宝" : "2".equals(st) ? "怀孕中" : "备孕中");
		Row c = db.one("children", "client_id", u.s("id"));
		if (c == null)
			c = db.add("children", "client_id", u.s("id"));
		c.set("sectiontype", st);
		for (String f : "babyname babysex babybirthday kindergarten".split(" "))
			if (q.has(f))
				c.set(f, q.p(f));
		if (q.has("kindergarten_lng"))
			c.set("lng", q.p("kindergarten_lng"), "lat", q.p("kindergarten_lat"));
	}

	static int age(String birthday) {
		try {
			int y = Integer.parseInt(birthday.substring(0, 4));
			return Math.max(0, Integer.parseInt(Store.now().substring(0, 4)) - y);
		} catch (Exception e) {
			return 0;
		}
	}

	static final String DOCTOR = "nickname email doctorsex age district_name doctorhospital doctordept doctorlevel linkmobile doctorskills doctormemo doctortime doctorday city_id";

	/** The registration of a doctor (doctorflag 0 until a diploma is uploaded). */
	public Object d_save240(Req q) {
		if (!q.p("mobile").equals(srv.temps.get(q.p("temp_token"))))
			return fail("验证已失效，请重新获取验证码");
		Row u = login(q.p("mobile"));
		if (u != null && !u.is("password", q.p("password")))
			return fail("该手机号已注册");
		if (u == null)
			u = newUser(q.p("mobile"), q.p("password"), "2", q.p("nickname"));
		expert(u, q);
		u.set("clientscore", "5", "doctorhospitalid", q.p("doctorhospitalid"));
		return ok(m("token", token(u)));
	}

	/** Copies the doctor's profile fields that the request carries; doctordept is the picker's path ("妇产科,产科"), its last name the department. */
	void expert(Row u, Req q) {
		for (String f : DOCTOR.split(" "))
			if (q.has(f))
				u.set(f, q.p(f));
		Row dept = db.one("dept", "name", u.s("doctordept").replaceAll(".*,", ""));
		u.set("doctordeptid", dept == null ? "" : dept.s("id"));
	}

	public Object login(Req q) {
		Row u = login(q.p("mobile"));
		if (u == null || !u.is("password", q.p("password")))
			return fail("用户名或密码错误");
		token(u);
		u.set("lastlogintime", Store.now(), "lastloginversion", q.p("lastloginversion"), "deviceid", q.p("deviceid"), "channel_id",
				q.p("channel_id"));
		return ok(userView(u, u));
	}

	public Object login_out(Req q) {
		me(q).set("token", "");
		return ok();
	}

	public Object reset_password(Req q) {
		Row u = login(srv.temps.containsKey(q.p("temp_token")) ? srv.temps.get(q.p("temp_token")) : "");
		if (u == null)
			return fail("验证已失效，请重新获取验证码");
		u.set(q.is("keytype", "2") ? "accountpwd" : "password", q.p("new_password"));
		return ok();
	}

	public Object save_password(Req q) {
		Row u = me(q);
		String f = q.is("keytype", "2") ? "accountpwd" : "password";
		if (u.s(f).length() > 0 && !u.is(f, q.p("old_password")))
			return fail("原密码错误");
		u.set(f, q.p("new_password"));
		return ok();
	}

	/** The user of keytype 1 (id) or 2 (mobile) keyid, the token's user when none is named. */
	Row named(Req q, Row me) {
		if (!q.has("keyid"))
			return me;
		return q.is("keytype", "2") ? login(q.p("keyid")) : user(q.p("keyid"));
	}

	public Object get_infor(Req q) {
		Row me = me(q), u = named(q, me);
		return u == null ? fail("用户不存在") : ok(userView(u, me));
	}

	public Object get_homepage(Req q) {
		Row me = me(q), u = named(q, me);
		if (u == null)
			return fail("用户不存在");
		return ok(userView(u, me));
	}

	public Object m_save(Req q) {
		mother(me(q), q);
		return ok();
	}

	public Object d_save(Req q) {
		expert(me(q), q);
		return ok();
	}

	public Object upload_file(Req q) {
		Row u = me(q);
		byte[] data = q.files.get("temp_file");
		if (data == null)
			return fail("请选择文件");
		String url = srv.saveFile(q.names.get("temp_file"), data);
		String w = "0", h = "0";
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
			if (img != null) {
				w = "" + img.getWidth();
				h = "" + img.getHeight();
			}
		} catch (Exception e) {
		}
		String kt = q.p("keytype"), keyid = q.or("keyid", u.s("id")), ob = q.or("orderby", "2");
		Row i = db.add("images", "client_id", u.s("id"), "keytype", kt, "keyid", keyid, "orderby", ob, "imgurl", url, "imgurlbig", url,
				"imgwidth", w, "imgheight", h, "audiourl", url);
		if ("1".equals(kt) && "1".equals(ob)) {
			for (Row o : db.where("images", "client_id", u.s("id"), "keytype", "1"))
				if (o != i)
					o.set("orderby", "2");
			u.set("avatar", url, "avatarbig", url);
		} else if ("2".equals(kt) && doctor(u) && u.is("doctorflag", "0"))
			u.set("doctorflag", "2");
		else if ("3".equals(kt) && db.get("topics", keyid) != null && ("1".equals(ob) || db.get("topics", keyid).s("imgurl").length() == 0))
			db.get("topics", keyid).set("imgurl", url);
		else if ("4".equals(kt) && db.get("blogs", keyid) != null) {
			db.get("blogs", keyid).set("imgurl", url, "imgurlbig", url, "imgwidth", w, "imgheight", h);
			for (Row d : db.where("dynamics", "keytype", "11", "keyid", keyid))
				d.set("field2", url);
		} else if ("6".equals(kt) && db.get("records", keyid) != null)
			db.get("records", keyid).set("imgurl", url, "imgurlbig", url, "imgwidth", w, "imgheight", h);
		return ok(m("img_id", i.s("id"), "imgurl", url, "imgurlbig", url, "imgwidth", w, "imgheight", h, "audio_id", i.s("id"), "audiourl", url));
	}

	public Object remove_file(Req q) {
		Row u = me(q), i = db.one("images", "id", q.p("keyid"), "client_id", u.s("id"));
		if (i == null)
			return fail("图片不存在");
		db.remove("images", i);
		if (u.is("avatar", i.s("imgurl"))) {
			Row n = db.one("images", "client_id", u.s("id"), "keytype", "1");
			u.set("avatar", n == null ? "" : n.s("imgurl"), "avatarbig", n == null ? "" : n.s("imgurlbig"));
		}
		return ok();
	}

	public Object save_orderby(Req q) {
		Row u = me(q), i = db.one("images", "id", q.p("img_id"), "client_id", u.s("id"));
		if (i == null)
			return fail("图片不存在");
		for (Row o : db.where("images", "client_id", u.s("id"), "keytype", i.s("keytype")))
			o.set("orderby", o == i ? "1" : "2");
		u.set("avatar", i.s("imgurl"), "avatarbig", i.s("imgurlbig"));
		return ok();
	}

	public Object change_bgimg(Req q) {
		me(q).set("backgroundimg", q.p("bgimg"));
		return ok();
	}

	public Object save_position(Req q) {
		me(q).set("lng", q.p("lng"), "lat", q.p("lat"));
		return ok();
	}

	public Object save_address(Req q) {
		me(q).set("province", q.p("province"), "city", q.p("city"));
		return ok();
	}

	public Object save_feedback(Req q) {
		Row u = me(q);
		if (!q.has("content"))
			return fail("请输入反馈内容");
		db.add("feedbacks", "client_id", u.s("id"), "content", q.p("content"));
		return env(1, 0, "感谢您的反馈", null);
	}

	public Object save_push_bind(Req q) {
		me(q).set("deviceid", q.p("deviceid"), "channel_id", q.p("channel_id"));
		return ok();
	}

	public Object save_onlineflag(Req q) {
		me(q).set("onlineflag", q.p("onlineflag"));
		return ok();
	}

	public Object save_use_time(Req q) {
		// Only the token is checked here; the time of use is not recorded.
		me(q);
		return ok();
	}

	public Object save_report(Req q) {
		db.add("reports", "client_id", me(q).s("id"), "black_id", q.p("black_id"), "content", q.p("content"));
		return ok();
	}

	public Object push_msg(Req q) {
		// Pushes nothing here: any request gets a success reply.
		return ok();
	}

	public Object record_chat(Req q) {
		db.add("chatlog", "client_id", me(q).s("id"), "topic_id", q.p("topic_id"), "other_username", q.p("other_username"), "mode", q.p("mode"));
		return ok();
	}

	// ---- follows and user lists

	public Object save_friend(Req q) {
		Row u = me(q);
		if (user(q.p("friendid")) == null || u.is("id", q.p("friendid")))
			return fail("用户不存在");
		if (db.one("relations", "client_id", u.s("id"), "friendid", q.p("friendid"), "friendtype", q.p("friendtype")) == null) {
			db.add("relations", "client_id", u.s("id"), "friendid", q.p("friendid"), "friendtype", q.p("friendtype"));
			if (q.is("friendtype", "1"))
				push(q.p("friendid"), "12", u, "关注了您");
		}
		return ok();
	}

	public Object remove_friend(Req q) {
		Row r = db.one("relations", "client_id", me(q).s("id"), "friendid", q.p("friendid"), "friendtype", q.p("friendtype"));
		if (r != null)
			db.remove("relations", r);
		return ok();
	}

	/** Ids of the users a user follows (type 1) or blacklists (type 2), or of his followers. */
	List<String> rel(String id, String type, boolean fans) {
		List<String> l = new ArrayList<String>();
		for (Row r : db.where("relations", fans ? "friendid" : "client_id", id, "friendtype", type))
			l.add(r.s(fans ? "client_id" : "friendid"));
		return l;
	}

	List<Row> doctors() {
		return db.where("users", "clienttype", "2", "doctorflag", "1");
	}

	static boolean has(Row r, String f, String text) {
		return text.length() == 0 || text.startsWith("不限") || r.s(f).contains(text);
	}

	public Object get_client_list(Req q) {
		Row me = viewer(q);
		int kt = q.n("keytype");
		String k = q.p("keyid");
		if (kt != 8 && me == null)
			throw new Relogin();
		List<Row> l = new ArrayList<Row>();
		if (kt >= 1 && kt <= 4) {
			List<String> ids = kt == 2 ? rel(k, "1", true) : rel(k, kt == 4 ? "2" : "1", false);
			if (kt == 3)
				ids.retainAll(rel(k, "1", true));
			for (String id : ids)
				if (user(id) != null)
					l.add(user(id));
		} else if (kt == 5 || kt == 6) {
			for (Row r : db.where("members", "topic_id", k, "state", "2"))
				if (user(r.s("client_id")) != null && user(r.s("client_id")).is("clienttype", kt == 5 ? "1" : "2"))
					l.add(user(r.s("client_id")));
		} else if (kt == 7) {
			for (Row u : db.all("users"))
				if (u.s("nickname").contains(k) || u.s("mobile").contains(k))
					l.add(u);
		} else if (kt == 24)
			l = db.where("users", "clienttype", "1", "sectiontype", k);
		else
			for (Row u : doctors())
				if (kt == 8 ? u.is("doctorhospital", k) : kt == 22 || kt == 29 ? u.is("doctordept", k) : kt == 23 ? u.is("doctorhospital", k)
						&& u.is("doctordept", q.p("dept")) : kt == 20 ? u.s("24hdoctormobile").length() > 0 : kt == 25 || kt == 30
						|| kt == 32 ? u.is("onlineflag", "1") : true)
					l.add(u);
		if (kt == 30)
			return ok(m("nums", "" + l.size(), "token", "", "keytype", "30", "keyid", k, "clienttype", "2"));
		if (kt == 31)
			Collections.sort(l, new Comparator<Row>() {
				public int compare(Row a, Row b) {
					return rel(b.s("id"), "1", true).size() - rel(a.s("id"), "1", true).size();
				}
			});
		if ((kt <= 4 || kt == 7) && (q.is("clienttype", "1") || q.is("clienttype", "2")))
			l = filter(l, "clienttype", q.p("clienttype"));
		return users(page(q, l), me);
	}

	static List<Row> filter(List<Row> l, String f, String v) {
		List<Row> r = new ArrayList<Row>();
		for (Row x : l)
			if (x.is(f, v))
				r.add(x);
		return r;
	}

	Object users(List<Row> l, Row me) {
		List<Object> out = new ArrayList<Object>();
		for (Row u : l)
			out.add(userView(u, me));
		return list(out);
	}

	/** Rows nearest first from the point (lng, lat). */
	static List<Row> near(List<Row> l, Req q) {
		final Row at = new Row().set("lng", q.p("lng"), "lat", q.p("lat"));
		List<Row> r = new ArrayList<Row>();
		for (Row x : l)
			if (x.s("lng").length() > 0)
				r.add(x);
		Collections.sort(r, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return Double.valueOf(distance(at, a)).compareTo(Double.valueOf(distance(at, b)));
			}
		});
		return r;
	}

	List<Row> others(String clienttype, Row me) {
		List<Row> l = "2".equals(clienttype) ? doctors() : db.where("users", "clienttype", "1");
		l.remove(me);
		return l;
	}

	/** Users nearest first; with a topicid, its members only. */
	Object nearUsers(Req q, String clienttype) {
		Row me = me(q);
		List<Row> l = others(clienttype, me);
		for (Row u : new ArrayList<Row>(l))
			if (q.has("topicid") && db.one("members", "topic_id", q.p("topicid"), "client_id", u.s("id"), "state", "2") == null)
				l.remove(u);
		l = page(q, near(l, q));
		List<Object> out = new ArrayList<Object>();
		for (Row u : l) {
			Map<String, Object> v = userView(u, me);
			v.put("distance", distance(new Row().set("lng", q.p("lng"), "lat", q.p("lat")), u));
			out.add(v);
		}
		return list(out);
	}

	public Object get_client_near(Req q) {
		return nearUsers(q, q.or("keytype", "1"));
	}

	public Object m_get_topicmother_near(Req q) {
		return nearUsers(q, "1");
	}

	public Object m_get_topicmother_samestatus(Req q) {
		Row me = me(q);
		List<Row> l = q.is("topicid", me.s("id")) ? new ArrayList<Row>() : db.where("users", "clienttype", "1", "sectiontype", q.p("topicid"));
		l.remove(me);
		return users(page(q, l), me);
	}

	public Object m_get_doctor_list(Req q) {
		Row me = me(q);
		List<Row> l = new ArrayList<Row>();
		for (Row u : doctors())
			if (has(u, "doctordept", q.p("deptname")) && has(u, "district_name", q.p("cityname")))
				l.add(u);
		if (q.is("keytype", "0") && q.has("lng"))
			l = near(l, q);
		if (q.is("keytype", "1")) // 按好评: the best rated first
			Collections.sort(l, new Comparator<Row>() {
				public int compare(Row a, Row b) {
					return Double.compare(b.d("clientscore"), a.d("clientscore"));
				}
			});
		return users(page(q, l), me);
	}

	public Object m_get_frienddoctor_list(Req q) {
		Row me = me(q);
		List<Row> l = new ArrayList<Row>();
		for (String id : rel(me.s("id"), "1", false))
			if (user(id) != null && doctor(user(id)))
				l.add(user(id));
		return users(l, me);
	}

	public Object m_get_recommonddoctor_list(Req q) {
		Row me = me(q);
		List<Row> l = new ArrayList<Row>();
		for (Row u : doctors())
			if (has(u, "district_name", q.p("cityname")))
				l.add(u);
		if (l.isEmpty())
			l = doctors();
		return users(l.subList(0, Math.min(PS, l.size())), me);
	}

	// ---- topics

	Map<String, Object> topic(Row t, Row me) {
		Map<String, Object> m = author(o(t, TOPIC), t.s("client_id"));
		String id = t.s("id"), today = Store.now().substring(0, 10);
		int d = 0, mo = 0, n = 0;
		for (Row r : db.where("members", "topic_id", id, "state", "2"))
			if (user(r.s("client_id")) != null && doctor(user(r.s("client_id"))))
				d++;
			else
				mo++;
		List<Row> blogs = db.where("blogs", "topic_id", id);
		for (Row b : blogs)
			if (b.s("regdate").startsWith(today))
				n++;
		Row last = blogs.isEmpty() ? null : blogs.get(blogs.size() - 1);
		Row mine = me == null ? null : db.one("members", "topic_id", id, "client_id", me.s("id"));
		m.put("imgurl", t.s("imgurl").length() == 0 ? url("yyzj/images/default.png") : t.s("imgurl"));
		m.put("doctorcount", "" + d);
		m.put("mothercount", "" + mo);
		m.put("blogcount", "" + blogs.size());
		m.put("jointype", mine == null ? "4" : mine.s("state"));
		m.put("newpostscount", "" + n);
		m.put("newblogflag", n > 0 ? "1" : "0");
		m.put("lastblogdate", last == null ? "" : last.s("regdate"));
		m.put("blogwords", last == null ? "" : last.s("headline"));
		m.put("currentdate", Store.now());
		m.put("distance", me == null ? "0" : distance(me, t));
		for (String f : "checkflag checktype lng lat".split(" "))
			m.put(f, num(t.s(f)));
		return m;
	}

	Object topics(List<Row> l, Row me) {
		List<Object> out = new ArrayList<Object>();
		for (Row t : l)
			out.add(topic(t, me));
		return list(out);
	}

	Map<String, Object> topicInfo(Row t, Row me) {
		Map<String, Object> m = topic(t, me);
		for (String f : "selftypename client_id grouptype_id group_name".split(" "))
			m.put(f, t.s(f));
		m.put("imglist", view(db.where("images", "keytype", "3", "keyid", t.s("id")), IMAGE));
		List<Object> ds = new ArrayList<Object>(), ms = new ArrayList<Object>();
		for (Row r : db.where("members", "topic_id", t.s("id"), "state", "2")) {
			Row u = user(r.s("client_id"));
			if (u != null)
				(doctor(u) ? ds : ms).add(m("id", r.s("id"), "client_id", u.s("id"), "avatar", avatar(u)));
		}
		m.put("doctorlist", ds);
		m.put("motherlist", ms);
		return m;
	}

	Row topicOf(Req q) {
		return db.get("topics", q.p("topic_id"));
	}

	public Object get_topic_grant(Req q) {
		Row u = me(q);
		int max = db.get("sysinfo", "1").i(doctor(u) ? "doctor_topic_max" : "mother_topic_max");
		return db.count("topics", "client_id", u.s("id")) < max ? ok() : fail("您创建的专题已达上限");
	}

	public Object save_add_topic(Req q) {
		Row u = me(q), g = db.get("grouptype", q.p("grouptype_id"));
		String sys = g == null ? q.p("group_name") : g.s("grouptype_name");
		Row t = db.add("topics", "client_id", u.s("id"), "title", q.p("title"), "content", q.p("content"), "grouptype_id", q.p("grouptype_id"),
				"group_name", q.p("group_name"), "systypename", sys, "selftypename", q.p("group_name"), "district_name", q.p("district_name"),
				"circle", q.p("circle"), "lng", q.p("lng"), "lat", q.p("lat"), "checkflag", q.or("checkflag", "0"), "checktype", "2", "imgurl", "");
		db.add("members", "topic_id", t.s("id"), "client_id", u.s("id"), "state", "2");
		db.add("dynamics", "client_id", u.s("id"), "keytype", "4", "keyid", t.s("id"), "field0", sys, "field1", t.s("title"), "field2",
				t.s("group_name"), "field3", t.s("district_name"));
		return ok(m("topic_id", t.s("id")));
	}

	public Object get_topic_detail(Req q) {
		Row me = me(q), t = topicOf(q);
		return t == null ? fail("专题不存在") : ok(topicInfo(t, me));
	}

	public Object get_edit_topic(Req q) {
		return get_topic_detail(q);
	}

	public Object save_edit_topic(Req q) {
		Row me = me(q), t = topicOf(q);
		if (t == null || !t.is("client_id", me.s("id")))
			return fail("只有专题创建者可以编辑");
		for (String f : "title content district_name checkflag circle".split(" "))
			if (q.has(f))
				t.set(f, q.p(f));
		return ok();
	}

	public Object join_topic(Req q) {
		Row me = me(q), t = topicOf(q);
		if (t == null)
			return fail("专题不存在");
		Row r = db.one("members", "topic_id", t.s("id"), "client_id", me.s("id"));
		if (r != null && r.is("state", "2"))
			return fail("您已经是专题成员");
		if (db.count("members", "topic_id", t.s("id"), "state", "2") >= 500)
			return err(405, "专题成员已满");
		if (r == null)
			r = db.add("members", "topic_id", t.s("id"), "client_id", me.s("id"));
		r.set("state", t.is("checkflag", "1") ? "1" : "2");
		if (r.is("state", "1"))
			push(t.s("client_id"), "05", me, "申请加入专题" + t.s("title"));
		return env(1, 0, r.is("state", "1") ? "申请已提交，请等待审核" : "加入成功", null);
	}

	public Object quit_topic(Req q) {
		Row me = me(q), t = topicOf(q);
		String id = q.or("client_id", me.s("id"));
		if (t == null || !(me.is("id", id) || t.is("client_id", me.s("id"))) || t.is("client_id", id))
			return fail("无法退出该专题");
		Row r = db.one("members", "topic_id", t.s("id"), "client_id", id);
		if (r != null)
			db.remove("members", r);
		return ok();
	}

	public Object check_join(Req q) {
		Row me = me(q), t = topicOf(q);
		Row r = t == null ? null : db.one("members", "topic_id", t.s("id"), "client_id", q.p("client_id"));
		if (r == null || !t.is("client_id", me.s("id")))
			return fail("申请不存在");
		r.set("state", q.p("checktype"));
		return ok();
	}

	/** Join requests: keytype 1 others' to my topics (client_infor = applicant), 2 mine to others' topics (= owner). */
	public Object get_join_list(Req q) {
		Row me = me(q);
		boolean mine = q.is("keytype", "2");
		List<Object> out = new ArrayList<Object>();
		List<Row> l = new ArrayList<Row>();
		for (Row r : desc(db.all("members"))) {
			Row t = db.get("topics", r.s("topic_id"));
			if (t != null && !t.is("client_id", r.s("client_id")) && (mine ? r.is("client_id", me.s("id")) : t.is("client_id", me.s("id"))))
				l.add(r);
		}
		for (Row r : page(q, l)) {
			Row t = db.get("topics", r.s("topic_id"));
			out.add(author(m("checktype", r.s("state"), "regdate", r.s("regdate"), "topic_id", t.s("id"), "title", t.s("title")),
					mine ? t.s("client_id") : r.s("client_id")));
		}
		return list(out);
	}

	public Object get_topic_list(Req q) {
		Row me = me(q);
		int kt = q.n("keytype");
		String k = q.p("keyid");
		List<Row> l = new ArrayList<Row>();
		for (Row t : desc(db.all("topics")))
			if (kt == 2 || kt == 6 ? t.is("client_id", k) : kt == 7 ? db.one("members", "topic_id", t.s("id"), "client_id", k, "state", "2") != null
					: kt == 5 ? t.s("title").contains(k) || t.s("content").contains(k) : kt == 8 ? t.is("grouptype_id", q.p("grouptype_id"))
							&& t.s("group_name").contains(q.p("group_name")) && (t.s("title").contains(k) || t.s("content").contains(k)) : kt == 9 ? t.s("group_name").contains(q.or("group_name", k))
							&& (!q.has("grouptype_id") || t.is("grouptype_id", q.p("grouptype_id"))) : true)
				l.add(t);
		if (kt == 10)
			hot(l);
		return topics(page(q, l), me);
	}

	/** Sorts topics by member count, most first. */
	void hot(List<Row> l) {
		Collections.sort(l, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return db.count("members", "topic_id", b.s("id")) - db.count("members", "topic_id", a.s("id"));
			}
		});
	}

	/** Topics nearest first, each with its distance from the point sent. */
	public Object get_topic_near(Req q) {
		Row me = me(q), at = new Row().set("lng", q.p("lng"), "lat", q.p("lat"));
		List<Object> out = new ArrayList<Object>();
		for (Row t : page(q, near(db.all("topics"), q))) {
			Map<String, Object> m = topic(t, me);
			m.put("distance", distance(at, t));
			out.add(m);
		}
		return list(out);
	}

	/** Doctors' topics: keytype 1 paediatrics, 2 obstetrics. */
	List<Row> docTopics(String keytype) {
		List<Row> l = new ArrayList<Row>();
		for (Row t : desc(db.all("topics"))) {
			Row u = user(t.s("client_id"));
			String dept = u == null ? "" : u.s("doctordept");
			if (u != null && doctor(u) && ("1".equals(keytype) ? dept.contains("儿") : "2".equals(keytype) ? dept.contains("产") || dept.contains("妇") : true))
				l.add(t);
		}
		return l;
	}

	/** Mothers' topics: 生活杂谈 or the others. */
	List<Row> momTopics(boolean life) {
		List<Row> l = new ArrayList<Row>();
		for (Row t : desc(db.all("topics")))
			if (user(t.s("client_id")) != null && !doctor(user(t.s("client_id"))) && t.s("systypename").contains("生活杂谈") == life)
				l.add(t);
		return l;
	}

	/** Doctors' topics in the owner's city (cityname), by keyid: 1 nearby, 2 hot, 3 doctor level, 4 good service reviews. */
	public Object m_get_doctortopic_list(Req q) {
		Row me = me(q);
		List<Row> l = new ArrayList<Row>();
		for (Row t : docTopics(q.p("keytype")))
			if (has(user(t.s("client_id")), "district_name", q.p("cityname")))
				l.add(t);
		if (q.is("keyid", "1") && q.has("lng"))
			l = near(l, q);
		else if (q.is("keyid", "2"))
			hot(l);
		else if (q.is("keyid", "3") || q.is("keyid", "4"))
			byOwner(l, q.is("keyid", "3"));
		return topics(page(q, l), me);
	}

	/** Sorts topics by their owner, first the highest doctor level (level) or the most good service reviews. */
	void byOwner(List<Row> l, final boolean level) {
		final List<String> levels = Arrays.asList("住院医师", "主治医师", "副主任医师", "主任医师");
		Collections.sort(l, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return rank(b) - rank(a);
			}

			int rank(Row t) {
				String id = t.s("client_id");
				return level ? levels.indexOf(user(id).s("doctorlevel")) : db.count("packdetail", "doctor_id", id, "replytype", "2");
			}
		});
	}

	public Object m_get_mothertopic_list(Req q) {
		return topics(page(q, momTopics(q.is("keytype", "1"))), me(q));
	}

	/** The four rows of the app's fixed topic menu (MTotalTopicAdapter): ids 1 to 4, each with its list's count. */
	public Object m_get_topic_category(Req q) {
		me(q);
		String[] names = { "儿科专家", "妇产科专家", "生活杂谈", "同城" };
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			List<Row> ts = i < 2 ? docTopics("" + (i + 1)) : momTopics(i == 2);
			List<Object> titles = new ArrayList<Object>();
			for (Row t : ts.subList(0, Math.min(3, ts.size())))
				titles.add(t.s("title"));
			Map<String, Object> m = m("id", "" + (i + 1), "name", names[i], "nums", "" + ts.size());
			m.put("title", titles);
			out.add(m);
		}
		return list(out);
	}

	public Object m_get_topicads_list(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row t : desc(db.all("topics")))
			if (t.s("imgurl").length() > 0 && out.size() < 5)
				out.add(m("id", t.s("id"), "imgurl", t.s("imgurl")));
		return list(out);
	}

	// ---- blogs and replies

	Map<String, Object> blog(Row b) {
		Map<String, Object> m = author(o(b, BLOG), b.s("client_id"));
		Row t = db.get("topics", b.s("topic_id"));
		m.put("title", t == null ? "" : t.s("title"));
		for (String f : "replycount goodcount favoritecount iselite istop imgwidth imgheight".split(" "))
			m.put(f, num(b.s(f)));
		return m;
	}

	Object blogs(List<Row> l) {
		List<Object> out = new ArrayList<Object>();
		for (Row b : l)
			out.add(blog(b));
		return list(out);
	}

	public Object save_blog(Req q) {
		Row me = me(q), t = topicOf(q);
		if (t == null)
			return env(0, 0, "专题不存在", Collections.singletonList(m("blog_id", "")));
		Row b = db.add("blogs", "topic_id", t.s("id"), "client_id", me.s("id"), "headline", q.p("headline"), "content", q.p("content"),
				"imgurl", "", "imgurlbig", "", "replycount", "0", "goodcount", "0", "favoritecount", "0", "iselite", "0", "istop", "0");
		b.set("updatetime", b.s("regdate"));
		db.add("dynamics", "client_id", me.s("id"), "keytype", "11", "keyid", b.s("id"), "field0", b.s("headline"), "field1", t.s("title"),
				"field2", "", "field3", b.s("content"));
		// the topic's owner is told of the new post: its fields as ChatReceiver splits a systype 04 notice
		String s = "|M#m@zZ!B|";
		if (!t.is("client_id", me.s("id")))
			srv.chat.notice(t.s("client_id"), "04", t.s("title") + s + b.s("headline") + s + me.s("nickname") + s + me.s("clienttype") + s
					+ b.s("regdate") + s + t.s("id") + s + b.s("id"));
		return ok(m("blog_id", b.s("id")));
	}

	public Object push_blog(Req q) {
		// Only the token is checked here; nothing is pushed.
		me(q);
		return ok();
	}

	public Object get_blog_list(Req q) {
		me(q);
		int kt = q.n("keytype");
		final String k = q.p("keyid");
		List<Row> l = new ArrayList<Row>();
		for (Row b : desc(db.all("blogs"))) {
			Row a = user(b.s("client_id"));
			if (kt == 1 || kt == 3 ? b.is("client_id", k) : kt == 2 ? db.one("favorites", "client_id", k, "blog_id", b.s("id")) != null
					: kt == 8 ? db.one("replies", "client_id", k, "blog_id", b.s("id")) != null : b.is("topic_id", k)
							&& (kt != 6 || b.is("iselite", "1")) && (kt != 7 || a != null && doctor(a)))
				l.add(b);
		}
		final boolean top = kt == 4 || kt == 6 || kt == 7, upd = q.is("ordertype", "3");
		Collections.sort(l, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				int c = top ? b.i("istop") - a.i("istop") : 0;
				return c != 0 ? c : upd ? b.s("updatetime").compareTo(a.s("updatetime")) : 0;
			}
		});
		return blogs(page(q, l));
	}

	Row blogOf(Req q) {
		return db.get("blogs", q.p("blog_id"));
	}

	public Object get_blog_detail(Req q) {
		me(q);
		Row b = blogOf(q);
		return b == null ? ok() : ok(blog(b));
	}

	public Object get_new_blog_list(Req q) {
		Row me = me(q);
		List<Row> l = new ArrayList<Row>();
		for (Row b : desc(db.all("blogs"))) {
			Row t = db.get("topics", b.s("topic_id"));
			if (t != null && db.one("members", "topic_id", t.s("id"), "client_id", me.s("id"), "state", "2") != null)
				l.add(b);
		}
		List<Object> out = new ArrayList<Object>();
		for (Row b : page(q, l)) {
			Row t = db.get("topics", b.s("topic_id"));
			out.add(author(m("id", b.s("id"), "topic_id", t.s("id"), "title", t.s("title"), "headline", b.s("headline"), "content",
					b.s("content"), "regdate", b.s("regdate")), b.s("client_id")));
		}
		return list(out);
	}

	/** Sets a blog flag; only the topic's owner may. */
	Object flag(Req q, String f, String v) {
		Row me = me(q), b = blogOf(q);
		Row t = b == null ? null : db.get("topics", b.s("topic_id"));
		if (t == null || !t.is("client_id", me.s("id")))
			return fail("只有专题创建者可以操作");
		b.set(f, v);
		return ok();
	}

	public Object set_elite_blog(Req q) {
		return flag(q, "iselite", "1");
	}

	public Object cancel_elite_blog(Req q) {
		return flag(q, "iselite", "0");
	}

	public Object set_top_blog(Req q) {
		return flag(q, "istop", "1");
	}

	public Object cancel_top_blog(Req q) {
		return flag(q, "istop", "0");
	}

	public Object remove_data(Req q) {
		Row me = me(q);
		String id = q.p("keyid"), my = me.s("id");
		if (q.is("keytype", "1")) {
			Row t = db.get("topics", id);
			if (t == null || !t.is("client_id", my))
				return fail("无权删除");
			db.remove("topics", t);
			db.all("members").removeAll(db.where("members", "topic_id", id));
			db.all("blogs").removeAll(db.where("blogs", "topic_id", id));
		} else if (q.is("keytype", "2")) {
			Row b = db.get("blogs", id), t = b == null ? null : db.get("topics", b.s("topic_id"));
			if (b == null || !(b.is("client_id", my) || t != null && t.is("client_id", my)))
				return fail("无权删除");
			db.remove("blogs", b);
			db.all("replies").removeAll(db.where("replies", "blog_id", id));
		} else {
			Row r = db.get("replies", id), b = r == null ? null : db.get("blogs", r.s("blog_id"));
			if (r == null || !(r.is("client_id", my) || b != null && b.is("client_id", my)))
				return fail("无权删除");
			db.remove("replies", r);
			db.all("replies").removeAll(db.where("replies", "reply_id", id));
			if (b != null)
				b.set("replycount", "" + db.count("replies", "blog_id", b.s("id")));
		}
		return ok();
	}

	Map<String, Object> sub(Row r) {
		return author(o(r, SUBREPLY), r.s("client_id"));
	}

	public Object get_reply_list(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row r : page(q, db.where("replies", "blog_id", q.p("blog_id"), "reply_id", "0"))) {
			Map<String, Object> m = author(o(r, "id client_id blog_id content nickname avatar regdate clienttype floor client_infor forbidflag floor_new reply_num"), r.s("client_id"));
			List<Row> subs = db.where("replies", "reply_id", r.s("id"));
			List<Object> sl = new ArrayList<Object>();
			for (Row s : subs.subList(0, Math.min(3, subs.size())))
				sl.add(sub(s));
			m.put("reply_num", "" + subs.size());
			m.put("reply_floor_list", sl);
			out.add(m);
		}
		return list(out);
	}

	public Object save_reply(Req q) {
		Row me = me(q), b = blogOf(q);
		if (b == null)
			return fail("帖子不存在");
		boolean floor = !q.is("keytype", "2");
		Row f = floor ? null : db.get("replies", q.p("reply_id"));
		if (f != null && !f.is("reply_id", "0")) // a reply to a reply within the floor: in that floor
			f = db.get("replies", f.s("reply_id"));
		if (!floor && f == null)
			return fail("回复不存在");
		int n = floor ? db.count("replies", "blog_id", b.s("id"), "reply_id", "0") + 1 : f.i("floor");
		Row r = db.add("replies", "blog_id", b.s("id"), "client_id", me.s("id"), "parentid", q.p("parentid"), "reply_id", floor ? "0"
				: f.s("id"), "floor", "" + n, "floor_new", "" + n, "content", q.p("content"), "forbidflag", "0");
		b.set("replycount", "" + db.count("replies", "blog_id", b.s("id")), "updatetime", r.s("regdate"));
		String to = q.or("parentid", floor ? b.s("client_id") : f.s("client_id"));
		Row t = db.get("topics", b.s("topic_id"));
		if (!to.equals(me.s("id")) && user(to) != null) {
			db.add("notices", "client_id", to, "from_id", me.s("id"), "keytype", "2", "msgtype", floor ? "1" : "2", "content", r.s("content"),
					"blog_id", b.s("id"), "reply_id", floor ? r.s("id") : f.s("id"), "floor", "" + n, "title", b.s("headline"), "blog_content",
					b.s("content"), "topic_content", t == null ? "" : t.s("title"), "lookflag", "0");
			push(to, "03", me, "回复了你的帖子");
		}
		return ok(m("current_page", "" + (n - 1) / PS));
	}

	public Object get_reply_floor_list(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row s : page(q, db.where("replies", "reply_id", q.p("reply_id"))))
			out.add(sub(s));
		return list(out);
	}

	public Object get_floor_detail(Req q) {
		me(q);
		Row r = db.get("replies", q.p("reply_id"));
		return r == null ? fail("回复不存在") : ok(author(o(r, "id forbidflag floor_new content regdate"), r.s("client_id")));
	}

	/** Adds the user's mark (favourite or like) to a blog once; code when already there. */
	Object mark(Req q, String table, String counter, int code, String msg) {
		Row me = me(q), b = blogOf(q);
		if (b == null)
			return fail("帖子不存在");
		if (db.one(table, "client_id", me.s("id"), "blog_id", b.s("id")) != null)
			return err(code, msg);
		db.add(table, "client_id", me.s("id"), "blog_id", b.s("id"));
		b.set(counter, "" + db.count(table, "blog_id", b.s("id")));
		return ok();
	}

	public Object save_favorite(Req q) {
		return mark(q, "favorites", "favoritecount", 108, "您已经收藏过了");
	}

	public Object save_good(Req q) {
		return mark(q, "goods", "goodcount", 605, "您已经赞过了");
	}

	// ---- notices and feeds

	public Object get_notice_list(Req q) {
		Row me = me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row n : page(q, desc(db.where("notices", "client_id", me.s("id"), "keytype", q.or("keytype", "2")))))
			out.add(author(o(n, "id content lookflag regdate blog_id client_infor avatar blog_content title msgtype floor keytype reply_id topic_content"),
					n.s("from_id")));
		return list(out);
	}

	Row notice(Req q, Row me) {
		return db.one("notices", "id", q.p("keyid"), "client_id", me.s("id"));
	}

	public Object save_lookflag(Req q) {
		Row me = viewer(q);
		if (me == null && user(q.p("token")) == null)
			throw new Relogin();
		Row n = notice(q, me == null ? user(q.p("token")) : me);
		if (n != null)
			n.set("lookflag", "1");
		return ok();
	}

	public Object remove_notice(Req q) {
		Row n = notice(q, me(q));
		if (n != null)
			db.remove("notices", n);
		return ok();
	}

	public Object clear_notice(Req q) {
		db.all("notices").removeAll(db.where("notices", "client_id", me(q).s("id"), "keytype", q.or("keytype", "2")));
		return ok();
	}

	/** Activity of the users the token's user follows, newest first. */
	List<Row> followed(Row me, String clienttype) {
		List<String> ids = rel(me.s("id"), "1", false);
		List<Row> l = new ArrayList<Row>();
		for (Row d : desc(db.all("dynamics")))
			if (ids.contains(d.s("client_id")) && user(d.s("client_id")) != null && (clienttype.length() == 0 || user(d.s("client_id")).is("clienttype", clienttype)))
				l.add(d);
		return l;
	}

	public Object get_dynamic_count(Req q) {
		int n = 0;
		for (Row d : followed(me(q), ""))
			if (d.s("regdate").compareTo(q.or("request_time", "")) > 0)
				n++;
		return ok(m("dynamic_count", "" + n));
	}

	public Object get_follow_dynamic(Req q) {
		List<Object> out = new ArrayList<Object>();
		for (Row d : page(q, followed(me(q), q.p("clienttype")))) {
			Map<String, Object> m = author(o(d, "client_id keyid keytype field0 field1 field2 field3 regdate"), d.s("client_id"));
			m.put("request_time", Store.now());
			out.add(m);
		}
		return list(out);
	}

	/** A post in the home feed; field5 is its id in the pages (the app pages by it) and its time in the followed list (merged by it). */
	Map<String, Object> feedBlog(Row b, String keytype, String field5) {
		Row t = db.get("topics", b.s("topic_id")), a = user(b.s("client_id"));
		return m("contentid", b.s("id"), "img", b.s("imgurl"), "typeid", "2", "keytype", keytype, "field0", b.s("headline"), "field1",
				t == null ? "" : t.s("title"), "field2", a == null ? "" : a.s("nickname"), "field3", b.s("regdate"), "field4", num(b.s("replycount")),
				"field5", field5);
	}

	/** The home feed: elite blogs (recommended), other blogs (hot), doctors, and followed users' blogs. */
	Object feed(Req q, boolean refresh) {
		Row me = me(q);
		int rb = q.n("recommond_blogid"), hb = q.n("hot_blogid"), rd = q.n("recommond_doctorid");
		if (hb <= 0)
			hb = Integer.MAX_VALUE;
		String since = q.or("refresh_time", "");
		List<Object> data = new ArrayList<Object>(), att = new ArrayList<Object>();
		List<String> ids = rel(me.s("id"), "1", false);
		for (Row b : desc(db.all("blogs"))) {
			if (refresh && b.s("regdate").compareTo(since) <= 0)
				continue;
			if (b.is("iselite", "1") && b.i("id") > rb && data.size() < PS)
				data.add(feedBlog(b, "1", b.s("id")));
			else if (!b.is("iselite", "1") && (refresh || b.i("id") < hb) && data.size() < PS)
				data.add(feedBlog(b, "2", b.s("id")));
			if (ids.contains(b.s("client_id")) && att.size() < PS)
				att.add(feedBlog(b, "2", b.s("regdate")));
		}
		if (!refresh)
			for (Row d : doctors())
				if (d.i("id") > rd && data.size() < PS + 2)
					data.add(m("contentid", d.s("id"), "img", avatar(d), "typeid", "3", "keytype", "1", "field0", d.s("nickname"), "field1",
							d.s("doctorhospital"), "field2", "" + rel(d.s("id"), "1", true).size(), "field3", d.s("doctordept"), "field4",
							d.s("doctorlevel"), "field5", d.s("id")));
		Map<String, Object> infor = m("refresh_time", Store.now());
		infor.put("data", data);
		infor.put("attention", att);
		Map<String, Object> e = env(1, 0, "操作成功", null);
		e.put("infor", infor);
		return e;
	}

	public Object get_home_dynamic(Req q) {
		return feed(q, false);
	}

	public Object get_refresh_dynamic(Req q) {
		return feed(q, true);
	}
}
