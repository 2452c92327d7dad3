/*
 * Small JSON reader and writer for the stub web service (StubServer): reads seed.json and the
 * JSON request bodies, writes the JSON replies. Objects are LinkedHashMaps (key order kept),
 * arrays ArrayLists, numbers Long or Double. No dependency.
 */
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	/**
	 * The read offset is shared by all the parsing methods; each one leaves it just past what it
	 * consumed.
	 */
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		// Whitespace may follow the value, but anything else, as in "1 2", throws with the offset
		// of the extra text.
		j.skip();
		if (j.i != j.s.length())
			throw j.error();
		return v;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				// Keys go through String.valueOf, so a null key is written as the string "null".
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean || v == null) {
			// Numbers, booleans and null are appended as their text: Long 3 gives 3, and null
			// gives null.
			sb.append(v);
		} else {
			// Any other object is written as a quoted string of its toString().
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String t) {
		sb.append('"');
		for (int k = 0; k < t.length(); k++) {
			char c = t.charAt(k);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private char next() {
		skip();
		if (i >= s.length())
			throw error();
		return s.charAt(i);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			if (next() == '}') {
				i++;
				return m;
			}
			// The separator is consumed before it is checked, so a trailing comma, as in {"a":1,},
			// fails because the next key does not start with a quote.
			while (true) {
				if (next() != '"')
					throw error();
				String k = string();
				if (next() != ':')
					throw error();
				i++;
				m.put(k, value());
				c = next();
				i++;
				if (c == '}')
					return m;
				if (c != ',')
					throw error();
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			if (next() == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				c = next();
				i++;
				if (c == ']')
					return l;
				if (c != ',')
					throw error();
			}
		}
		if (c == '"')
			return string();
		for (String lit : new String[] { "true", "false", "null" }) {
			if (s.startsWith(lit, i)) {
				i += lit.length();
				return lit.equals("null") ? null : Boolean.valueOf(lit);
			}
		}
		int start = i;
		// The number run is scanned greedily: "42" becomes Long 42 and "4.2e1" becomes Double
		// 42.0, while an empty run, a run like "1-2" or a Long overflow fails in valueOf and is
		// rethrown through error().
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(start, i);
		try {
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0)
				return Long.valueOf(n);
			return Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		// Steps past the opening quote, which the caller has already checked.
		i++;
		while (true) {
			if (i >= s.length())
				throw error();
			char c = s.charAt(i++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (i >= s.length())
				throw error();
			c = s.charAt(i++);
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				if (i + 4 > s.length())
					throw error();
				sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			// Any other escaped character, such as \" or \/, stands for itself.
			default: sb.append(c);
			}
		}
	}
}
