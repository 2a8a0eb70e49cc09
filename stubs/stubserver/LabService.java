// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Style.E;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;

/**
 * MobileDeviceWebSvr, lab and delivery side: sample receipt (收样), commission registration
 * (委托登记), witness delivery (见证送样), test reports, laboratory points, enterprise / person checks.
 */
final class LabService {
	private static final String SVC = "MobileDeviceWebSvr";
	private static final long DAY = 24L * 3600 * 1000;
	private final StubServer s;
	private final StubData d;
	/** Midnight of the server's start day; LabSample day="n" counts from it. */
	private final Calendar today = Calendar.getInstance();

	LabService(StubServer s) {
		this.s = s;
		this.d = s.data;
		for (int f : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) today.set(f, 0);
	}

	void register() {
		s.route(SVC, "ScanSampleInfo", E, true, this::receive);
		s.route(SVC, "GetSampleFullInfo", E, true, r -> StubServer.ok(collection(labSample(r.p("superviseCode")))));
		s.route(SVC, "GetSampleFullInfoByCode", E, true, r -> StubServer.ok(collection(labSample(r.p("code")))));
		s.route(SVC, "GetSampleFullInfo1", E, true, this::batch);
		s.route(SVC, "CheckScanSampleInfo", E, true, this::checkScan);
		for (int k = 0; k < 3; k++) {
			final int kind = k;
			String n = k == 0 ? "" : String.valueOf(k);
			s.route(SVC, "GetWaitSampleInfo" + n, E, true, r -> days(r, kind));
			s.route(SVC, "GetWaitProjectSample" + n, E, true, r -> projectSamples(r, kind));
		}
		s.route(SVC, "GetWitnessSampleList", E, true, this::witnessList);
		s.route(SVC, "GetWitnessSampleDetail", E, true, r -> StubServer.ok(detail(witnessSample(r, r.p("code")))));
		s.route(SVC, "GetWitnessSampleDetailByGuid", E, true, r -> StubServer.ok(detail(witnessSample(r, r.p("guid")))));
		s.route(SVC, "DeleteWitnessSample", E, true, this::deleteWitness);
		s.route(SVC, "ScanSampleResult", E, true, this::scanWitness);
		s.route(SVC, "JzSampleSending", E, true, this::sending);
		s.route(SVC, "JzSampleCompleted", E, true, this::completed);
		s.route(SVC, "GetTestReportByGuid", E, true, this::report);
		s.route(SVC, "GetModifyRecByGuid", E, true, this::modifyRecs);
		s.route(SVC, "GetLaboratoryAdress", E, true, r -> StubServer.ok(labs(null)));
		s.route(SVC, "GetBaiduPointsEx", E, true, r -> StubServer.ok(labs(lab(r.p("code")))));
		s.route(SVC, "GetBaiduPoints", E, true, r -> StubServer.okText(SampleService.point(lab(r.p("code")))));
		s.route(SVC, "CheckEnterprise", E, true, r -> check(r, "Enterprise", "tender", r.p("projectTenderGuid")));
		s.route(SVC, "CheckForbidPersonInfo", E, true, r -> check(r, "ForbidPerson", "quality", r.p("qualityGuid")));
	}

	private static String elements(Xml x, Rec withFields) {
		for (Rec f : withFields.all("Field")) x.open("Element").el("Title", f.get("title")).el("Value", f.get("value")).close("Element");
		return x.toString();
	}

	// ---------------------------------------------------------------- receipt and registration

	/** The lab sample holding a supervise code (by code or chip number). */
	private Rec labSample(String code) {
		Rec c = code(code);
		return c.parent;
	}

	private Rec code(String code) {
		for (Rec ls : d.list("LabSamples", "LabSample"))
			for (Rec c : ls.all("Code")) if (c.is("key", code.trim()) || c.is("chip", code.trim())) return c;
		throw new Fail("未找到监管码对应的样品：" + code);
	}

