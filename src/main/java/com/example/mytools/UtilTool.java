/*
 * Groups static helpers used across the app. The distance pair parses a laboratory boundary from
 * JSON into Point objects and lets MapHelper test containment or measure the shortest distance;
 * the list overload keeps the smallest valid result. The image helpers share decodeFile, which
 * reads the bounds first and then decodes with a power-of-two sample size. Other methods cover
 * time differences, date strings, padding, byte conversion, network type, camera capture and QR
 * bitmaps.
 */
package com.example.mytools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.example.classes.CalDistanceResult;
import com.example.database.DataBase;
import com.example.map.Laboratory;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.example.map.Point;
import com.example.sqliteDb.IdGenerator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的静态方法：距离、时间、字符串、NFC 卡号、网络、拍照和图片。
 */
public class UtilTool {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 缩略图边长 */
	private static final int THUMBNAIL_SIZE = 150;
	/** 压缩后图片长边不超过这么多像素 */
	private static final int MAX_IMAGE_SIZE = 1280;

	/**
	 * 到一组实验室范围的最近距离（米）。列表为空或没有一个范围算得出距离时，距离为 0、isOk 为 false。
	 */
	public static CalDistanceResult GetMinDistance(MapHelper map, double lng, double lat, LaboratoryList labList) {
		CalDistanceResult result = new CalDistanceResult();
		if (labList == null) {
			return result;
		}
		for (Laboratory lab : labList.GetDats()) {
			CalDistanceResult r = GetMinDistance(map, lng, lat, lab.getPoint());
			// A result replaces the current one only if it is valid and is either the first valid
			// one or strictly smaller, so distances 30, 12, 12 keep the first 12.
			if (r.isOk() && (!result.isOk() || r.getDistance() < result.getDistance())) {
				result = r;
			}
		}
		return result;
	}

	/**
	 * 到一个范围（JSON：[{"lng":…,"lat":…},…]，至少 3 个点）的最近距离（米），在范围内为 0。
	 * 范围解析不了或不足 3 个点时，距离为 0、isOk 为 false。
	 */
	public static CalDistanceResult GetMinDistance(MapHelper map, double lng, double lat, String points) {
		CalDistanceResult result = new CalDistanceResult();
		Point[] pts = parsePoints(points);
		// Fewer than three points cannot enclose an area, so such boundaries are reported as not
		// ok.
		if (pts == null || pts.length < 3) {
			return result;
		}
		if (map.IsPtInPoly(lng, lat, pts)) {
			result.setDistance(0);
		} else {
			result.setDistance(map.getShortDis(new Point(lng, lat), pts));
		}
		result.setOk(true);
		return result;
	}

