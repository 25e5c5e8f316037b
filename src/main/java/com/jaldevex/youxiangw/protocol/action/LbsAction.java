/*
 * Turns the reply's "items" array into LbsItem entries with an int id, a name and a description; a
 * missing array, or an item without "id" or "name", throws, so the listener gets an error instead
 * of a partial list.
 */
package com.jaldevex.youxiangw.protocol.action;

import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsResult;
import com.jaldevex.youxiangw.view.ecommerce.LbsItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsAction extends SoapAction<LbsResult> {
	public LbsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected LbsResult parse(JSONObject json) throws Exception {
		LbsResult result = new LbsResult();
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			// desc is optional and becomes an empty string when absent.
			result.getItems().add(new LbsItem(o.getInt("id"), o.getString("name"), o.optString("desc")));
		}
		return result;
	}
}
