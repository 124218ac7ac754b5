// Stand-in for the app's PHP web service (yyzj/webservice): one request's form fields and
// uploaded files.
package backend;

import java.util.HashMap;
import java.util.Map;

public class Req {
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> names = new HashMap<String, String>();

	/** A field; missing, empty and the literal "null" all read as "". */
	String p(String k) {
		String v = params.get(k);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	boolean has(String k) {
		return p(k).length() > 0;
	}

	boolean is(String k, String v) {
		return p(k).equals(v);
	}

	int n(String k) {
		return (int) d(k);
	}

	double d(String k) {
		try {
			return Double.parseDouble(p(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A field, or def when it is missing or "无" (the app's "none"). */
	String or(String k, String def) {
		return has(k) && !is(k, "无") ? p(k) : def;
	}
}
