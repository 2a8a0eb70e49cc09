/*
 * Geographic helpers working on longitude/latitude Points: a GCJ-02 to BD-09 coordinate shift, a
 * ray-casting point-in-polygon test, haversine distance in metres, and an estimate of a point's
 * shortest distance to a polygon. getShortDis drives most of the rest. It measures the point to
 * every vertex with GetDistance, sorts a copy with Sort and finds vertex indices by exact value
 * match with getIndex. It then uses ifAcuteAngle, iFNeighber and getH to choose between a
 * perpendicular height and a plain vertex distance. The class has no fields, so its methods share
 * no state.
 */
package com.example.map;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {

	// Krasovsky 1940
	//
	// a = 6378245.0, 1/f = 298.3
	// b = a * (1 - f)
	// ee = (a^2 - b^2) / a^2;
	private static final double SEMI_MAJOR_AXIS = 6378245.0;
	private static final double EE = 0.006693421622965943;
	/**
	 * Scaled pi used as the angular factor inside the small sine and cosine perturbations of
	 * GCJ02toBD09.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double PI = 3.14159265358979324;
	// 地球的赤道半径 米
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 返回数组，第一个是经度，第二个是纬度
	 * 
	 * @param gg_lng
	 *            ,国测局经度
	 * @param gg_lat
	 *            ,国测局纬度
	 * @return
	 */
	public static double[] GCJ02toBD09(double gg_lng, double gg_lat) {
		// Treats (lng, lat) as a polar radius and angle and nudges each with a small trig term,
		// then adds fixed offsets of 0.0065 to longitude and 0.006 to latitude; the result is
		// returned as {lng, lat}.
		double x = gg_lng, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		gg_lng = z * Math.cos(theta) + 0.0065;
		gg_lat = z * Math.sin(theta) + 0.006;
		return new double[] { gg_lng, gg_lat };
	}
	/**
	 * 判断点是否在多边形内
	 * 
	 * @param ALon
	 * @param ALat
	 * @param Points
	 * @return
	 */
	public Boolean IsPtInPoly(double ALon, double ALat, Point[] Points) {
		Boolean result = false;
		if (Points.length >= 3) {
			int iSum, iCount;
			double dLon1 = 0, dLon2 = 0, dLat1 = 0, dLat2 = 0;
			double dLon;
			iSum = 0;
			iCount = Points.length;
			for (int i = 0; i < iCount; i++) {
				// The last vertex pairs with the first, so the polygon's closing edge is also
				// tested.
				if (i == iCount - 1) {
					dLon1 = Points[i].getLng();
					dLat1 = Points[i].getLat();
					dLon2 = Points[0].getLng();
					dLat2 = Points[0].getLat();
				} else {
					dLon1 = Points[i].getLng();
					dLat1 = Points[i].getLat();
					dLon2 = Points[i + 1].getLng();
					dLat2 = Points[i + 1].getLat();
				}
				// 以下语句判断A点是否在边的两端点的水平平行线之间，在则可能有交点，开始判断交点是否在左射线上
				if (((ALat >= dLat1) && (ALat < dLat2)) || ((ALat >= dLat2) && (ALat < dLat1))) {
					if (Math.abs(dLat1 - dLat2) > 0) { // 得到 A点向左射线与边的交点的x坐标：
						dLon = dLon1 - ((dLon1 - dLon2) * (dLat1 - ALat) / (dLat1 - dLat2));
						if (dLon < ALon) // 如果交点在A点左侧（说明是做射线与 边的交点），则射线与边的全部交点数加一：
							iSum++;
					}
				}
			}

			// Example: for the square (0,0),(1,0),(1,1),(0,1) and A=(0.5,0.5), only the edge
			// (0,1)-(0,0) yields a crossing at lon 0 < 0.5, so iSum=1 is odd and the result is
			// true.
			if ((iSum % 2) != 0)
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * 获取点与多边形的最短距离
	 * 
	 * @param point
	 * @param points
	 * @return
	 */
	public double getShortDis(Point point, Point[] points) {
		// 点序少于三时，点不能构成平面，此时不处理最短距离的问题
		if (points == null || points.length < 3) {
			return 0;
		}
		double ac = 0, bc = 0, h = 0, hac = 0, hbc = 0;
		Boolean iFNeigher = false;
		Boolean ifNeigher = false;
		double[] disArray = new double[points.length];
		double[] newArray = new double[points.length];

		// disArray keeps the distances in vertex order, while newArray is the copy that Sort
		// reorders, so indices found in disArray still map back to points.
		for (int i = 0; i < points.length; i++) {
			double disI = GetDistance(point, points[i]);
			disArray[i] = disI;
			newArray[i] = disI;
		}

		Sort(newArray);
		// 最近的两点
		ac = newArray[0];
		bc = newArray[1];
		Point pointA = new Point();
		Point pointB = new Point();
		int m = 0;
		int n = 0;

		// 寻找最近的两点的序号
		for (int i = 0; i < disArray.length; i++) {
			// Vertices are matched by exact distance equality. When two vertices are equally far,
			// the later index wins for both A and B, so m and n can coincide.
			if (ac == disArray[i]) {
				pointA = points[i];
				m = i;
			}

			if (bc == disArray[i]) {
				pointB = points[i];
				n = i;
			}
		}

		// 判断是否是相邻的两点
		ifNeigher = (Math.abs(m - n) == 1 ? true : false);
		// 判断这两点与点C是锐角三角形
		iFNeigher = ifAcuteAngle(pointA, pointB, point);

		// Nearest two adjacent with C projecting onto their edge gives that edge's height.
		// Adjacent but not acute tries the third-nearest vertex paired with A or with B, capped at
		// ac. Otherwise, heights against further vertices are sampled.
		if (ifNeigher && iFNeigher) {
			// 如果是，则在该两点之间n求C到AB的高
			h = getH(pointA, pointB, point, disArray);
		} else if (ifNeigher) {
			// Index 2 exists because at least three points were required above.
			double dc = newArray[2];
			// 最小第三点
			int indexC = getIndex(dc, disArray);

			Point pointD = points[indexC];

			// 判断最近两点与前一个点形成的与点C点锐角三角形
			if (iFNeighber(pointA, pointD, point, disArray) && ifAcuteAngle(pointA, pointD, point)) {
				h = getH(pointA, pointD, point, disArray);
				h = h < ac ? h : ac;
			}
			// 判断最近两点与前一个点形成的与点C点锐角三角形
			else if (iFNeighber(pointB, pointD, point, disArray) && ifAcuteAngle(pointB, pointD, point)) {
				h = getH(pointB, pointD, point, disArray);
				h = h < ac ? h : ac;
			}
			// 判断最近的两点不能与C同时构成三角形
			else {
				h = ac;
			}
		} else {
			int k = 0;

			// The index gap between the two nearest vertices sets how many further vertices are
			// tried, in increasing distance from sorted index 2; a candidate's height is kept only
			// when it is below ac, and the smallest kept value wins, else ac.
			int num = Math.abs(m - n);
			List<Double> hArray = new ArrayList<Double>();

			for (int i = 0; i < num; i++) {
				// Indices from 2 upward are taken from the sorted copy, so vertices are visited
				// from the next-nearest outward.
				k = i + 2;
				// 要是序数对应的长度组数组
				if (k < disArray.length) {
					// Indices past the array are skipped: with four vertices and m=0, n=3, num is
					// 3 but only k=2 and k=3 are tried.
					double nc = newArray[k];

					Point pointN = points[getIndex(nc, disArray)];

					hac = getH(pointA, pointN, point, disArray);
					hbc = getH(pointB, pointN, point, disArray);

					double min = Math.min(ac, hac);
					min = Math.min(min, hbc);
					if (min < ac) {
						hArray.add(min);
					}
				}
			}
			if (hArray.size() == 0)
				h = ac;
			else {
				double[] dhArray = new double[hArray.size()];
				for (int i = 0; i < dhArray.length; i++) {
					dhArray[i] = hArray.get(i);
				}
				// Sorted ascending, so element 0 is the minimum kept height.
				Sort(dhArray);
				h = dhArray[0];
			}
		}
		return h;
	}

	/**
	 * 得到两点之间的距离，返回距离，单位：米
	 * 
	 * @param PointA
	 * @param PointB
	 * @return
	 */
	public double GetDistance(Point PointA, Point PointB) {
		// Haversine: with latitudes N, N1 and differences h1, h2 in radians, the central angle
		// 2·asin(sqrt(sin²(h1/2) + cos N·cos N1·sin²(h2/2))) times the equatorial radius gives
		// metres. Example: two equator points one degree of longitude apart give about 111,319 m.
		double N = Rad(PointA.getLat()); // a点纬度
		double A = Rad(PointA.getLng()); // a点经度
		double N1 = Rad(PointB.getLat()); // b点纬度
		double A1 = Rad(PointB.getLng()); // b点经度
		double h1 = N - N1; // 纬度差
		double h2 = A - A1; // 经度差
		double lC = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(h1 / 2.0), 2.0)
				+ Math.cos(N) * Math.cos(N1) * Math.pow(Math.sin(h2 / 2.0), 2.0))) * EARTH_RADIUS;
		return lC;
	}

	/**
	 * 将角度用弧度表示
	 * 
	 * @param d
	 * @return
	 */
	private double Rad(double d) {
		return d * 3.14159265358979323 / 180.0;
	}

	/**
	 * 排序，将数组从小到大排列
	 * 
	 * @param arrs
	 */
	public void Sort(double[] arrs) {
		// In-place exchange sort: for each position i, any later smaller value is swapped in,
		// giving ascending order.
		double temp = 0.0d;
		for (int i = 0; i < arrs.length - 1; i++) {
			for (int j = i + 1; j < arrs.length; j++) {
				if (arrs[i] > arrs[j]) {
					temp = arrs[j];
					arrs[j] = arrs[i];
					arrs[i] = temp;
				}
			}
		}
	}

	/**
	 * 由三个点的坐标计算三条边的长度AB,AC,BC判断是否是锐角三角形
	 * 
	 * @param pointA
	 * @param pointB
	 * @param pointC
	 * @return True：为锐角三角形；False：非锐角三角形
	 */
	public Boolean ifAcuteAngle(Point pointA, Point pointB, Point pointC) {
		double ab = GetDistance(pointA, pointB);
		double ac = GetDistance(pointA, pointC);
		double bc = GetDistance(pointB, pointC);
		// Law of cosines on the angles at A and at B only; both acute means C's perpendicular foot
		// falls strictly inside segment AB. The angle at C is not tested.
		if (ab * ab + ac * ac - bc * bc > 0 && ab * ab + bc * bc - ac * ac > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * 计算点到xy直线的高
	 * 
	 * @param pointA
	 * @param pointB
	 * @param pointC
	 * @param disArray
	 * @return
	 */
	public double getH(Point pointA, Point pointB, Point pointC, double[] disArray) {
		double h = 0;
		double ab = GetDistance(pointA, pointB);
		double ac = GetDistance(pointA, pointC);
		double bc = GetDistance(pointB, pointC);

		// 最近两点与C同为锐角三角形
		if (iFNeighber(pointA, pointB, pointC, disArray) && ifAcuteAngle(pointA, pointB, pointC)) {
			double p = (ab + ac + bc) / 2;
			// 由海伦公式，计算面积
			double S = Math.sqrt((p - ab) * p * (p - bc) * (p - ac));
			h = 2 * S / ab;
			h = h < ac ? h : ac;
		} else {
			h = ac;
		}
		return h;

	}

	/**
	 * 判断最近的两点是否是相邻的两点
	 * 
	 * @param pointA
	 * @param pointB
	 * @param pointC
	 * @param disArray
	 * @return
	 */
	public Boolean iFNeighber(Point pointA, Point pointB, Point pointC, double[] disArray) {
		Boolean isNeighber = false;
		double ab = GetDistance(pointA, pointB);
		double ac = GetDistance(pointA, pointC);
		double bc = GetDistance(pointB, pointC);

		// Recovers the vertex indices of A and B by looking up their distances to C in disArray,
		// so the indices are meaningful only when C is the point disArray was measured from; an
		// unmatched distance maps to index 0.
		int m = getIndex(ac, disArray);
		int n = getIndex(bc, disArray);
		isNeighber = (Math.abs(m - n) == 1 ? true : false);
		return isNeighber;
	}

	/**
	 * 获取一组数据对应的序号,不存在这个长度时返回0
	 * 
	 * @param dis
	 * @param disArray
	 * @return
	 */
	public int getIndex(double dis, double[] disArray) {
		int result = 0;
		// Returns the first matching index. Equality matches because the values come from the same
		// deterministic GetDistance computation.
		for (int i = 0; i < disArray.length; i++) {
			if (dis == disArray[i]) {
				result = i;
				break;
			}
		}
		return result;
	}
}
