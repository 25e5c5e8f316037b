/*
 * Holds the area items that a parse adds; getItems returns the live list, so callers add to it
 * directly.
 */
package com.jaldevex.youxiangw.protocol.result;

import com.jaldevex.youxiangw.view.ecommerce.LbsAreaItem;

import java.util.ArrayList;

public class LbsAreaResult {
	private final ArrayList<LbsAreaItem> items = new ArrayList<LbsAreaItem>();

	public ArrayList<LbsAreaItem> getItems() {
		return items;
	}
}
