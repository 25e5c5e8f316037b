/*
 * Turns the reply's "items" array into ShopItem entries; only "name" is required, so one item
 * without it fails the whole parse.
 */
package com.jaldevex.youxiangw.protocol.action;

import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsShopsResult;
import com.jaldevex.youxiangw.protocol.result.ShopItem;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shops near a point (LbsInterval) or found by a keyword (SearchShops). */
public class LbsShopsAction extends SoapAction<LbsShopsResult> {
	public LbsShopsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected LbsShopsResult parse(JSONObject json) throws Exception {
		LbsShopsResult result = new LbsShopsResult();
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			ShopItem shop = new ShopItem();
			// Absent text keys become empty strings, not null, and absent "distance" or "level"
			// values become 0.
			shop.logoImageUrl = o.optString("logo");
			shop.shopName = o.getString("name");
			shop.phone = o.optString("phone");
			shop.address = o.optString("address");
			shop.distance = o.optInt("distance");
			shop.level = o.optInt("level");
			// Items keep the reply's order, which SearchActivity's row positions rely on.
			result.getItems().add(shop);
		}
		return result;
	}
}
