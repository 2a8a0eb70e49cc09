// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

/** Tiny XML writer for replies. Values never carry & < > (the client un-escapes before parsing), so they are replaced. */
final class Xml {
	private final StringBuilder b = new StringBuilder();

	static String clean(Object v) {
		return v == null ? "" : v.toString().replace("&", "＆").replace("<", "＜").replace(">", "＞");
	}

	Xml open(String tag) { b.append('<').append(tag).append('>'); return this; }

	Xml close(String tag) { b.append("</").append(tag).append('>'); return this; }

	Xml el(String tag, Object value) { return open(tag).text(value).close(tag); }

	Xml text(Object value) { b.append(clean(value)); return this; }

	Xml raw(String xml) { b.append(xml); return this; }

	/** One element per attribute name of r, text = attribute value. */
	Xml fields(Rec r, String... names) {
		for (String n : names) el(n, r.get(n));
		return this;
	}

	@Override
	public String toString() { return b.toString(); }
}
