/*
 * Singleton per application context that turns platform fixes into BD09 GpsData. startMonitor
 * registers one listener for the GPS and network providers. Every fix and last-known location goes
 * through setLocation, which prefers a recent GPS fix, converts WGS84 to GCJ02 to BD09, stamps the
 * time, and takes the address from a cached lookup or a background Geocoder query. getData hands
 * out copies with the backup attached. All shared state is guarded by the Locator's monitor,
 * including updates from the geocoding thread.
 */
package com.example.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.example.map.MapHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 定位来源（单例）：从 LocationManager 的 GPS 和网络定位取位置，换算成百度坐标（BD09），
 * 项目和实验室的范围点（BaiduPoint）都是 BD09。
 */
public class Locator {
	private static final String TAG = "Locator";

	/** GPS 定位在这么多毫秒内，网络定位不覆盖它 */
	private static final long GPS_KEEP = 30 * 1000;
	/** 两次查地址至少间隔的毫秒数 */
	private static final long GEO_INTERVAL = 30 * 1000;
	/** 离上次查过地址的位置不到这么多米，就沿用那个地址 */
	private static final float GEO_DISTANCE = 100;

	// WGS84 -> GCJ02：Krasovsky 1940 椭球
	private static final double SEMI_MAJOR_AXIS = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double PI = 3.14159265358979324;

	private static Locator instance;

