// Stand-in for the app's PHP web service (yyzj/webservice): doctor services and their purchase,
// questions, tracks, health records, schedules, money, promotions and the seed taxonomies.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Store.Row;

public class Actions extends Social {

	static final String SHOW = "id packtype totalcount needfee validdays regdate doctor_id accountpwd checktype description is_usable_1 is_usable_2";
	static final String PACK = "id client_id packtype currentcount totalcount needfee validdays status startdate enddate regdate avatar client_infor description mother_id doctor_id out_trade_no statustype";
	static final String USE = "id packtype sequence replytype replycontent regdate doctor_id duration tempmobile singlefee imgurl";
	static final String QUESTION = "id client_id status content imgurl imgurlbig audiourl ask_time nickname avatar reply_starttime reply_endtime replycontent replytype doctor_id endflag";

	Actions(BackendServer srv) {
		super(srv);
	}

	static String money(double d) {
		return String.format(java.util.Locale.US, "%.2f", d);
	}

	static String days(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	/** Pays from the balance: false (nothing changed) when it is short. */
	boolean pay(Row u, double fee, String typename) {
		if (u.d("accountfee") < fee)
			return false;
		u.set("accountfee", money(u.d("accountfee") - fee));
		db.add("trades", "client_id", u.s("id"), "out_trade_no", "" + System.currentTimeMillis(), "trade_no", "", "total_fee", money(fee),
				"trade_status", "TRADE_SUCCESS", "notify_reg_time", Store.now(), "typename", typename);
		return true;
	}

	// ---- show services and sign packages

	public Object d_save_show_service(Req q) {
		Row me = me(q);
		if (q.has("status") && !q.has("totalcount")) {
			Row s = db.one("signpack", "doctor_id", me.s("id"), "packtype", q.p("packtype"));
			if (s == null)
				s = db.add("signpack", "doctor_id", me.s("id"), "packtype", q.p("packtype"));
			s.set("needfee", q.p("needfee"), "status", q.p("status"));
			return ok();
		}
		Row s = db.add("packshow", "doctor_id", me.s("id"), "packtype", q.p("packtype"), "totalcount", q.p("totalcount"), "needfee",
				money(q.d("needfee")), "validdays", q.p("validdays"), "description", q.p("description"), "checktype", "2", "is_usable_1", "1",
				"is_usable_2", "1");
		db.add("dynamics", "client_id", me.s("id"), "keytype", "5", "keyid", me.s("id"), "field0", s.is("packtype", "1") ? "电话咨询" : "图文咨询",
				"field1", s.s("needfee"), "field2", s.s("totalcount"), "field3", s.s("validdays"));
		return ok(o(s, SHOW));
	}

	public Object d_get_packtype_list(Req q) {
		me(q);
		Map<String, Object> m = m();
		String[] keys = { "week", "halfyear", "oneyear" }, min = { "10", "100", "200" }, max = { "100", "1000", "2000" };
		for (int i = 0; i < 3; i++) {
			Row s = db.one("signpack", "doctor_id", q.p("doctor_id"), "packtype", "" + (i + 1));
			m.put(keys[i], m("minfee", min[i], "maxfee", max[i], "packtype", "" + (i + 1), "needfee", s == null ? "0" : s.s("needfee"), "status",
					s == null ? "0" : s.s("status")));
		}
		return ok(m);
	}

	public Object d_get_show_list(Req q) {
		me(q);
		return list(view(page(q, desc(db.where("packshow", "doctor_id", q.p("doctor_id")))), SHOW));
	}

	public Object d_get_show_detail(Req q) {
		me(q);
		Row s = db.get("packshow", q.p("packshow_id"));
		return s == null ? fail("服务不存在") : ok(o(s, SHOW));
	}

	public Object d_remove_show_service(Req q) {
		Row me = me(q), s = db.one("packshow", "id", q.p("packshow_id"), "doctor_id", me.s("id"));
		if (s == null)
			return fail("服务不存在");
		db.remove("packshow", s);
		return list(view(desc(db.where("packshow", "doctor_id", me.s("id"))), SHOW));
	}

	/** Buys a show service (with totalcount) or a sign package from the balance. */
	public Object m_save_service(Req q) {
		Row me = me(q), d = user(q.p("doctor_id"));
		if (d == null)
			return fail("医生不存在");
		boolean sign = !q.has("totalcount");
		for (Row p : db.where("packpay", "mother_id", me.s("id"), "doctor_id", d.s("id"), "packtype", q.p("packtype"), "is_sign", sign ? "1" : "0"))
			if (p.s("enddate").compareTo(Store.now()) > 0 && (sign || p.i("currentcount") < p.i("totalcount")))
				return err(108, "您已购买过该服务");
		String valid = sign ? (q.is("packtype", "1") ? "7" : q.is("packtype", "2") ? "182" : "365") : q.p("validdays");
		if (!pay(me, q.d("needfee"), sign ? "签约私人医生" : "购买服务"))
			return err(106, "余额不足");
		d.set("withdrawfee", money(d.d("withdrawfee") + q.d("needfee")));
		Row p = buy(me, d, q.p("packtype"), sign ? "0" : q.p("totalcount"), money(q.d("needfee")), valid, q.p("description"));
		p.set("memo", q.or("memo", ""), "is_sign", sign ? "1" : "0");
		if (sign)
			me.set("mydoctor_id", d.s("id"), "mydoctor_name", d.s("nickname"));
		return ok(m("packdetail_id", "", "packpay_id", p.s("id"), "id", p.s("id"), "name", d.s("nickname"), "member_start", p.s("startdate"),
				"member_end", p.s("enddate")));
	}

	Row buy(Row mother, Row doctor, String packtype, String totalcount, String fee, String validdays, String description) {
		return db.add("packpay", "mother_id", mother.s("id"), "doctor_id", doctor == null ? "" : doctor.s("id"), "packtype", packtype,
				"totalcount", totalcount, "currentcount", "0", "needfee", fee, "validdays", validdays, "description", description, "status",
				"1", "statustype", "2", "startdate", Store.now(), "enddate", days(Integer.parseInt(num(validdays))), "out_trade_no",
				"" + System.currentTimeMillis(), "is_sign", "0");
	}

	/** A purchase seen by the mother (client_infor = the doctor) or the doctor (= the buyer). */
	Object packs(List<Row> l, boolean ofDoctor) {
		List<Object> out = new ArrayList<Object>();
		for (Row p : l) {
			if (p.s("enddate").compareTo(Store.now()) < 0)
				p.set("statustype", "3");
			Map<String, Object> m = author(o(p, PACK), p.s(ofDoctor ? "mother_id" : "doctor_id"));
			m.put("client_id", p.s(ofDoctor ? "mother_id" : "doctor_id"));
			out.add(m);
		}
		return list(out);
	}

	public Object m_get_service_list(Req q) {
		Row me = me(q);
		return packs(page(q, byName(q, desc(db.where("packpay", "mother_id", q.or("mother_id", me.s("id")))), "doctor_id")), false);
	}

	/** The signed doctors, after the official 24h team (status 1 with the membership's end, else 0 with the free consults left). */
	@SuppressWarnings("unchecked")
	public Object m_get_privatedoctor_list(Req q) {
		Row me = me(q);
		Map<String, Object> r = (Map<String, Object>) packs(desc(db.where("packpay", "mother_id", me.s("id"), "is_sign", "1")), false);
		is_membership(q);
		boolean vip = me.is("membership", "1");
		((List<Object>) r.get("infor")).add(0, m("id", "0", "client_id", "1", "status", vip ? "1" : "0", "enddate", vip ? me.s("member_end")
				: "" + Math.max(0, FREE - db.count("questions", "client_id", me.s("id"))), "avatar", url("yyzj/images/default.png"),
				"client_infor", "1,2,24小时医生,专家团,全天在线,5,妈咪掌中宝,0,24hdoctor,1,1"));
		return r;
	}

	public Object d_get_service_list(Req q) {
		return packs(page(q, byName(q, desc(db.where("packpay", "doctor_id", me(q).s("id"))), "mother_id")), true);
	}

	/** Purchases: all (keytype 2, keyid 1), or those whose other party (the column) has the nickname keyid. */
	List<Row> byName(Req q, List<Row> all, String party) {
		List<Row> l = new ArrayList<Row>();
		for (Row p : all)
			if (!(q.is("keytype", "2") && q.has("keyid") && !q.is("keyid", "1")) || user(p.s(party)) != null
					&& user(p.s(party)).is("nickname", q.p("keyid")))
				l.add(p);
		return l;
	}

	/** One purchase, as the package's page shows it: client_infor = its doctor. */
	public Object get_service_detail(Req q) {
		me(q);
		Row p = db.get("packpay", q.p("packpay_id"));
		return p == null ? fail("服务不存在") : packs(Collections.singletonList(p), false);
	}

	public Object get_service_status(Req q) {
		me(q);
		Row d = user(q.p("doctor_id"));
		return d != null && d.is("switch", "1") ? ok() : err(204, "医生当前不在线");
	}

	public Object m_save_service_detail(Req q) {
		Row me = me(q), p = db.one("packpay", "id", q.p("packpay_id"), "mother_id", me.s("id"));
		if (p == null)
			return fail("服务不存在");
		if (p.i("totalcount") > 0 && p.i("currentcount") >= p.i("totalcount") || p.s("enddate").compareTo(Store.now()) < 0)
			return fail("服务已用完或已过期");
		p.set("currentcount", "" + (p.i("currentcount") + 1));
		Row d = db.add("packdetail", "packpay_id", p.s("id"), "sequence", p.s("currentcount"), "packtype", p.s("packtype"), "doctor_id",
				p.s("doctor_id"), "mother_id", me.s("id"), "tempmobile", q.or("tempmobile", ""), "doctordept", q.p("doctordept"), "duration", "0",
				"singlefee", money(p.d("needfee") / Math.max(1, p.i("totalcount"))), "imgurl", "", "replytype", "1", "replycontent", "", "endflag", "0");
		return ok(m("packdetail_id", d.s("id")));
	}

	Row use(Req q, Row me) {
		Row d = db.get("packdetail", q.p("packdetail_id"));
		return d != null && (d.is("mother_id", me.s("id")) || d.is("doctor_id", me.s("id"))) ? d : null;
	}

	public Object get_telephone_service(Req q) {
		Row d = use(q, me(q));
		if (d == null)
			return fail("服务不存在");
		d.set("tempmobile", q.p("tempmobile"));
		return ok();
	}

	public Object m_get_packdetail_list(Req q) {
		me(q);
		return list(view(page(q, desc(db.where("packdetail", "packpay_id", q.p("packpay_id")))), USE));
	}

	public Object get_reply_detail(Req q) {
		Row me = me(q);
		if (q.is("keytype", "1")) {
			Row x = db.get("questions", q.p("packdetail_id"));
			return x == null ? fail("问题不存在") : ok(m("id", x.s("id"), "sequence", "1", "replytype", x.s("replytype"), "replycontent",
					x.s("replycontent"), "regdate", x.s("regdate"), "endflag", x.s("endflag")));
		}
		Row d = use(q, me);
		return d == null ? fail("服务不存在") : ok(o(d, "id sequence replytype replycontent regdate endflag"));
	}

	public Object d_stop_service(Req q) {
		Row d = use(q, me(q));
		if (d == null)
			return fail("服务不存在");
		d.set("endflag", "1");
		return ok();
	}

	public Object m_save_service_reply(Req q) {
		Row d = use(q, me(q));
		if (d == null)
			return fail("服务不存在");
		d.set("replytype", q.p("replytype"), "replycontent", q.or("replycontent", ""), "endflag", "1");
		return ok();
	}

	public Object get_packdetail_count(Req q) {
		me(q);
		Row d = user(q.p("doctor_id"));
		Set<String> moms = new LinkedHashSet<String>();
		for (Row p : db.where("packpay", "doctor_id", q.p("doctor_id")))
			moms.add(p.s("mother_id"));
		return ok(author(m("totalcount", "" + db.count("packdetail", "doctor_id", q.p("doctor_id")), "mothercount", "" + moms.size(), "startdate",
				d == null ? "" : d.s("regdate")), q.p("doctor_id")));
	}

	public Object get_servicereply_count(Req q) {
		me(q);
		String id = q.p("doctor_id");
		int g = db.count("packdetail", "doctor_id", id, "replytype", "2"), p = db.count("packdetail", "doctor_id", id, "replytype", "3"), b = db
				.count("packdetail", "doctor_id", id, "replytype", "4");
		return ok(author(m("totalcount", "" + (g + p + b), "goodcount", "" + g, "plaincount", "" + p, "badcount", "" + b), id));
	}

	public Object get_appraise_list(Req q) {
		me(q);
		int kt = q.n("keytype");
		List<Row> l = new ArrayList<Row>();
		for (Row d : desc(db.where("packdetail", "doctor_id", q.p("doctor_id"))))
			if (kt == 5 || (kt <= 1 ? !d.is("replytype", "1") : d.is("replytype", "" + kt)))
				l.add(d);
		List<Object> out = new ArrayList<Object>();
		for (Row d : page(q, l))
			out.add(author(o(d, "id packtype sequence replytype replycontent regdate imgurl duration singlefee"), d.s("mother_id")));
		return list(out);
	}

	public Object get_hotservice_list(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row s : page(q, desc(db.all("packshow")))) {
			Row d = user(s.s("doctor_id"));
			if (d != null)
				out.add(m("keyid", d.s("id"), "nickname", d.s("nickname"), "avatar", avatar(d), "field0", d.s("doctorhospital"), "field3",
						s.is("packtype", "1") ? "1" : "2"));
		}
		return list(out);
	}

