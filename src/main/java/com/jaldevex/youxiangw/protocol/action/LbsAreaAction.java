/*
 * Turns the reply's "items" array into LbsAreaItem entries of id and name, both read as strings;
 * if either key or the array itself is missing, parse throws and the whole action fails.
 */
package com.jaldevex.youxiangw.protocol.action;

import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsAreaResult;
import com.jaldevex.youxiangw.view.ecommerce.LbsAreaItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsAreaAction extends SoapAction<LbsAreaResult> {
	public LbsAreaAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected LbsAreaResult parse(JSONObject json) throws Exception {
		LbsAreaResult result = new LbsAreaResult();
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			// Ids are strings here, unlike LbsItem's int ids.
			result.getItems().add(new LbsAreaItem(o.getString("id"), o.getString("name")));
		}
		return result;
	}
}
