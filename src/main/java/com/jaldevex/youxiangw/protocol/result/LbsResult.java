/*
 * Holds the LBS type items that LbsAction adds through the live list that getItems returns.
 */
package com.jaldevex.youxiangw.protocol.result;

import com.jaldevex.youxiangw.view.ecommerce.LbsItem;

import java.util.ArrayList;

public class LbsResult {
	private final ArrayList<LbsItem> items = new ArrayList<LbsItem>();

	public ArrayList<LbsItem> getItems() {
		return items;
	}
}