	public Object get_patient_list(Req q) {
		Row me = me(q);
		Set<String> ids = new LinkedHashSet<String>();
		for (Row p : desc(db.where("packpay", "doctor_id", q.or("doctor_id", me.s("id")))))
			if ((p.s("enddate").compareTo(Store.now()) > 0) == !q.is("statustype", "3"))
				ids.add(p.s("mother_id"));
		List<Row> l = new ArrayList<Row>();
		for (String id : ids)
			if (user(id) != null)
				l.add(user(id));
		List<Object> out = new ArrayList<Object>();
		for (Row u : page(q, l)) {
			Map<String, Object> m = o(u, "id clienttype nickname age avatar district_name sectionname");
			m.put("avatar", avatar(u));
			out.add(m);
		}
		return list(out);
	}

	public Object get_chat_list(Req q) {
		me(q);
		return list(view(page(q, db.where("chats", "packdetail_id", q.p("packdetail_id"))),
				"id fromjid tojid stanza regdate xtompacktype xtompackid xtompackcount xtompackseq packdetail_id"));
	}

	// ---- free questions

	/** Free questions of a mother who is no member. */
	static final int FREE = 3;

	public Object submit_question_nums(Req q) {
		return ok(m("nums", "" + Math.max(0, FREE - db.count("questions", "client_id", me(q).s("id")))));
	}

