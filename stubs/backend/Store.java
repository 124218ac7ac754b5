// Stand-in for the app's PHP web service (yyzj/webservice): the in-memory record store
// (one table of string rows per record type) and the seed data loaded from /backend/seed.json.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** One record: every value a string, "" when absent. */
	@SuppressWarnings("serial")
	public static class Row extends LinkedHashMap<String, String> {
		public String s(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		public int i(String k) {
			return (int) d(k);
		}

		public double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public boolean is(String k, String v) {
			return s(k).equals(v);
		}

		public Row set(String... kv) {
			for (int i = 0; i + 1 < kv.length; i += 2)
				put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
			return this;
		}
	}

	private final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	public void clear() {
		tables.clear();
		ids.clear();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public List<Row> all(String t) {
		List<Row> l = tables.get(t);
		if (l == null)
			tables.put(t, l = new ArrayList<Row>());
		return l;
	}

	/** Adds a row with the next id and regdate now; user ids have five digits, like the real ones. */
	public Row add(String t, String... kv) {
		Integer n = ids.get(t);
		n = n == null ? ("users".equals(t) ? 10001 : 1) : n + 1;
		ids.put(t, n);
		Row r = new Row();
		r.set("id", "" + n, "regdate", now());
		r.set(kv);
		all(t).add(r);
		return r;
	}

	public Row get(String t, String id) {
		return one(t, "id", id);
	}

	/** Rows whose fields equal the given values, in id order. */
	public List<Row> where(String t, String... kv) {
		List<Row> l = new ArrayList<Row>();
		next: for (Row r : all(t)) {
			for (int i = 0; i + 1 < kv.length; i += 2)
				if (!r.is(kv[i], kv[i + 1] == null ? "" : kv[i + 1]))
					continue next;
			l.add(r);
		}
		return l;
	}

	public Row one(String t, String... kv) {
		List<Row> l = where(t, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	public int count(String t, String... kv) {
		return where(t, kv).size();
	}

	public void remove(String t, Row r) {
		all(t).remove(r);
	}

	/** Loads the seed tables: each key of the JSON object is a table of flat objects. */
	@SuppressWarnings("unchecked")
	void seed(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		Map<String, Object> m = (Map<String, Object>) Json.parse(b.toString("UTF-8"));
		for (Map.Entry<String, Object> e : m.entrySet()) {
			int max = 0;
			for (Object o : (List<Object>) e.getValue()) {
				Row r = new Row();
				for (Map.Entry<String, Object> f : ((Map<String, Object>) o).entrySet())
					r.put(f.getKey(), f.getValue() == null ? "" : f.getValue().toString());
				all(e.getKey()).add(r);
				max = Math.max(max, r.i("id"));
			}
			ids.put(e.getKey(), max);
		}
	}
}
