// Stand-in for the app's PHP web service (yyzj/webservice): a tiny JSON writer and reader
// (no org.json on the plain JDK).
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns maps, lists and scalars into JSON text, and parses it back into ordered maps, lists,
 * strings, booleans and null, with a cursor p into the text; numbers come back as strings.
 */
public class Json {

	/** Writes maps, lists, strings, numbers, booleans and null. */
	public static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	@SuppressWarnings("rawtypes")
	private static void write(StringBuilder b, Object o) {
		if (o == null)
			b.append("null");
		else if (o instanceof Number || o instanceof Boolean)
			b.append(o);
		else if (o instanceof Map) {
			b.append('{');
			Iterator it = ((Map) o).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				str(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				if (it.hasNext())
					b.append(',');
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			List l = (List) o;
			for (int i = 0; i < l.size(); i++) {
				if (i > 0)
					b.append(',');
				write(b, l.get(i));
			}
			b.append(']');
		} else
			str(b, o.toString());
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}

	/** Reads a JSON text into maps, lists, strings, numbers (as strings), booleans and null. */
	public static Object parse(String s) {
		return new Json(s).value();
	}

	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(p)))
			p++;
		return s.charAt(p);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			p++;
			while (next() != '}') {
				String k = (String) value();
				next();
				p++; // ':'
				m.put(k, value());
				if (next() == ',')
					p++;
			}
			p++;
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			p++;
			while (next() != ']') {
				l.add(value());
				if (next() == ',')
					p++;
			}
			p++;
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (p++; s.charAt(p) != '"'; p++) {
				char d = s.charAt(p);
				if (d == '\\') {
					d = s.charAt(++p);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(p + 1, p + 5), 16);
						p += 4;
					} else if (d == 'n')
						d = '\n';
					else if (d == 't')
						d = '\t';
				}
				b.append(d);
			}
			p++;
			return b.toString();
		}
		int st = p;
		while (p < s.length() && ",}] \n\r\t".indexOf(s.charAt(p)) < 0)
			p++;
		String w = s.substring(st, p);
		return "null".equals(w) ? null : "true".equals(w) ? Boolean.TRUE : "false".equals(w) ? Boolean.FALSE : w;
	}
}
