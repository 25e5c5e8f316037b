/* Stand-in for the Baidu map library (not served by any registry here): only what this app calls. */
package com.baidu.mapapi;

/** A reverse geocode's answer. */
public class MKAddrInfo {
	public final Components addressComponents = new Components();

	public static class Components {
		public String city;
	}
}
