/*
 * Reads the banner reply's "list" and "smallAd" arrays into ads, downloading and decoding each
 * ad's image before the result is handed on; this is allowed because parse runs on the background
 * thread.
 */
package com.jaldevex.youxiangw.protocol.action;

import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.Adv;
import com.jaldevex.youxiangw.protocol.result.AdvResult;
import com.jaldevex.youxiangw.utils.Log;
import com.jaldevex.youxiangw.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/** The banner's ads, each with its image loaded before the listener gets them. */
public class BannerAction extends SoapAction<AdvResult> {
	public BannerAction() {
		super(ACTION_TYPE.ACTION_COMMON, "GetBanner");
	}

	@Override
	protected AdvResult parse(JSONObject json) throws Exception {
		AdvResult result = new AdvResult();
		result.list = ads(json.optJSONArray("list"));
		result.smallAd = ads(json.optJSONArray("smallAd"));
		return result;
	}

	private static ArrayList<Adv> ads(JSONArray array) throws Exception {
		ArrayList<Adv> ads = new ArrayList<Adv>();
		// A missing array gives an empty list rather than null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Adv ad = new Adv();
			ad.url = o.optString("url", null);
			ad.title = o.optString("title");
			try {
				// A missing "img" key throws JSONException, which escapes parse and fails the
				// whole action. A download IOException is only logged, and that ad is still kept,
				// with no image.
				ad.image = Util.download(o.getString("img"));
				ad.decode();
			} catch (IOException e) {
				Log.w("BannerAction", ad.url, e);
			}
			ads.add(ad);
		}
		return ads;
	}
}
