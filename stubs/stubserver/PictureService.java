// Part of the stand-in server (see StubServer.java): a working replacement of the app's server for tests and local runs.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Req;

/**
 * Picture server: multipart upload (RemoteUpload.Remote), images under /tmp/<Path>/<MD5>[-thumb]<ext>,
 * files (PDF reports, apk) under /Tmp/<path>. Uploaded photos are Upload records in the Uploads section.
 */
final class PictureService {
	private final StubServer s;
	private final StubData d;
	/** "/tmp" images by "<Path with />/<MD5>[-thumb]<ext>". */
	private final Map<String, byte[]> images = new HashMap<>();
	/** "/Tmp" files by path. */
	private final Map<String, byte[]> files = new HashMap<>();

	PictureService(StubServer s) throws Exception {
		this.s = s;
		this.d = s.data;
		for (Rec f : d.list("Files", "File")) files.put(f.get("path"), Base64.getMimeDecoder().decode(f.text));
		// pictures of device positions in data.xml become uploads of that position
		for (Rec pos : d.deep("Devices", "SecurityDevicePosition"))
			for (Rec p : pos.all("Picture")) {
				Rec u = store(Base64.getMimeDecoder().decode(p.text), p.get("file"), p.get("ext"), p.get("path"));
				u.set("dataGuid", pos.get("Guid")).set("MaterialType", "设备照片").set("Latitude", p.get("lat"))
						.set("Longitude", p.get("lng")).set("time", pos.get("PhotoDate"));
			}
	}

	/** Uploads attached to a data guid (a dataGuid may list several guids joined by ","), of a type or any (null). */
	int count(String guid, String materialType) {
		int n = 0;
		for (Rec u : d.list("Uploads", "Upload"))
			if (Arrays.asList(u.get("dataGuid").split(",")).contains(guid) && (materialType == null || u.is("MaterialType", materialType))) n++;
		return n;
	}

	private Rec store(byte[] bytes, String fileName, String ext, String path) throws Exception {
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		String dir = path.replace('\\', '/');
		images.put(dir + "/" + md5 + ext, bytes);
		images.put(dir + "/" + md5 + "-thumb" + ext, bytes);
		Rec u = new Rec("Upload").set("MD5", md5).set("FileName", fileName).set("FileSize", bytes.length).set("FileExtName", ext)
				.set("Path", path).set("FriendlyFileName", fileName).set("SystemID", UUID.randomUUID());
		return d.section("Uploads").add(u);
	}

	void serve(HttpExchange ex, String rawPath, Req r) throws Exception {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		synchronized (d) {
			if (path.equals("/RemoteSvrWebsite/Service/RemoteUpload.Remote") && "POST".equals(r.method)) {
				upload(ex, r);
			} else if (path.startsWith("/tmp/") && images.containsKey(path.substring(5))) {
				StubServer.send(ex, 200, "image/jpeg", images.get(path.substring(5)));
			} else if (path.startsWith("/Tmp/") && files.containsKey(path.substring(5))) {
				String p = path.substring(5);
				StubServer.send(ex, 200, p.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", files.get(p));
			} else {
				StubServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF_8));
			}
		}
	}

	/** Multipart read of the app's upload: the photo part, then the parameter parts. */
	private void upload(HttpExchange ex, Req r) throws Exception {
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int bi = ct.indexOf("boundary=");
		byte[] b = r.body;
		byte[] delim = bi < 0 ? null : ("--" + ct.substring(bi + 9).trim()).getBytes(ISO_8859_1);
		int p0 = delim == null ? -1 : indexOf(b, delim, 0);
		int he = p0 < 0 ? -1 : indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), p0);
		int next = he < 0 ? -1 : indexOf(b, delim, he + 4);
		if (next < 0) {
			StubServer.send(ex, 400, "text/plain", "bad multipart body".getBytes(UTF_8));
			return;
		}
		String header = new String(b, p0, he - p0, UTF_8);
		int fe = next;
		if (fe - 2 >= he + 4 && b[fe - 2] == '\r' && b[fe - 1] == '\n') fe -= 2;
		byte[] photo = Arrays.copyOfRange(b, he + 4, fe);

		Map<String, String> f = new HashMap<>();
		String text = new String(b, next, b.length - next, UTF_8);
		for (String part : text.split(java.util.regex.Pattern.quote(new String(delim, ISO_8859_1)))) {
			int n = part.indexOf("name=\"");
			int v = part.indexOf("\r\n\r\n");
			if (n < 0 || v < 0) continue;
			String value = part.substring(v + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			f.put(part.substring(n + 6, part.indexOf('"', n + 6)), value);
		}
		Rec user;
		try {
			user = s.user(String.valueOf(f.get("Token")));
		} catch (StubServer.Fail e) {
			StubServer.send(ex, 403, "text/plain", e.getMessage().getBytes(UTF_8));
			return;
		}
		String dataGuid = f.getOrDefault("dataGuid", "");
		if (photo.length == 0 || dataGuid.isEmpty() || dataGuid.equals("null")) {
			StubServer.send(ex, 400, "text/plain", "missing photo or dataGuid".getBytes(UTF_8));
			return;
		}
		int fn = header.indexOf("filename=\"");
		String device = fn < 0 ? "photo.jpg" : header.substring(fn + 10, header.indexOf('"', fn + 10));
		String name = device.substring(device.lastIndexOf('/') + 1);
		String ext = name.lastIndexOf('.') < 0 ? ".jpg" : name.substring(name.lastIndexOf('.'));
		Rec u = store(photo, name, ext, "upload\\" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		for (Map.Entry<String, String> e : f.entrySet()) if (!e.getKey().equals("Token") && !u.a.containsKey(e.getKey())) u.set(e.getKey(), e.getValue());
		u.set("uploader", user.get("id")).set("time", StubServer.now());
		StubServer.send(ex, 200, "text/plain", "OK".getBytes(UTF_8));
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}
}