	public Object submit_question(Req q) {
		Row me = me(q);
		boolean member = me.is("membership", "1") && me.s("member_end").compareTo(Store.now()) > 0;
		if (!member && db.count("questions", "client_id", me.s("id")) >= FREE)
			return fail("您的免费咨询次数已用完");
		db.add("questions", "client_id", me.s("id"), "content", q.p("content"), "imgurl", q.p("imgurl"), "imgurlbig", q.p("imgurlbig"),
				"audiourl", q.p("audiourl"), "ask_time", Store.now(), "status", "1", "doctor_id", "", "replytype", "1", "endflag", "0");
		return ok();
	}

	public Object reply_question_nums(Req q) {
		me(q);
		return ok(m("nums", "" + db.count("questions", "status", "1")));
	}

	public Object push_question(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row x : db.where("questions", "status", "1")) {
			Map<String, Object> m = o(x, QUESTION);
			Row u = user(x.s("client_id"));
			m.put("nickname", u == null ? "" : u.s("nickname"));
			m.put("avatar", avatar(u));
			out.add(m);
		}
		return list(out);
	}

	public Object reply_question(Req q) {
		Row me = me(q), x = db.get("questions", q.p("question_id"));
		if (x == null || !x.is("status", "1"))
			return fail("该问题已被其他医生解答");
		x.set("doctor_id", me.s("id"), "status", "2", "reply_starttime", Store.now());
		return ok();
	}

	public Object save_question_reply(Req q) {
		Row x = db.one("questions", "id", q.p("question_id"), "client_id", me(q).s("id"));
		if (x == null)
			return fail("问题不存在");
		x.set("replytype", q.p("replytype"), "replycontent", q.or("replycontent", ""), "endflag", "1", "status", "3", "reply_endtime", Store.now());
		return ok();
	}

	/** The doctor ends a question he is answering. */
	public Object stop_question(Req q) {
		Row x = db.one("questions", "id", q.p("question_id"), "doctor_id", me(q).s("id"));
		if (x == null)
			return fail("问题不存在");
		x.set("endflag", "1", "reply_endtime", Store.now());
		return ok();
	}

	/** May the mother chat with client_id: type 1 an open use of a service, 2 an open question, 0 any mother or a doctor she has a current service of. */
	public Object get_chat_grant(Req q) {
		Row me = me(q), u = user(q.p("client_id"));
		if (u == null)
			return fail("用户不存在");
		boolean use = q.is("chatservice_type", "1");
		if (use || q.is("chatservice_type", "2")) {
			Row x = db.one(use ? "packdetail" : "questions", "id", q.p("packdetail_id"), use ? "mother_id" : "client_id", me.s("id"), "doctor_id", u.s("id"));
			return x == null ? fail("服务不存在") : x.is("endflag", "1") ? fail("本次咨询已结束") : ok();
		}
		if (!doctor(u))
			return ok();
		for (Row p : db.where("packpay", "mother_id", me.s("id"), "doctor_id", u.s("id")))
			if (p.s("enddate").compareTo(Store.now()) > 0)
				return ok();
		return fail("请先购买该医生的服务");
	}

	// ---- tracks (check-in requests)

	/** A pending (0) or accepted (1) request of the mother to the doctor. */
	Row applied(Row me, Row d) {
		for (Row t : db.where("tracks", "client_id", me.s("id"), "doctor_id", d.s("id")))
			if (t.is("status", "0") || t.is("status", "1"))
				return t;
		return null;
	}

	public Object m_get_track_grant(Req q) {
		Row me = me(q), d = user(q.p("doctor_id"));
		if (d == null || applied(me, d) != null)
			return fail("您已提交过申请");
		return ok(m("intro", ""));
	}

	public Object m_apply_track(Req q) {
		Row me = me(q), d = user(q.p("doctor_id"));
		if (d == null || !doctor(d))
			return fail("医生不存在");
		if (applied(me, d) != null)
			return fail("您已提交过申请");
		if (!q.has("content"))
			return fail("请描述您的情况");
		String c = q.p("content");
		Row t = db.add("tracks", "client_id", me.s("id"), "doctor_id", d.s("id"), "status", "0", "intro", c.length() > 20 ? c.substring(0, 20) + "..." : c,
				"content", c);
		push(d.s("id"), "14", me, "向您申请诊后跟踪");
		return env(1, 0, "申请已提交，请等待医生审核", Collections.singletonList(m("track_id", t.s("id"))));
	}

	Map<String, Object> track(Row t, String who, String fields) {
		Map<String, Object> m = o(t, fields);
		Row u = user(t.s(who));
		if (u != null)
			for (String f : fields.split(" "))
				if (!t.containsKey(f) && u.containsKey(f))
					m.put(f, u.s(f));
		m.put("avatar", avatar(u));
		m.put("imagelist", view(db.where("images", "keytype", "5", "keyid", t.s("id")), IMAGE));
		return m;
	}

	public Object m_get_track_list(Req q) {
		List<Object> out = new ArrayList<Object>();
		for (Row t : page(q, desc(db.where("tracks", "client_id", me(q).s("id")))))
			out.add(track(t, "doctor_id", "id client_id doctor_id status intro clienttype nickname avatar regdate"));
		return list(out);
	}

	public Object m_get_track_detail(Req q) {
		Row t = db.one("tracks", "id", q.p("track_id"), "client_id", me(q).s("id"));
		return t == null ? fail("申请不存在") : ok(track(t, "doctor_id",
				"id doctor_id status intro content clienttype nickname avatar doctorlevel doctorhospital doctordept doctorflag groupflag regdate"));
	}

	static final String ETRACK = "id client_id status intro content nickname avatar regdate age district_name sectionname";

	public Object d_get_dr_track_list(Req q) {
		List<Object> out = new ArrayList<Object>();
		for (Row t : page(q, desc(db.where("tracks", "doctor_id", me(q).s("id")))))
			out.add(track(t, "client_id", ETRACK));
		return list(out);
	}

	public Object d_get_dr_track_detail(Req q) {
		Row t = db.one("tracks", "id", q.p("track_id"), "doctor_id", me(q).s("id"));
		return t == null ? fail("申请不存在") : ok(track(t, "client_id", ETRACK));
	}

	public Object d_deal_with_track(Req q) {
		Row t = db.one("tracks", "id", q.p("track_id"), "doctor_id", me(q).s("id"));
		if (t == null)
			return fail("申请不存在");
		t.set("status", q.p("status"));
		push(t.s("client_id"), "15", me(q), q.is("status", "1") ? "同意了您的跟踪申请" : "拒绝了您的跟踪申请");
		return ok();
	}

	// ---- health records

	public Object m_save_record(Req q) {
		// recordtype 3: the mother's own note with a photo (1 phone, 2 text, 4 24h and 5 private-doctor services)
		Row r = db.add("records", "mother_id", me(q).s("id"), "content", q.p("content"), "recordtype", "3", "duration", "", "doctor_id", "",
				"imgurl", "", "imgurlbig", "", "imgwidth", "0", "imgheight", "0");
		return ok(m("record_id", r.s("id")));
	}

	public Object m_get_record_list(Req q) {
		Row me = me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row r : page(q, desc(db.where("records", "mother_id", q.or("mother_id", me.s("id")))))) {
			Map<String, Object> m = o(r, "id recordtype duration content regdate doctor_id nickname avatar imgurlbig imgurl imgwidth imgheight");
			Row u = user(r.s("mother_id"));
			m.put("nickname", u == null ? "" : u.s("nickname"));
			m.put("avatar", avatar(u));
			out.add(m);
		}
		return list(out);
	}

	// ---- doctor's remark, timetables, clinics, QR code, switch

	public Object d_save_doctor_remark(Req q) {
		me(q).set("doctor_remark", q.or("doctor_remark", ""));
		return ok();
	}

	public Object get_doctor_remark(Req q) {
		me(q);
		Row d = user(q.p("client_id"));
		return d == null ? fail("医生不存在") : ok(m("id", d.s("id"), "doctor_remark", d.s("doctor_remark")));
	}

	public Object d_save_service_table(Req q) {
		me(q).set("doctorserv", q.p("doctorserv"));
		return ok();
	}

	public Object d_save_surgery_table(Req q) {
		me(q).set("surgeryserv", q.p("surgeryserv"));
		return ok();
	}

	public Object get_service_table(Req q) {
		Row me = me(q), d = q.has("doctor_id") ? user(q.p("doctor_id")) : me;
		return d == null ? fail("医生不存在") : ok(m("doctorserv", d.s("doctorserv"), "surgeryserv", d.s("surgeryserv"), "intro",
				"[\"08-10\",\"10-12\",\"14-16\",\"16-18\",\"19-21\"]"));
	}

	public Object get_surgery_table(Req q) {
		return get_service_table(q);
	}

	static final String SURGERY = "hospital_name dept_name work_day work_time tel";

	public Object get_surgery_list(Req q) {
		Row me = me(q);
		return list(view(page(q, db.where("surgeries", "doctor_id", q.or("doctor_id", me.s("id")))), "id " + SURGERY));
	}

	public Object d_save_add_surgery(Req q) {
		Row s = db.add("surgeries", "doctor_id", me(q).s("id"));
		for (String f : SURGERY.split(" "))
			s.set(f, q.p(f));
		return ok();
	}

	public Object d_save_edit_surgery(Req q) {
		Row s = db.one("surgeries", "id", q.p("surgery_id"), "doctor_id", me(q).s("id"));
		if (s == null)
			return fail("出诊地点不存在");
		for (String f : SURGERY.split(" "))
			s.set(f, q.p(f));
		return ok();
	}

	public Object d_remove_surgery(Req q) {
		Row s = db.one("surgeries", "id", q.p("surgery_id"), "doctor_id", me(q).s("id"));
		if (s != null)
			db.remove("surgeries", s);
		return ok();
	}

	public Object get_qrcode(Req q) {
		List<Row> l = db.where("images", "client_id", me(q).s("id"), "keytype", "10");
		return list(view(l.isEmpty() ? l : l.subList(l.size() - 1, l.size()), "imgurl imgurlbig imgwidth imgheight"));
	}

	public Object d_get_switch(Req q) {
		return ok(m("switch", me(q).s("switch")));
	}

	public Object d_change_switch(Req q) {
		me(q).set("switch", q.p("status"), "onlineflag", q.p("status"));
		return ok();
	}

	// ---- money and membership

	public Object get_account(Req q) {
		return ok(o(me(q), "blockfee withdrawfee cashingfee bankname bankcard openbank bankauthor"));
	}

	public Object get_bank_list(Req q) {
		me(q);
		return list(view(db.all("bank"), "id name"));
	}

	public Object save_bankcard(Req q) {
		Row u = me(q);
		for (String f : "bankname bankcard openbank bankauthor".split(" "))
			u.set(f, q.p(f));
		return ok();
	}

	public Object save_withdraw(Req q) {
		Row u = me(q);
		double fee = q.d("applyfee");
		if (u.s("accountpwd").length() == 0 || !u.is("accountpwd", q.p("accountpwd")))
			return fail("提现密码错误");
		if (fee <= 0 || fee > u.d("withdrawfee"))
			return fail("可提现金额不足");
		u.set("withdrawfee", money(u.d("withdrawfee") - fee), "cashingfee", money(u.d("cashingfee") + fee));
		db.add("withdrawals", "client_id", u.s("id"), "bankname", q.p("bankname"), "bankcard", q.p("bankcard"), "openbank", q.p("openbank"),
				"applyfee", money(fee), "checkdate", "");
		return ok();
	}

	public Object get_withdraw_list(Req q) {
		return list(view(page(q, desc(db.where("withdrawals", "client_id", me(q).s("id")))), "id bankname bankcard applyfee regdate checkdate"));
	}

	/** The user's trades; an unpaid order is no record. */
	public Object get_trade_list(Req q) {
		Row me = me(q);
		List<Object> out = new ArrayList<Object>();
		List<Row> l = new ArrayList<Row>();
		for (Row t : desc(db.where("trades", "client_id", me.s("id"))))
			if (!t.is("trade_status", "WAIT_BUYER_PAY"))
				l.add(t);
		for (Row t : page(q, l)) {
			Map<String, Object> m = o(t, "id nickname mother_id out_trade_no trade_no total_fee trade_status notify_reg_time typename regdate");
			m.put("nickname", me.s("nickname"));
			m.put("mother_id", me.s("id"));
			out.add(m);
		}
		return list(out);
	}

	/** An unpaid order (Alipay and UnionPay stand-ins never report payment). */
	Row order(Row u, String fee, String typename) {
		return db.add("trades", "client_id", u == null ? "" : u.s("id"), "out_trade_no", "" + System.currentTimeMillis(), "trade_no", "",
				"total_fee", fee, "trade_status", "WAIT_BUYER_PAY", "notify_reg_time", "", "typename", typename);
	}

	public Object ali_trade_no(Req q) {
		Row t = order(me(q), q.p("total_fee"), "支付宝充值");
		return ok(m("alipay_url", "out_trade_no=" + t.s("out_trade_no") + "&total_fee=" + t.s("total_fee")));
	}

	public Object ali_sign_trade_no(Req q) {
		Row t = order(me(q), q.p("needfee"), "签约私人医生");
		return ok(m("alipay_url", "out_trade_no=" + t.s("out_trade_no") + "&total_fee=" + t.s("total_fee")));
	}

	public Object unionpay(Req q) {
		Row t = order(user(q.p("client_id")), money(q.d("amt") / 100.0), "银联支付");
		return ok(m("tn", t.s("out_trade_no")));
	}

	public Object get_membership(Req q) {
		Row u = me(q);
		if (!pay(u, q.d("total_fee"), "开通会员"))
			return err(106, "余额不足");
		member(u, 365);
		return ok(m("id", u.s("id"), "name", u.s("nickname"), "member_start", u.s("member_start"), "member_end", u.s("member_end")));
	}

	void member(Row u, int days) {
		if (!u.is("membership", "1"))
			u.set("member_start", Store.now(), "member_end", Store.now());
		u.set("membership", "1", "member_end", days(days + Math.max(0, Base.days(Store.now()) - Base.days(u.s("member_end")))));
	}

	public Object is_membership(Req q) {
		Row u = me(q);
		if (u.is("membership", "1") && u.s("member_end").compareTo(Store.now()) < 0)
			u.set("membership", "0");
		return ok(m("membership", num(u.s("membership")), "member_start", u.s("member_start"), "member_end", u.s("member_end")));
	}

	public Object m_check_mcode(Req q) {
		me(q);
		Row c = db.one("mcode", "code", q.p("mcode"));
		if (c == null || c.s("used_by").length() > 0)
			return ok(m("codestatus", "0", "mcode_id", "", "intro", c == null ? "M码无效" : "该M码已被使用"));
		return ok(m("codestatus", "1", "mcode_id", c.s("id"), "intro", c.s("intro")));
	}

	public Object m_spend_mcode(Req q) {
		Row u = me(q), c = db.get("mcode", q.p("mcode_id"));
		if (c == null || c.s("used_by").length() > 0)
			return fail("M码无效");
		c.set("used_by", u.s("id"));
		member(u, c.i("days"));
		return ok();
	}

	Map<String, Object> promotion(Row p) {
		Map<String, Object> m = o(p, "id title imgurl regdate");
		if (p.s("imgurl").length() == 0)
			m.put("imgurl", url("yyzj/images/default.png"));
		return m;
	}

	public Object get_marketing_list(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row p : page(q, desc(db.all("marketing"))))
			out.add(promotion(p));
		return list(out);
	}

	public Object get_marketing_detail(Req q) {
		me(q);
		Row p = db.get("marketing", q.p("marketing_id"));
		return p == null ? fail("活动不存在") : ok(promotion(p));
	}

	/** Joins a promotion once; it grants its service (with the first approved doctor). */
	public Object join_marketing(Req q) {
		Row u = me(q), p = db.get("marketing", q.p("marketing_id"));
		if (p == null)
			return fail("活动不存在");
		if (db.one("joins", "client_id", u.s("id"), "marketing_id", p.s("id")) != null)
			return err(501, "您已参加过该活动");
		db.add("joins", "client_id", u.s("id"), "marketing_id", p.s("id"), "mobile", q.p("mobile"));
		List<Row> ds = doctors();
		buy(u, ds.isEmpty() ? null : ds.get(0), p.s("packtype"), p.s("totalcount"), "0.00", p.s("validdays"), p.s("title"));
		return ok();
	}

	public Object get_app_list(Req q) {
		me(q);
		List<Object> out = new ArrayList<Object>();
		for (Row a : page(q, db.all("app"))) {
			Map<String, Object> m = o(a, "appname apptype appsize appmemo imgurl downloadurl regdate orderby");
			if (a.s("imgurl").length() == 0)
				m.put("imgurl", url("yyzj/images/default.png"));
			out.add(m);
		}
		return list(out);
	}

	// ---- taxonomies (seed data)

	List<Row> children(String table, String keyid) {
		return db.where(table, "parentid", keyid.length() == 0 ? "0" : keyid);
	}

	/**
	 * Group types; with appfrom 1 the mother's 发现 list (rows by position, MTopicSearchAdapter): her
	 * stage group (备孕, or 同孕期/同龄宝宝 with her month as defaults), 同城同院 (defaults her
	 * hospital), 疾病科室, 情感生活.
	 */
	@SuppressWarnings("unchecked")
	public Object get_grouptype(Req q) {
		List<Object> out = new ArrayList<Object>();
		if (q.is("appfrom", "1")) {
			Row me = me(q), c = db.one("children", "client_id", me.s("id"));
			String st = me.s("sectiontype"), day = c == null ? "" : c.s("babybirthday");
			Row g = db.get("grouptype", "1".equals(st) ? "3" : "2");
			String month = day.length() >= 7 ? day.substring(0, 4) + "年-" + day.substring(5, 7) : "";
			if (!"1".equals(st) && !"2".equals(st) || month.length() == 0)
				out.add(m("id", g.s("id"), "grouptype_name", "备孕", "orderby", "1", "isfinal", "1", "defaults", "备孕"));
			else
				out.add(m("id", g.s("id"), "grouptype_name", g.s("grouptype_name"), "orderby", "1", "isfinal", "0", "defaults",
						("1".equals(st) ? "宝宝生日" : "预产期") + month));
			out.add(m("id", "4", "grouptype_name", db.get("grouptype", "4").s("grouptype_name"), "orderby", "2", "isfinal", "0", "defaults",
					me.s("myhospital_name")));
			for (String id : new String[] { "5", "6" })
				out.add(o(db.get("grouptype", id), "id grouptype_name orderby isfinal"));
			for (Object m : out) {
				((Map<String, Object>) m).put("imgurl", url("yyzj/images/default.png"));
				if (!((Map<String, Object>) m).containsKey("defaults"))
					((Map<String, Object>) m).put("defaults", "");
			}
			return list(out);
		}
		for (Row g : db.all("grouptype")) {
			Map<String, Object> m = o(g, "id grouptype_name orderby isfinal imgurl defaults");
			m.put("imgurl", url("yyzj/images/default.png"));
			out.add(m);
		}
		return list(out);
	}

	/** Years, then the months of a year (due dates ahead, baby birthdays behind). */
	public Object get_grouptype_time(Req q) {
		int year = Calendar.getInstance().get(Calendar.YEAR), k = q.n("keyid");
		List<Object> out = new ArrayList<Object>();
		if (k == 0)
			for (int y = q.is("keytype", "1") ? year + 1 : year; y >= (q.is("keytype", "1") ? year : year - 3); y--)
				out.add(m("id", "" + y, "name", y + "年", "isfinal", "0"));
		else
			for (int mo = 1; mo <= 12; mo++)
				out.add(m("id", "" + (k * 100 + mo), "name", mo + "月", "isfinal", "1"));
		return list(out);
	}

	static final String NODE = "id name isfinal nodepath";

	public Object get_grouptype_emotion(Req q) {
		return list(view(children("emotion", q.p("keyid")), NODE));
	}

	public Object get_grouptype_disease(Req q) {
		return list(view(children("disease", q.p("keyid")), NODE));
	}

	public Object d_get_dr_disease(Req q) {
		return list(view(children("disease", q.p("keyid")), NODE));
	}

	public Object get_category_disease(Req q) {
		return list(view(children("dept", q.p("keyid")), NODE));
	}

	public Object d_get_dr_dept(Req q) {
		return list(view(children("dept", q.p("keyid")), NODE));
	}

	public Object get_cascade_district(Req q) {
		return list(view(children("area", q.p("keyid")), "id parentid name isfinal"));
	}

	/** The cities by initial (the picker groups them under letter rows), each with hospitals below (isfinal 0). */
	public Object get_grouptype_city(Req q) {
		List<Row> l = new ArrayList<Row>();
		for (Row a : db.all("area"))
			if (!a.is("parentid", "0"))
				l.add(a);
		Collections.sort(l, new java.util.Comparator<Row>() {
			public int compare(Row a, Row b) {
				return a.s("charindex").compareTo(b.s("charindex"));
			}
		});
		List<Object> out = view(l, "id charindex name isfinal");
		for (Object c : out)
			((Map<String, Object>) c).put("isfinal", "0");
		return list(out);
	}

	/** Hospitals in a city, or in the cities of a province. */
	List<Row> hospitals(String district) {
		List<Row> l = new ArrayList<Row>();
		for (Row h : db.all("hospital")) {
			Row a = db.get("area", h.s("district_id"));
			if (h.is("district_id", district) || a != null && a.is("parentid", district))
				l.add(h);
		}
		return l;
	}

	public Object get_hospital_list(Req q) {
		return list(view(hospitals(q.p("keyid")), "id shortname name"));
	}

	public Object get_cascadehospital_list(Req q) {
		String k = q.or("keyid", "0");
		List<Object> out = new ArrayList<Object>();
		for (Row a : children("area", k))
			out.add(m("id", a.s("id"), "parentid", k, "level", k.equals("0") ? "1" : "2", "isfinal", "0", "pathinfo", a.s("name"), "name", a.s("name")));
		if (!k.equals("0"))
			for (Row h : db.where("hospital", "district_id", k))
				out.add(m("id", h.s("id"), "parentid", k, "level", "3", "isfinal", "1", "pathinfo", h.s("name"), "name", h.s("name")));
		return list(out);
	}

	public Object m_get_hospital_list(Req q) {
		me(q);
		List<Row> l = new ArrayList<Row>();
		for (Row h : db.all("hospital")) {
			Row a = db.get("area", h.s("district_id"));
			String city = a == null ? "" : a.s("name");
			if ((!q.has("degree") || q.is("degree", "0") || q.is("degree", "全部") || q.is("degree", "无") || h.is("degree", q.p("degree")))
					&& (city.contains(q.p("cityname")) || q.p("cityname").contains(city)))
				l.add(h.set("district_name", city, "nums", "" + db.count("users", "clienttype", "2", "doctorhospital", h.s("name")), "nodepath",
						h.s("district_id") + "," + h.s("id"), "parentid", h.s("district_id"), "level", "3", "orderby", h.s("id"), "isfinal", "1",
						"ishidden", "0", "isdisplay", "1"));
		}
		return list(view(page(q, l), "id name nodepath parentid level degree district_name nums orderby isfinal ishidden isdisplay lng lat"));
	}

	/** The whole hospital tree: cities with their hospitals as children. */
	public Object get_hospital(Req q) {
		List<Object> out = new ArrayList<Object>();
		for (Row a : db.all("area"))
			if (!a.is("parentid", "0")) {
				List<Object> kids = new ArrayList<Object>();
				for (Row h : db.where("hospital", "district_id", a.s("id"))) {
					Map<String, Object> m = o(h, "id name shortname charindex district_id orderby");
					m.put("children", new ArrayList<Object>());
					kids.add(m);
				}
				Map<String, Object> m = m("id", a.s("id"), "name", a.s("name"), "shortname", a.s("name"), "charindex", a.s("charindex"),
						"district_id", a.s("parentid"), "orderby", a.s("id"));
				m.put("children", kids);
				out.add(m);
			}
		return list(out);
	}
}