	private String projectName(Rec ls) {
		for (Rec t : d.deep("Projects", "Tender")) if (t.is("code", ls.get("tender"))) return t.parent.get("name");
		for (Rec p : d.list("Projects", "Project")) if (p.is("code", ls.get("tender"))) return p.get("name");
		return "";
	}

	private String collection(Rec ls) {
		Xml x = new Xml().open("SuperviseCodes");
		for (Rec c : ls.all("Code"))
			x.open("DataItem").el("Key", c.get("key")).el("Name", c.is("received", "1") ? "已收样" : "未收样").el("Code", c.get("key")).close("DataItem");
		x.close("SuperviseCodes").open("ElementList");
		x.open("Element").el("Title", "工程名称").el("Value", projectName(ls)).close("Element");
		x.open("Element").el("Title", "工程部位").el("Value", ls.get("part")).close("Element");
		elements(x, ls);
		return x.close("ElementList").toString();
	}

	private String receive(Req r) {
		Rec c = code(r.p("superviseCode"));
		if (c.is("received", "1")) throw new Fail("该样品已收样");
		c.set("received", 1).set("receiver", r.user.get("name")).set("receiveTime", StubServer.now())
				.set("latitude", r.p("latitude")).set("longitude", r.p("longitude")).set("gPSAddress", r.p("gPSAddress"))
				.set("gPSType", r.p("gPSType"));
		return StubServer.okText("");
	}

	private String checkScan(Req r) {
		Rec c = code(r.p("code"));
		if (!r.p("compareCode").isEmpty() && !has(c.parent, r.p("compareCode"))) throw new Fail("扫描的样品与所选样品不一致");
		if (c.is("received", "1")) throw new Fail("该样品已收样");
		return StubServer.okText("");
	}

	private static boolean has(Rec ls, String code) {
		for (Rec c : ls.all("Code")) if (c.is("key", code) || c.is("chip", code)) return true;
		return false;
	}

	private String batch(Req r) {
		Rec ls = labSample(r.p("code"));
		Xml x = new Xml();
		for (Rec o : d.list("LabSamples", "LabSample"))
			if (o.is("batch", ls.get("batch"))) x.open("CollectionSample").raw(collection(o)).close("CollectionSample");
		return StubServer.ok(x.toString());
	}

	/** kind 0 = waiting for receipt, 1 = received and not registered, 2 = registered. */
	private static boolean inKind(Rec ls, int kind) {
		boolean waiting = false;
		for (Rec c : ls.all("Code")) waiting |= !c.is("received", "1");
		if (kind == 0) return waiting;
		return !waiting && (kind == 2) == ls.is("registered", "1");
	}

	private Date dayOf(Rec ls) {
		return new Date(today.getTimeInMillis() + ls.num("day") * DAY);
	}

	private static Date ymd(Req r) {
		try { return new SimpleDateFormat("yyyy-M-d").parse(r.p("ymd")); } catch (Exception e) { throw new Fail("日期格式不正确：" + r.p("ymd")); }
	}

