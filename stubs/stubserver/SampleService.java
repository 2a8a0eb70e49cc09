// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

import static stubserver.StubServer.EMPTY;
import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Style.E;
import static stubserver.StubServer.Style.ERR;
import static stubserver.StubServer.Style.STR;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;

/**
 * MobileDeviceWebSvr, sampling side: login, rights, forms,
 * projects, material categories, samples of the sampler and the witness, supervise codes.
 */
final class SampleService {
	private static final String SVC = "MobileDeviceWebSvr";
	private final StubServer s;
	private final StubData d;

	SampleService(StubServer s) { this.s = s; this.d = s.data; }

	void register() {
		s.route(SVC, "Login", ERR, false, this::login);
		s.route(SVC, "GetAppVersion", E, false, this::appVersion);
		s.route(SVC, "GetTips", E, false, this::tips);
		s.route(SVC, "GetFormMetadatas", ERR, true, r -> formsXml());
		s.route(SVC, "GetRights", E, true, this::rights);
		s.route(SVC, "GetProjectInfoChild", E, true, this::projects);
		s.route(SVC, "GetProjectInfo", ERR, true, this::projectsOld);
		s.route(SVC, "GetMatCateInfoList", E, true, this::matCates);
		s.route(SVC, "GetSampleInfoListEx", E, true, this::sampleList);
		s.route(SVC, "GetSampleInfoList", ERR, true, this::sampleListOld);
		s.route(SVC, "GetSampleInfo", ERR, true, r -> sampleXml(r, visibleSample(r, r.p("sampleGuid")), false));
		s.route(SVC, "GetSampleInfoBySuperviseCode", ERR, true, this::sampleByCode);
		s.route(SVC, "AddSampleInfo", STR, true, this::add);
		s.route(SVC, "EditSampleInfo", STR, true, this::edit);
		s.route(SVC, "DeleteSampleInfo", ERR, true, this::delete);
		s.route(SVC, "ValidSuperviseCode", STR, true,
				r -> "<string>" + codeState(r.p("ProjectGuid"), r.p("FringeCode")) + "</string>");
		s.route(SVC, "BindSuperviseCode", STR, true, this::bind);
		s.route(SVC, "UpdateSampleAuditStatus", E, true, this::updateAuditStatus);
		s.route(SVC, "AuditSampleInfo", STR, true, this::audit);
		s.route(SVC, "BatchAuditSampleInfo", ERR, true, this::batchAudit);
	}

	// ---------------------------------------------------------------- login, version, tips, rights

