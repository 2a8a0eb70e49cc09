/*
 * Replaces HTML character references in a string. htmlDecode scans for '&' and takes the text up
 * to the next ';', and decodeEntity turns that text into characters. Anything it cannot turn stays
 * as written.
 */
package com.example.classes;

/**
 * Decodes the HTML entities of a server reply (named ones and &#NN; / &#xNN;).
 */
public class HttpUtility {
	private static final String[][] ENTITIES = { { "lt", "<" }, { "gt", ">" },
			{ "amp", "&" }, { "quot", "\"" }, { "apos", "'" }, { "nbsp", "\u00a0" } };

	public static String htmlDecode(String s) {
		if (s == null || s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			// Example: in "a&lt;b", at '&' end is 4, "lt" becomes "<" and scanning resumes after
			// ';'. In "&;" the name is empty, so the '&' is copied as is.
			String decoded = end > i + 1 ? decodeEntity(s.substring(i + 1, end)) : null;
			if (decoded == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(decoded);
				i = end + 1;
			}
		}
		return sb.toString();
	}

	private static String decodeEntity(String name) {
		if (name.startsWith("#")) {
			try {
				// "#x"/"#X" is read as hex, any other '#' form as decimal. A bad number or an
				// invalid code point throws an IllegalArgumentException (NumberFormatException is
				// one), which gives null and leaves the text unchanged.
				int code = name.startsWith("#x") || name.startsWith("#X") ? Integer
						.parseInt(name.substring(2), 16) : Integer.parseInt(name
						.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		for (String[] entity : ENTITIES) {
			if (entity[0].equals(name)) {
				return entity[1];
			}
		}
		return null;
	}
}