	private static boolean sameDay(Date a, Date b) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		return f.format(a).equals(f.format(b));
	}

	private String days(Req r, int kind) {
		int count = r.i("count", 7);
		Calendar c = Calendar.getInstance();
		c.setTime(ymd(r));
		if (count < 0) c.add(Calendar.DAY_OF_MONTH, count + 1); // |count| days ending at ymd
		Xml x = new Xml();
		for (int i = 0; i < Math.max(1, Math.abs(count)); i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			int n = 0;
			for (Rec ls : d.list("LabSamples", "LabSample")) if (inKind(ls, kind) && sameDay(dayOf(ls), c.getTime())) n++;
			x.open("DateItem").el("Year", c.get(Calendar.YEAR)).el("Month", c.get(Calendar.MONTH) + 1)
					.el("Day", c.get(Calendar.DAY_OF_MONTH)).el("Value", n).close("DateItem");
		}
		return StubServer.ok(x.toString());
	}

	private String projectSamples(Req r, int kind) {
		Date day = ymd(r);
		Xml x = new Xml();
		for (Rec ls : d.list("LabSamples", "LabSample")) {
			if (!inKind(ls, kind) || !sameDay(dayOf(ls), day)) continue;
			x.open("ProjectSample").el("Code", ls.all("Code").get(0).get("key")).el("ProjectName", projectName(ls))
					.el("ReportUnit", ls.get("reportUnit")).el("SampleName", ls.get("sampleName")).el("ProjectPart", ls.get("part"))
					.el("MatCate", ls.get("matCate")).el("ProjectTenderGuid", ls.get("tender")).close("ProjectSample");
		}
		return StubServer.ok(x.toString());
	}

	// ---------------------------------------------------------------- witness delivery

	/** A delivery sample of the caller, by Guid, supervise code or chip number. */
	private Rec witnessSample(Req r, String code) {
		for (Rec w : d.list("WitnessSamples", "WitnessSample")) {
			if (!(w.is("Guid", code) || w.is("Code", code) || w.is("chip", code))) continue;
			if (!w.is("witness", r.user.get("id"))) throw new Fail("该样品不是您见证的样品");
			return w;
		}
		throw new Fail("未找到样品：" + code);
	}

	private static String detail(Rec w) {
		Xml x = new Xml().open("SuperviseCodes").open("DataItem").el("Key", w.get("Code")).el("Name", w.get("SampleName"))
				.el("Code", w.get("Code")).close("DataItem").close("SuperviseCodes").open("ElementList");
		x.open("Element").el("Title", "监管码").el("Value", w.get("Code")).close("Element");
		x.open("Element").el("Title", "工程部位").el("Value", w.get("ProjectPart")).close("Element");
		x.open("Element").el("Title", "见证时间").el("Value", w.get("WitnessDate")).close("Element");
		x.open("Element").el("Title", "送样期限").el("Value", w.get("Deadline")).close("Element");
		return elements(x, w) + "</ElementList>";
	}

	/** Whole days past the deadline at the delivery time (or now). */
	private static int overdueDays(Rec w) {
		Date deadline = StubServer.parse(w.get("Deadline"));
		Date at = w.get("deliveredTime").isEmpty() ? new Date() : StubServer.parse(w.get("deliveredTime"));
		if (deadline == null || at == null || !at.after(deadline)) return 0;
		return (int) ((at.getTime() - deadline.getTime() + DAY - 1) / DAY);
	}

	private String witnessList(Req r) {
		String state = r.i("option", 1) == 2 ? "2" : "1";
		Xml x = new Xml();
		for (Rec w : d.list("WitnessSamples", "WitnessSample")) {
			if (!w.is("witness", r.user.get("id")) || !w.is("state", state)) continue;
			Rec lab = d.find("Labs", "Lab", "guid", w.get("TestUnitGuid"));
			int od = overdueDays(w);
			x.open("WitnessSample").fields(w, "Code", "Guid", "CodeType", "MatCate", "SampleName", "ProjectPart", "WitnessDate", "TestUnitGuid")
					.el("TestUnitName", lab == null ? "" : lab.get("name")).el("Deadline", w.get("Deadline")).el("OverdueDay", od)
					.el("IsOverdue", od > 0 ? 1 : 0).el("CreateTime", w.get("CreateTime")).close("WitnessSample");
		}
		return StubServer.ok(x.toString());
	}

	private String deleteWitness(Req r) {
		Rec w = witnessSample(r, r.p("code"));
		if (!w.is("state", "1")) throw new Fail("该样品不在待送样列表中");
		w.set("state", 0);
		return StubServer.okText("");
	}

	private String scanWitness(Req r) {
		Rec w = witnessSample(r, r.p("code"));
		if (w.is("state", "2")) throw new Fail("该样品已送样");
		return StubServer.okText(w.get("MatCate"));
	}

	private String sending(Req r) {
		Rec w = witnessSample(r, r.p("code"));
		if (w.is("state", "2")) throw new Fail("该样品已送样");
		w.set("state", 1);
		return StubServer.okText("");
	}

	private String completed(Req r) {
		List<Rec> list = new ArrayList<>();
		Matcher m = Pattern.compile("<Guid>([^<]*)</Guid>").matcher(r.p("code"));
		while (m.find()) list.add(witnessSample(r, m.group(1)));
		if (list.isEmpty()) throw new Fail("请选择送样的样品");
		List<String> bad = new ArrayList<>();
		for (Rec w : list) {
			if (!w.is("state", "1")) throw new Fail("样品" + w.get("Code") + "不在待送样列表中");
			if (!w.is("TestUnitGuid", list.get(0).get("TestUnitGuid"))) throw new Fail("所选样品的检测机构不同");
			if (s.pictures.count(w.get("Guid"), "见证送样") == 0) bad.add(w.get("Guid"));
		}
		if (!bad.isEmpty()) return StubServer.envelope("样品送样照片未上传，请重新拍照", -1, "", String.join(",", bad));
		for (Rec w : list)
			w.set("state", 2).set("deliveredTime", StubServer.now()).set("hasPosWarning", r.p("hasPosWarning"))
					.set("latitude", r.p("latitude")).set("longitude", r.p("longitude")).set("distance", r.p("distance"));
		return StubServer.okText("");
	}

	// ---------------------------------------------------------------- reports, labs, checks

	private Rec reportRec(String guid) {
		for (Rec rp : d.list("Reports", "Report")) if (rp.is("guid", guid.trim()) || rp.is("number", guid.trim())) return rp;
		throw new Fail("未找到检测报告：" + guid);
	}

	private String report(Req r) {
		Rec rp = reportRec(r.p("guid"));
		Xml x = new Xml().open("SuperviseCodes");
		x.open("DataItem").el("Key", "pdf报告").el("Name", rp.get("pdfName")).el("Code", rp.get("pdfPath")).close("DataItem");
		x.open("DataItem").el("Key", "报告编号").el("Name", rp.get("number")).el("Code", "").close("DataItem");
		x.open("DataItem").el("Key", "报告标识符").el("Name", rp.get("guid")).el("Code", "").close("DataItem");
		x.close("SuperviseCodes").open("ElementList");
		if (!rp.get("note").isEmpty()) x.open("Element").el("Title", "注意").el("Value", rp.get("note")).close("Element");
		elements(x, rp);
		return StubServer.ok(x.close("ElementList").toString());
	}

	private String modifyRecs(Req r) {
		Xml x = new Xml();
		for (Rec m : reportRec(r.p("guid")).all("ModifyRec"))
			x.open("ModifyRec").fields(m, "Xh", "Xgrxm", "Xgsj", "Xgyy", "Xgnr", "Xgqbgbh", "Xghbgbh").close("ModifyRec");
		return StubServer.ok(x.toString());
	}

	private Rec lab(String guid) {
		Rec lab = d.find("Labs", "Lab", "guid", guid);
		if (lab == null) throw new Fail("未找到检测机构的坐标：" + guid);
		return lab;
	}

	/** One Laboratory per polygon of the given lab (all labs when null). */
	private String labs(Rec only) {
		Xml x = new Xml();
		for (Rec lab : d.list("Labs", "Lab")) {
			if (only != null && lab != only) continue;
			for (Rec p : lab.all("Point"))
				x.open("Laboratory").el("Guid", lab.get("guid")).el("Name", lab.get("name")).el("Point", p.text).close("Laboratory");
		}
		return x.toString();
	}

	/** ErrorCode < 0 blocks, > 0 warns (Data = message), no matching entry = 0 allowed. */
	private String check(Req r, String tag, String key, String value) {
		for (Rec c : d.list("Checks", tag)) {
			if (!c.is(key, value)) continue;
			if (c.a.containsKey("user") && !c.is("user", r.user.get("id"))) continue;
			if (c.a.containsKey("opt") && !c.is("opt", r.p("opt"))) continue;
			return StubServer.envelope("OK", c.num("errorCode"), "", Xml.clean(c.get("msg")));
		}
		return StubServer.ok("");
	}
}
