// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.Style.E;
import static stubserver.StubServer.Style.ERR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer.Req;

/** SecurityDeviceWebSvr (devices, positions, pictures, conclusions) and DetectTaskWebSvr (on-site tasks). */
final class DeviceService {
	private static final String[] DEVICE = { "Guid", "SafetyRecord", "PropertyRecord", "DeviceTypeCode", "DeviceType",
			"InstallUnit", "CommissionUnit", "InspectionType", "InspectionTypeCode", "ProjectName", "State", "AuditMan",
			"CreateDate", "AuditManGuid", "Creator", "CreatorGuid", "CompanyGuid", "ConstructAddress" };
	private static final String[] TASK = { "Guid", "PersonGuid", "ProjectName", "ProjectLinkMan", "ProjectLinkMobile",
			"ProjectAddress", "ReportUnitName", "PhotoCount", "StepId", "DetectCategory", "DetectPosition", "QualityGuid" };
	private final StubServer s;
	private final StubData d;

	DeviceService(StubServer s) { this.s = s; this.d = s.data; }

	void register() {
		String sd = "SecurityDeviceWebSvr", dt = "DetectTaskWebSvr";
		s.route(sd, "GetDevices", ERR, true, this::devices);
		s.route(sd, "GetDevicePositions", E, true, this::positions);
		s.route(sd, "GetPictureInfos", E, true, this::pictures);
		s.route(sd, "SubmitConclusion", E, true, this::conclusion);
		s.route(sd, "ModifyDeviceState", E, true, r -> StubServer.okText(device(r.p("deviceGuid")).set("State", r.p("state")).get("State")));
		s.route(sd, "ModifyPhotoCount", E, true, r -> StubServer.okText(String.valueOf(photoCount(position(r.p("positionGuid"))))));
		s.route(dt, "GetDetectPersonTask", E, true, this::tasks);
		s.route(dt, "UpdatePhotoCount", E, true, this::updatePhotoCount);
		s.route(dt, "CompletedDetect", E, true, this::completed);
	}

	private Rec device(String guid) {
		Rec dev = d.find("Devices", "SecurityDevice", "Guid", guid);
		if (dev == null) throw new Fail("未找到设备：" + guid);
		return dev;
	}

	private Rec position(String guid) {
		for (Rec p : d.deep("Devices", "SecurityDevicePosition")) if (p.is("Guid", guid)) return p;
		throw new Fail("未找到检验部位：" + guid);
	}

	private int photoCount(Rec pos) { return s.pictures.count(pos.get("Guid"), null); }

	private String devices(Req r) {
		List<String> states = Arrays.asList(r.p("state").split(","));
		Xml x = new Xml().open("Message").el("Result", "OK").open("Data");
		for (Rec dev : d.list("Devices", "SecurityDevice"))
			if (r.p("state").isEmpty() || states.contains(dev.get("State"))) x.open("SecurityDevice").fields(dev, DEVICE).close("SecurityDevice");
		return x.close("Data").close("Message").toString();
	}

	private String positions(Req r) {
		Xml x = new Xml();
		for (Rec p : device(r.p("deviceGuid")).all("SecurityDevicePosition"))
			x.open("SecurityDevicePosition").fields(p, "Guid", "DataGuid", "PositionName", "CreateDate", "PhotoDate")
					.el("PhotoCount", photoCount(p)).close("SecurityDevicePosition");
		return StubServer.ok(x.toString());
	}

	private String pictures(Req r) {
		Rec pos = position(r.p("positionGuid"));
		Xml x = new Xml();
		for (Rec u : d.list("Uploads", "Upload"))
			if (Arrays.asList(u.get("dataGuid").split(",")).contains(pos.get("Guid")))
				x.open("AttachFileInfo").fields(u, "MD5", "FileName", "FileSize", "FileExtName", "Path", "FriendlyFileName", "SystemID",
						"Latitude", "Longitude").close("AttachFileInfo");
		return StubServer.ok(x.toString());
	}

	private String conclusion(Req r) {
		Rec pos = position(r.p("positionGuid"));
		if (r.p("conclusion").trim().isEmpty()) throw new Fail("请选择检验结论");
		pos.set("Conclusion", r.p("conclusion")).set("ConclusionMan", r.user.get("name")).set("ConclusionDate", StubServer.now());
		return StubServer.okText("");
	}

	// ---------------------------------------------------------------- detect tasks

	private Rec task(Req r) {
		Rec t = d.find("Tasks", "PersonTask", "Guid", r.p("guid"));
		if (t == null || !t.is("user", r.user.get("id"))) throw new Fail("未找到检测任务：" + r.p("guid"));
		return t;
	}

	private String tasks(Req r) {
		List<Rec> mine = new ArrayList<>();
		for (Rec t : d.list("Tasks", "PersonTask")) if (t.is("user", r.user.get("id")) && !t.is("completed", "1")) mine.add(t);
		int size = Math.max(1, r.i("pageSize", 500));
		int page = Math.max(1, r.i("pageIndex", 1)); // 1-based
		Xml x = new Xml();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
			Rec t = mine.get(i);
			if (!t.a.containsKey("PhotoCount")) t.set("PhotoCount", 0);
			x.open("PersonTask").fields(t, TASK).close("PersonTask");
		}
		return StubServer.envelope("OK", 0, String.valueOf((mine.size() + size - 1) / size), x.toString());
	}

	private String updatePhotoCount(Req r) {
		Rec t = task(r);
		if (!t.is("PersonGuid", r.p("personGuid"))) throw new Fail("未找到检测任务：" + r.p("guid"));
		t.set("PhotoCount", s.pictures.count(t.get("Guid"), null));
		return StubServer.okText(t.get("PhotoCount"));
	}

	private String completed(Req r) {
		Rec t = task(r);
		if (t.is("completed", "1")) throw new Fail("该检测任务已完成");
		t.set("completed", 1).set("completedTime", StubServer.now());
		return StubServer.okText("");
	}
}
