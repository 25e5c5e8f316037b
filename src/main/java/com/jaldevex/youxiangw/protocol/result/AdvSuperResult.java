/*
 * A Serializable holder of the same two ad lists, whose package-private fields AdvResult reads
 * directly.
 */
package com.jaldevex.youxiangw.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;

/** An AdvResult in the form that FileCache stores: the ads keep their image bytes. */
public class AdvSuperResult implements Serializable {
	private static final long serialVersionUID = 1L;
	ArrayList<Adv> list;
	ArrayList<Adv> smallAd;

	public void advToSuper(AdvResult r) {
		// The lists are shared, not copied.
		list = r.list;
		smallAd = r.smallAd;
	}
}
