/* Stand-in for the Baidu map library (not served by any registry here): only what this app calls. */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Reverse geocoding on a small table of city centres: the city nearest the point is handed to the
 * listener's onGetAddrResult on the main thread, or, where no centre lies within about a degree,
 * no result with a nonzero error code.
 */
public class MKSearch {
	private static final String[] CITIES = { "深圳市", "广州市", "北京市", "上海市", "杭州市", "成都市" };
	private static final double[][] CENTRES = { { 22.5431, 114.0579 }, { 23.1291, 113.2644 }, { 39.9042, 116.4074 },
			{ 31.2304, 121.4737 }, { 30.2741, 120.1551 }, { 30.5728, 104.0668 } };
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	/**
	 * This stub answers from the fixed table of six city centres and always returns 0, where the
	 * Baidu library sends the request to its online service.
	 */
	public int reverseGeocode(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1E6;
		double lon = point.getLongitudeE6() / 1E6;
		double cos = Math.cos(Math.toRadians(lat));
		int nearest = 0;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < CENTRES.length; i++) {
			double dLat = CENTRES[i][0] - lat;
			double dLon = (CENTRES[i][1] - lon) * cos;
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				nearest = i;
			}
		}
		final MKAddrInfo info = best < 1 ? new MKAddrInfo() : null;
		if (info != null) {
			info.addressComponents.city = CITIES[nearest];
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, info == null ? 1 : 0);
			}
		});
		return 0;
	}
}
