/*
 * The live list of shops, which LbsShopsAction fills in reply order.
 */
package com.jaldevex.youxiangw.protocol.result;

import java.util.ArrayList;

public class LbsShopsResult {
	private final ArrayList<ShopItem> items = new ArrayList<ShopItem>();

	public ArrayList<ShopItem> getItems() {
		return items;
	}
}
