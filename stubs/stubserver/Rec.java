// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One record of data.xml (an element: attributes, text, child records); state changes are written into it. */
final class Rec {
	final String tag;
	final Map<String, String> a = new LinkedHashMap<>();
	final List<Rec> kids = new ArrayList<>();
	String text = "";
	Rec parent;

	Rec(String tag) { this.tag = tag; }

	String get(String k) { String v = a.get(k); return v == null ? "" : v; }

	int num(String k) {
		try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return 0; }
	}

	Rec set(String k, Object v) { a.put(k, v == null ? "" : v.toString()); return this; }

	boolean is(String k, String v) { return get(k).equals(v); }

	List<Rec> all(String tag) {
		List<Rec> l = new ArrayList<>();
		for (Rec k : kids) if (k.tag.equals(tag)) l.add(k);
		return l;
	}

	Rec first(String tag) {
		for (Rec k : kids) if (k.tag.equals(tag)) return k;
		return null;
	}

	Rec add(Rec k) { k.parent = this; kids.add(k); return k; }

	/** Child values as name -> text (e.g. the <样品> data of a sample, or <Field title= value=> rows). */
	Map<String, String> values(String tag) {
		Map<String, String> m = new LinkedHashMap<>();
		Rec v = first(tag);
		if (v != null) for (Rec k : v.kids) m.put(k.tag, k.text);
		return m;
	}
}