	/** 跟应用的 Context 走：应用换了（如测试里）就重建 */
	public static synchronized Locator instance(Context context) {
		// Compared by identity. The new instance starts unmonitored, with no data and no backup.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new Locator(context.getApplicationContext());
		}
		return instance;
	}

	private Context context;
	private LocationManager lm;
	/**
	 * Set only when a provider registration succeeded; while it is false, getData reads last-known
	 * positions instead.
	 */
	private boolean monitoring;

	/** 当前定位，和它的原始位置 */
	private GpsData data;
	/**
	 * The raw WGS84 Location behind data, kept so that distances to geoLocation are measured on
	 * platform coordinates.
	 */
	private Location dataLocation;
	/** 最近一次收到 GPS 定位的时间 */
	private long gpsMillis;
	/** 备用定位 */
	private GpsData bakData;

	/** 最近查到地址的位置、地址，和上次开始查的时间 */
	private Location geoLocation;
	private String geoAddress;
	private long geoMillis;
	private boolean geocoding;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Runs on the main looper, as requested in request(); setLocation takes the Locator
			// lock.
			setLocation(location, System.currentTimeMillis());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Locator(Context context) {
		this.context = context;
		this.lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** GPS 是否打开 */
	public boolean isOPen() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 开始接收 GPS 和网络定位（主线程回调），并先取一次最近的已知位置。重复调用无效果；
	 * 没有定位权限时不接收，下次调用再试。
	 */
	public synchronized void startMonitor() {
		if (monitoring) {
			return;
		}
		boolean gps = request(LocationManager.GPS_PROVIDER, 1000);
		// GPS asks for updates every second and network every five seconds. The minimum distance
		// is 0, so a device that has not moved still reports.
		boolean net = request(LocationManager.NETWORK_PROVIDER, 5000);
		monitoring = gps || net;
		// Runs even when no provider was registered, so a last-known position can still fill data.
		readLastKnown();
	}

	private boolean request(String provider, long minTime) {
		try {
			// Checked first, so a device without this provider is skipped instead of failing in
			// requestLocationUpdates.
			if (!lm.getAllProviders().contains(provider)) {
				return false;
			}
			lm.requestLocationUpdates(provider, minTime, 0, listener, Looper.getMainLooper());
			return true;
		} catch (SecurityException e) {
			Log.e(TAG, "没有定位权限：" + e.getMessage());
			return false;
		}
	}

	/** 取 GPS 和网络中较新的已知位置，定位时间用位置自己的时间 */
	private void readLastKnown() {
		Location best = null;
		String[] providers = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String p : providers) {
			try {
				if (!lm.getAllProviders().contains(p)) {
					continue;
				}
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				Log.e(TAG, "没有定位权限：" + e.getMessage());
			}
		}
		// The fix's own time is used. An older fix never replaces a newer one, and an old GPS fix
		// sets gpsMillis in the past, so it holds off network fixes briefly or not at all.
		if (best != null && (dataLocation == null || best.getTime() > dataLocation.getTime())) {
			setLocation(best, best.getTime());
		}
	}

	/**
	 * 当前定位（每次一个新对象），带上备用定位；没有定位时经纬度为 0、时间为空。
	 * 没在接收定位时取最近的已知位置。
	 */
	public synchronized GpsData getData() {
		if (!monitoring) {
			readLastKnown();
		}
		// The current fix is copied, but the backup is attached as the stored object itself.
		GpsData g = data != null ? data.copy() : new GpsData();
		g.setBakGpsData(bakData);
		return g;
	}

	/** 备份一个定位（在实验室范围内时），记下备份时间 */
	public synchronized void setBakGpsData(GpsData gpsData) {
		// The argument is copied, so later changes to it do not reach the backup, and copy drops
		// its own backup fields.
		bakData = gpsData.copy();
		bakData.setBakDate(new Date());
	}

	private synchronized void setLocation(Location location, long millis) {
		boolean isGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
		// Network fixes are dropped while a fix exists and the last GPS fix is under 30 s old.
		// Example: GPS at 0 s, then network at 10 s is ignored, while network at 31 s is taken.
		if (!isGps && data != null && System.currentTimeMillis() - gpsMillis < GPS_KEEP) {
			return;
		}
		if (isGps) {
			gpsMillis = millis;
		}
		// Both conversions return {longitude, latitude}, which is why bd[0] is stored as the
		// longitude.
		double[] gcj = WGS84toGCJ02(location.getLongitude(), location.getLatitude());
		double[] bd = MapHelper.GCJ02toBD09(gcj[0], gcj[1]);

		GpsData g = new GpsData();
		g.setLongitude(bd[0]);
		g.setLatitude(bd[1]);
		g.setProvider(isGps ? GpsData.GPS : GpsData.NETWORK);
		g.setTime(new SimpleDateFormat(GpsData.TIME_FORMAT).format(new Date(millis)));
		// geoLocation is set together with geoAddress, so it is non-null here. Within 100 m the
		// cached address is reused.
		if (geoAddress != null && geoLocation.distanceTo(location) < GEO_DISTANCE) {
			g.setAddress(geoAddress);
		} else {
			// Locale.US keeps a dot as the decimal separator. This text stays until a lookup for a
			// nearby point finishes.
			g.setAddress(String.format(Locale.US, "经度%.6f，纬度%.6f", bd[0], bd[1]));
			geocode(location);
		}
		data = g;
		dataLocation = location;
	}

	/** 在后台线程里查地址，查到后填进当前定位 */
	private void geocode(final Location location) {
		long now = System.currentTimeMillis();
		// Example: a lookup started 20 s ago blocks a new one until 30 s have passed, even if that
		// lookup failed.
		if (geocoding || now - geoMillis < GEO_INTERVAL || !Geocoder.isPresent()) {
			return;
		}
		geocoding = true;
		// Stamped at the start, so a failed lookup also holds off the next one for GEO_INTERVAL.
		geoMillis = now;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = null;
				try {
					List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
						address = list.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					Log.e(TAG, "查地址失败：" + e.getMessage());
				}
				synchronized (Locator.this) {
					geocoding = false;
					if (address != null && !"".equals(address)) {
						geoLocation = location;
						geoAddress = address;
						// The address goes into the current fix only if that fix is still within
						// 100 m of the looked-up point. Copies already handed out keep their old
						// text.
						if (data != null && dataLocation.distanceTo(location) < GEO_DISTANCE) {
							data.setAddress(address);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * WGS84 转国测局坐标（GCJ02），返回 {经度, 纬度}；国外的点不转。
	 */
	static double[] WGS84toGCJ02(double lng, double lat) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lng, lat };
		}
		// The offsets are functions of the point's distance from 105°E, 35°N.
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Scales the offsets to degrees using the ellipsoid's meridian and parallel radii at this
		// latitude.
		dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { lng + dLng, lat + dLat };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