	private static Point[] parsePoints(String points) {
		// Blank text is handled like unparsable JSON: it returns null, which the caller reports as
		// not ok.
		if (points == null || "".equals(points.trim())) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(points);
			Point[] pts = new Point[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// A missing or non-numeric lng or lat throws JSONException and rejects the whole
				// boundary instead of skipping that point.
				pts[i] = new Point(o.getDouble("lng"), o.getDouble("lat"));
			}
			return pts;
		} catch (JSONException e) {
			Log.e("UtilTool", "范围点格式不对：" + points);
			return null;
		}
	}

	/**
	 * begin 到 end 的时间差：总分钟、整小时、小时（小数，可为负）和不足一小时的分钟。
	 */
	public static TimeSpan getHour(Date begin, Date end) {
		long ms = end.getTime() - begin.getTime();
		TimeSpan ts = new TimeSpan();
		// Integer division truncates toward zero: 150 minutes gives delta 2 and remainder 30,
		// while -90 minutes gives delta -1 and remainder -30.
		ts.totalMintes = ms / (60 * 1000);
		ts.delta = ts.totalMintes / 60;
		ts.remainder = ts.totalMintes % 60;
		// The double divisor keeps the fraction, so 90 minutes gives 1.5.
		ts.deltaF = ms / (60 * 60 * 1000.0);
		return ts;
	}

	/** begin 到 end 的分钟数 */
	public static long getMinute(Date begin, Date end) {
		return (end.getTime() - begin.getTime()) / (60 * 1000);
	}

	/**
	 * 比较两个 yyyy-MM-dd HH:mm:ss 时间：a 晚于 b 为 1，早于为 -1，相同、为 null 或解析不了为 0。
	 */
	public static int compareDate(String a, String b) {
		if (a == null || b == null) {
			return 0;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		try {
			Date da = formatter.parse(a);
			Date db = formatter.parse(b);
			if (da.getTime() > db.getTime()) {
				return 1;
			} else if (da.getTime() < db.getTime()) {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 现在的时间 yyyy-MM-dd HH:mm:ss */
	public static String getNowDateTime() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** 超过 maxLen 个字时截短并加“...”；null 为空串 */
	public static String getBrief(String s, int maxLen) {
		if (s == null) {
			return "";
		}
		// maxLen counts UTF-16 chars; with maxLen 3, "abcdef" gives "abc...".
		if (s.length() > maxLen) {
			return s.substring(0, maxLen) + "...";
		}
		return s;
	}

	/** 在左边补 pad 到 len 位，如 12345 → 0000012345 */
	public static String BeforeFill(String s, int len, char pad) {
		StringBuilder sb = new StringBuilder();
		// A string already len or longer gets no padding and is not cut.
		for (int i = s.length(); i < len; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	/** 倒序的新数组 */
	public static byte[] reverseOrder(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}

	/** 从 offset 起 len 个字节按高位在前拼成 int */
	public static int bytes2Int(byte[] b, int offset, int len) {
		int r = 0;
		// With len above 4 the earliest bytes shift out; the bytes 0x01 0x02 give 258.
		for (int i = offset; i < offset + len; i++) {
			r = (r << 8) | (b[i] & 0xff);
		}
		return r;
	}

	/** 网络状态：0 没有网络，1 WiFi，2 移动网络 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WiFi, Ethernet included, counts as 2.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/**
	 * 打开相机拍照，照片存到 <外部存储>/Material/<新编号>.jpg；编号用 IdGenerator 生成，
	 * onActivityResult 里用 IdGenerator.getId 取回。
	 */
	public static void StartTakingPictures(Activity activity, DataBase db, int requestCode) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Material");
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		String picName = IdGenerator.generate(db) + ".jpg";
		try {
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full-size picture to this file instead of
			// returning it in the result intent.
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, picName)));
			activity.startActivityForResult(in, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity.getApplicationContext(), "启动相机失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 图片的缩略图，读不出图片时为 null */
	public static Bitmap generateThumbnail(Context context, String path) {
		// Decoding to at most twice the thumbnail size keeps memory low but leaves enough pixels
		// for the 150x150 centre crop; OPTIONS_RECYCLE_INPUT releases the decoded bitmap.
		Bitmap b = decodeFile(path, THUMBNAIL_SIZE * 2);
		if (b == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(b, THUMBNAIL_SIZE, THUMBNAIL_SIZE,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 按长边不超过 MAX_IMAGE_SIZE 缩小读出图片；读不出时给一张 1x1 的白图，不返回 null */
	public static Bitmap compressImageFromFile(String path) {
		Bitmap b = decodeFile(path, MAX_IMAGE_SIZE);
		if (b == null) {
			b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.WHITE);
		}
		return b;
	}

	/** 按 2 的倍数缩小读图，使长边不超过 maxSize */
	private static Bitmap decodeFile(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass reads width and height without allocating pixels; a non-positive
		// size means the file is missing or is not an image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For a 4000x3000 image and maxSize 1280, the longest side goes 4000, 2000, 1000, so
		// sample becomes 4 and the result is about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSize) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so the second call returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 生成二维码图片，失败时为 null */
	public static Bitmap generateBitmap(String content, int width, int height) {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are laid out row by row at index y*width+x, the order createBitmap
					// expects.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
