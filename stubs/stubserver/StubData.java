// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** data.xml read with DOM into a tree of Rec; sections are the root's children (Users, Projects, Samples ...). */
final class StubData {
	final Rec root;

	private StubData(Rec root) { this.root = root; }

	static StubData load(String path) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Element doc = f.newDocumentBuilder().parse(new File(path)).getDocumentElement();
		return new StubData(toRec(doc));
	}

	private static Rec toRec(Element e) {
		Rec r = new Rec(e.getTagName());
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) r.set(at.item(i).getNodeName(), at.item(i).getNodeValue());
		StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) r.add(toRec((Element) n));
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
		}
		r.text = text.toString().trim();
		return r;
	}

	Rec section(String name) {
		Rec s = root.first(name);
		if (s == null) s = root.add(new Rec(name));
		return s;
	}

	List<Rec> list(String section, String tag) { return section(section).all(tag); }

	Rec find(String section, String tag, String key, String value) {
		for (Rec r : list(section, tag)) if (r.is(key, value)) return r;
		return null;
	}

	/** Every record with the given tag anywhere below a section (e.g. Tender inside Project). */
	List<Rec> deep(String section, String tag) {
		List<Rec> out = new ArrayList<>();
		collect(section(section), tag, out);
		return out;
	}

	private static void collect(Rec r, String tag, List<Rec> out) {
		for (Rec k : r.kids) {
			if (k.tag.equals(tag)) out.add(k);
			collect(k, tag, out);
		}
	}
}