	static String hash(String password) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("PASSWORD_SALT" + password).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(md5);
	}

	private String login(Req r) throws Exception {
		if (!d.root.is("appId", r.p("appId"))) throw new Fail("应用标识无效");
		Rec u = d.find("Users", "User", "id", r.p("loginId").trim());
		// a '+' of the Base64 hash sent unencoded arrives as a space
		if (u == null || !hash(u.get("password")).equals(r.p("passWord").replace(' ', '+')))
			throw new Fail("用户名或密码错误");
		return "<string>" + s.login(u) + "|" + Xml.clean(u.get("name")) + "|" + d.root.get("formVersion") + "</string>";
	}

	private String appVersion(Req r) {
		Rec v = d.section("AppVersion");
		return StubServer.envelope("OK", 0, v.get("tips"), Xml.clean(v.get("code") + "|" + v.get("apk")));
	}

	private String tips(Req r) {
		Rec f = d.find("Tips", "TipFile", "name", r.p("fname"));
		if (f == null) throw new Fail("未找到配置文件：" + r.p("fname"));
		Xml x = new Xml().open("Tips");
		for (Rec t : f.all("Tip")) x.open("Tip").el("K", t.get("k")).el("M", t.get("m")).close("Tip");
		return StubServer.ok(x.close("Tips").toString());
	}

	private String rights(Req r) {
		Xml x = new Xml();
		for (String code : r.user.get("rights").split(",")) {
			Rec right = d.find("Rights", "Right", "code", code.trim());
			if (right == null) continue;
			x.open("Permiss").el("RightName", right.get("code")).el("Display", right.get("display")).el("Type", 0)
					.el("Url", "").el("ImageUrl", "").close("Permiss");
		}
		return StubServer.ok(x.toString());
	}

	// ---------------------------------------------------------------- forms

	Rec form(String fid) {
		Rec f = d.find("Forms", "Form", "fid", fid);
		if (f == null) throw new Fail("未找到表单：" + fid);
		return f;
	}

	private String formsXml() {
		Xml x = new Xml().open("Forms");
		for (Rec f : d.list("Forms", "Form")) formXml(x, f, null, null);
		return x.close("Forms").toString();
	}

	/** One Form with its Elements; extra (CurrTime, Ext) goes after Ver, tail (<样品>) after the Elements. */
	static void formXml(Xml x, Rec f, String extra, String tail) {
		x.open("Form").el("FId", f.get("fid")).el("Title", f.get("title")).el("Name", f.get("name")).el("Ver", f.get("ver"));
		if (extra != null) x.raw(extra);
		x.open("Elements");
		for (Rec e : f.all("Element")) {
			x.open("Element").el("EId", e.get("eid")).el("Title", e.get("title")).el("Name", e.get("name"))
					.el("Type", e.get("type")).el("Desc", e.get("desc")).el("Splitchar", e.get("split"));
			if (!e.all("Option").isEmpty()) {
				x.open("Options");
				for (Rec o : e.all("Option")) x.open("Option").el("Name", o.get("name")).el("Fkey", o.get("fkey")).close("Option");
				x.close("Options");
			}
			x.close("Element");
		}
		x.close("Elements");
		if (tail != null) x.raw(tail);
		x.close("Form");
	}

	// ---------------------------------------------------------------- projects and tenders

	static String roles(Rec projectOrTender, Rec user) {
		for (Rec role : projectOrTender.all("Role")) if (role.is("user", user.get("id"))) return role.get("roles");
		return "";
	}

	static String point(Rec r) {
		Rec p = r.first("Point");
		return p == null ? "" : p.text;
	}

	/** A tender by its code; a project's code stands for the project. */
	Rec tender(String code) {
		for (Rec t : d.deep("Projects", "Tender")) if (t.is("code", code)) return t;
		return d.find("Projects", "Project", "code", code);
	}

	/** Whether what is kept under a code belongs to this tender (a project: to it or one of its tenders). */
	static boolean holds(Rec t, String code) {
		if (t.is("code", code)) return true;
		for (Rec k : t.all("Tender")) if (k.is("code", code)) return true;
		return false;
	}

	/** A tender the user has a role in (on the tender or its project). */
	Rec myTender(Req r, String code) {
		Rec t = tender(code);
		if (t == null) throw new Fail("未找到标段：" + code);
		if (roles(t, r.user).isEmpty() && roles(t.parent, r.user).isEmpty()) throw new Fail("您不是该标段的参建人员");
		return t;
	}

	private List<Rec> myProjects(Rec user) {
		List<Rec> out = new ArrayList<>();
		for (Rec p : d.list("Projects", "Project")) {
			boolean mine = !roles(p, user).isEmpty();
			for (Rec t : p.all("Tender")) mine |= !roles(t, user).isEmpty();
			if (mine) out.add(p);
		}
		return out;
	}

	/** Samples still waiting for the witness (states 1-3) in a tender. */
	private int toWitness(Rec tender) {
		int n = 0;
		for (Rec sm : d.list("Samples", "Sample"))
			if (holds(tender, sm.get("tender")) && sm.num("state") >= 1 && sm.num("state") <= 3) n++;
		return n;
	}

	private String projects(Req r) {
		Xml x = new Xml();
		for (Rec p : myProjects(r.user)) {
			Xml kids = new Xml();
			for (Rec t : p.all("Tender")) {
				int c = toWitness(t);
				String tr = roles(t, r.user);
				kids.open("ChildBidProject").el("ChildCode", t.get("code")).el("ChildName", t.get("name")).el("ChildType", t.get("type"))
						.el("ChildRoles", tr.isEmpty() ? roles(p, r.user) : tr).el("ChildPoints", point(t)).el("ChildCounts", c)
						.close("ChildBidProject");
			}
			x.open("BidProject").el("Code", p.get("code")).el("Name", p.get("name")).el("Type", p.get("type"))
					.el("Roles", roles(p, r.user)).el("BaiduPoint", point(p)).el("Counts", toWitness(p))
					.el("ChildCount", p.all("Tender").size()).open("BidProjects").raw(kids.toString()).close("BidProjects")
					.close("BidProject");
		}
		return StubServer.ok(x.toString());
	}

	private String projectsOld(Req r) {
		Xml x = new Xml().open("Message").el("Result", "OK").open("Data");
		for (Rec p : myProjects(r.user))
			x.open("BidProject").el("Code", p.get("code")).el("Name", p.get("name")).el("Type", p.get("type"))
					.el("Roles", roles(p, r.user)).close("BidProject");
		return x.close("Data").close("Message").toString();
	}

	private String matCates(Req r) {
		Xml x = new Xml();
		for (Rec m : d.list("MatCates", "MatCate")) {
			x.open("MatCateInfo").el("Guid", m.get("guid")).el("Name", m.get("name")).open("Childs");
			for (Rec c : m.all("Child")) x.open("MatCateInfo").el("Guid", c.get("guid")).el("Name", c.get("name")).close("MatCateInfo");
			x.close("Childs").close("MatCateInfo");
		}
		return StubServer.ok(x.toString());
	}

	// ---------------------------------------------------------------- samples

	Rec sample(String guid) {
		Rec sm = d.find("Samples", "Sample", "guid", guid);
		if (sm == null) throw new Fail("未找到样品：" + guid);
		return sm;
	}

	private Rec visibleSample(Req r, String guid) {
		Rec sm = sample(guid);
		myTender(r, sm.get("tender"));
		return sm;
	}

	/** The <样品> record of a sample (created when missing). */
	static Rec values(Rec sm) {
		Rec v = sm.first("样品");
		return v != null ? v : sm.add(new Rec("样品"));
	}

	/** Merges posted <样品><Node>value</Node>…</样品> (values XML-escaped) into the sample. */
	static void merge(Rec sm, String xml) {
		Rec v = values(sm);
		Matcher m = Pattern.compile("<([^<>/\\s]+)>([^<]*)</\\1>").matcher(xml);
		while (m.find()) {
			if (m.group(1).equals("样品")) continue;
			Rec node = v.first(m.group(1));
			if (node == null) node = v.add(new Rec(m.group(1)));
			node.text = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		}
	}

	static String value(Rec sm, String node) {
		Rec n = values(sm).first(node);
		return n == null ? "" : n.text;
	}

	private void summaryXml(Xml x, Rec sm, String formTitle) {
		x.open("SampleSummary").el("Guid", sm.get("guid")).el("Name", formTitle).el("Number", sm.get("number"))
				.el("ProjectPart", part(sm)).el("CreateDate", sm.get("createDate")).el("CreateOper", sm.get("createOper"))
				.el("Witness", sm.get("witness")).el("WitnessDate", sm.get("witnessDate")).el("State", sm.get("state"))
				.close("SampleSummary");
	}

	/** ProjectPart as the app reads it: "<title of the form's 工程部位 element>@split@<text>". */
	private String part(Rec sm) {
		Rec f = d.find("Forms", "Form", "fid", sm.get("form"));
		if (f != null) for (Rec e : f.all("Element")) if (e.is("name", "工程部位")) return e.get("title") + "@split@" + sm.get("part");
		return sm.get("part");
	}

	private String title(Rec sm) {
		Rec f = d.find("Forms", "Form", "fid", sm.get("form"));
		return f == null ? sm.get("form") : f.get("title");
	}

	private List<Rec> samplesOf(Rec tender, int opt) {
		List<Rec> out = new ArrayList<>();
		for (Rec sm : d.list("Samples", "Sample")) {
			if (!holds(tender, sm.get("tender"))) continue;
			int st = sm.num("state");
			if (opt == 0 || (opt == 1 && st >= 1 && st <= 3) || (opt == 2 && st >= 4)) out.add(sm);
		}
		out.sort(Comparator.comparing((Rec sm) -> sm.get("createDate")).reversed());
		return out;
	}

	private String sampleList(Req r) {
		List<Rec> all = samplesOf(myTender(r, r.p("projectTenderGuid")), r.i("opt", 0));
		int size = Math.max(1, r.i("pageSize", 10));
		int page = Math.max(0, r.i("pageIndex", 0)); // first call sends "null" = page 0
		int pages = (all.size() + size - 1) / size;
		Xml x = new Xml();
		for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) summaryXml(x, all.get(i), title(all.get(i)));
		return StubServer.envelope("OK", 0, String.valueOf(pages), x.toString());
	}

	private String sampleListOld(Req r) {
		Xml x = new Xml().open("Message").el("Result", "OK").open("Data");
		for (Rec sm : samplesOf(myTender(r, r.p("projectTenderGuid")), 0)) summaryXml(x, sm, title(sm));
		return x.close("Data").close("Message").toString();
	}

	/** Form definition + CurrTime + Ext + <样品> values; sheet adds the 送检单 tags. */
	private String sampleXml(Req r, Rec sm, boolean sheet) {
		Rec t = tender(sm.get("tender")), p = t.tag.equals("Project") ? t : t.parent;
		String ext = point(t).isEmpty() ? point(t.parent) : point(t);
		Xml data = new Xml().open("样品");
		for (Rec n : values(sm).kids) data.el(n.tag, n.text);
		if (sheet) {
			String[] codes = sm.get("codes").isEmpty() ? new String[0] : sm.get("codes").split("\\|");
			Rec lab = d.list("Labs", "Lab").isEmpty() ? null : d.list("Labs", "Lab").get(0);
			String[][] rows = { { "送检单编号", "SJD-" + sm.get("number") }, { "送检单类型", title(sm) }, { "监管码", sm.get("codes") },
					{ "工程名称", p.get("name") }, { "检测性质", "见证取样" }, { "检测机构", lab == null ? "" : lab.get("name") },
					{ "组数", String.valueOf(codes.length) }, { "是否复检", "否" }, { "见证员", sm.get("witness") },
					{ "见证单位", p.get("name") + "监理部" }, { "进场数量", "" }, { "委托单位", p.get("name") + "施工单位" },
					{ "送检日期", sm.get("witnessDate") }, { "送样人", sm.get("createOper") } };
			for (String[] row : rows) if (values(sm).first(row[0]) == null) data.el(row[0], row[1]); // sample values win
		}
		data.close("样品");
		Xml x = new Xml();
		String extra = new Xml().el("CurrTime", StubServer.now()).el("Ext", ext).toString();
		formXml(x, form(sm.get("form")), extra, data.toString());
		return x.toString();
	}

	private String sampleByCode(Req r) {
		Rec c = d.find("SuperviseCodes", "Code", "code", r.p("SuperviseCode"));
		if (c == null || c.get("sample").isEmpty()) throw new Fail("未找到监管码对应的样品：" + r.p("SuperviseCode"));
		return sampleXml(r, visibleSample(r, c.get("sample")), true);
	}

	private String add(Req r) {
		Rec t = myTender(r, r.p("projectTenderGuid"));
		if (!(roles(t, r.user) + roles(t.parent, r.user)).contains("试验员")) throw new Fail("您不是该标段的试验员，不能取样登记");
		String fid = r.gb("formId").isEmpty() ? r.gb("type") : r.gb("formId");
		if (ALIAS.containsKey(fid)) fid = ALIAS.get(fid);
		Rec f = form(fid);
		if (!r.p("version").isEmpty() && !f.is("ver", r.p("version")))
			throw new Fail("表单版本已更新(" + f.get("ver") + ")，请先更新数据库");
		Rec sm = new Rec("Sample");
		merge(sm, r.gb("data"));
		String date = value(sm, "取样日期").isEmpty() ? StubServer.now() : value(sm, "取样日期");
		Date dt = StubServer.parse(date);
		if (dt == null) throw new Fail("取样日期格式不正确：" + date);
		if (dt.after(new Date())) throw new Fail("取样日期不能晚于当前时间");
		String prefix = f.get("name") + "-" + new java.text.SimpleDateFormat("yyyyMMdd").format(dt) + "-";
		int seq = 1;
		for (Rec o : d.list("Samples", "Sample")) if (o.get("number").startsWith(prefix)) seq++;
		String number = prefix + String.format("%03d", seq);
		sm.set("guid", UUID.randomUUID().toString()).set("tender", t.get("code")).set("form", fid).set("number", number)
				.set("part", value(sm, "工程部位")).set("createDate", date).set("createOper", r.user.get("name"))
				.set("witness", "").set("witnessDate", "").set("state", 1).set("codes", "");
		merge(sm, "<样品编号>" + number + "</样品编号>");
		d.section("Samples").add(sm);
		return EMPTY;
	}

	/** Category names whose form has another FId (the app sends the category name when adding). */
	private static final java.util.Map<String, String> ALIAS = java.util.Map.of("砂浆立方体抗压", "砂浆", "钢筋焊接头", "钢筋焊接接头",
			"砌块", "砌体", "钢绞线", "预应力钢绞线", "车站及明挖区间钢板止水带", "止水带", "井盖", "检查井盖承载力");

	/** Only the creator may change a sample, and only before codes are bound (state 1). */
	private Rec own(Req r, String guid) {
		Rec sm = visibleSample(r, guid);
		if (!sm.is("createOper", r.user.get("name"))) throw new Fail("只有样品的登记人可以修改或删除该样品");
		if (!sm.is("state", "1")) throw new Fail("样品已绑定监管码，不能修改或删除");
		return sm;
	}

	private String edit(Req r) {
		Rec sm = own(r, r.p("sampleGuid"));
		merge(sm, r.gb("data"));
		if (!value(sm, "工程部位").isEmpty()) sm.set("part", value(sm, "工程部位"));
		if (StubServer.parse(value(sm, "取样日期")) != null) sm.set("createDate", value(sm, "取样日期"));
		return EMPTY;
	}

	private String delete(Req r) {
		Rec sm = own(r, r.p("sampleGuid"));
		d.section("Samples").kids.remove(sm);
		return EMPTY;
	}

	// ---------------------------------------------------------------- supervise codes and witness

	/** 0 free, 1 used, 2 not found, 3 other tender, 4 expired. */
	int codeState(String tender, String code) {
		Rec c = code(code);
		if (c == null) return 2;
		Rec t = tender(tender);
		if (t == null || !holds(t, c.get("tender"))) return 3;
		Date exp = StubServer.parse(c.get("expires"));
		if (exp != null && exp.before(new Date())) return 4;
		return c.get("sample").isEmpty() ? 0 : 1;
	}

	/** A supervise code by its text, or by the number of its chip (the card screen sends the chip number). */
	Rec code(String code) {
		Rec c = d.find("SuperviseCodes", "Code", "code", code.trim());
		return c != null || code.trim().isEmpty() ? c : d.find("SuperviseCodes", "Code", "chip", code.trim());
	}

	private static final String[] CODE_MSG = { "", "监管码已被使用", "监管码不存在", "监管码不属于本工程", "监管码已超过时效" };

	private String bind(Req r) {
		Rec sm = visibleSample(r, r.p("sampleGuid"));
		if (!sm.is("state", "1")) throw new Fail("该样品已绑定监管码");
		List<String> codes = new ArrayList<>();
		for (String c : r.gb("FringeCode").split("\\|")) if (!c.trim().isEmpty()) codes.add(c.trim());
		if (codes.isEmpty()) throw new Fail("请扫描监管码");
		for (String c : codes) {
			int st = codeState(sm.get("tender"), c);
			if (st != 0) throw new Fail(CODE_MSG[st] + "：" + c);
			if (codes.indexOf(c) != codes.lastIndexOf(c)) throw new Fail("监管码重复：" + c);
		}
		List<String> keys = new ArrayList<>();
		for (String c : codes) keys.add(code(c).set("sample", sm.get("guid")).get("code"));
		merge(sm, r.gb("data"));
		if (value(sm, "样品编号").isEmpty()) merge(sm, "<样品编号>" + sm.get("number") + "</样品编号>"); // the number is the server's
		String witness = value(sm, "见证员").isEmpty() ? r.user.get("name") : value(sm, "见证员");
		String when = value(sm, "见证时间").isEmpty() ? StubServer.now() : value(sm, "见证时间");
		sm.set("codes", String.join("|", keys)).set("witness", witness).set("witnessDate", when).set("state", 2);
		return EMPTY;
	}

	private int witnessPhotos(Rec sm) { return s.pictures.count(sm.get("guid"), "见证取样"); }

	private String updateAuditStatus(Req r) {
		Rec sm = visibleSample(r, r.p("sampleGuid"));
		if (sm.is("state", "3") && witnessPhotos(sm) > 0) sm.set("state", 4);
		return StubServer.okText(sm.get("state"));
	}

	/** Witness complete (state 4); refused while no witness photo was uploaded. */
	private void complete(Req r, Rec sm, String when) {
		int st = sm.num("state");
		if (st == 1) throw new Fail("样品" + sm.get("number") + "尚未绑定监管码");
		if (st >= 4) throw new Fail("样品" + sm.get("number") + "已见证完成");
		if (witnessPhotos(sm) == 0) throw new Fail("样品" + sm.get("number") + "尚未上传见证照片");
		sm.set("witness", r.user.get("name")).set("witnessDate", when).set("state", 4);
	}

	private String audit(Req r) {
		Rec sm = visibleSample(r, r.p("sampleGuid"));
		String when = StubServer.parse(r.p("dt")) == null ? StubServer.now() : r.p("dt");
		complete(r, sm, when);
		sm.set("hasPosWarning", r.p("hasPosWarning")).set("latitude", r.p("latitude")).set("longitude", r.p("longitude"))
				.set("overtime", r.p("overtime")).set("distance", r.p("distance"));
		return EMPTY;
	}

	private String batchAudit(Req r) {
		List<Rec> list = new ArrayList<>();
		for (String g : r.p("sampleGuid").split("\\|")) if (!g.isEmpty()) list.add(visibleSample(r, g));
		if (list.isEmpty()) throw new Fail("请选择样品");
		for (Rec sm : list) if (sm.is("state", "1") || sm.num("state") >= 4) complete(r, sm, StubServer.now()); // throws
		for (Rec sm : list) complete(r, sm, StubServer.now());
		return EMPTY;
	}
}
