/*
 * Holds the banner's two ad lists; advToSuper takes them from an AdvSuperResult and rebuilds each
 * ad's drawable from its image bytes.
 */
package com.jaldevex.youxiangw.protocol.result;

import java.util.ArrayList;

/** The banner: the ad list and the small ads that rotate. */
public class AdvResult {
	public ArrayList<Adv> list;
	public ArrayList<Adv> smallAd;

	/** Takes the ads back from the form that FileCache stored, images included. */
	public void advToSuper(AdvSuperResult r) {
		list = r.list;
		smallAd = r.smallAd;
		decode(list);
		decode(smallAd);
	}

	private static void decode(ArrayList<Adv> ads) {
		// A null list is skipped.
		for (int i = 0; ads != null && i < ads.size(); i++) {
			ads.get(i).decode();
		}
	}
}
