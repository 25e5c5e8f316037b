/* Stand-in for the Baidu map library (not served by any registry here): only what this app calls. */
package com.baidu.mapapi;

import android.content.Context;

/** The map engine's handle; the app makes one at start and hands it to MKSearch. */
public class BMapManager {
	final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}
}
