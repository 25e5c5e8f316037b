/*
 * Sends the typed keyword to the service's SearchShops method and lists the returned shops by
 * name. The request runs through ProtocolManager off the main thread, and onSucceed runs on the
 * main thread, where the shops list is replaced and a new adapter is set. A tapped row opens
 * ShopsDetailsActivity with the shop at the same position. That works because the names are built
 * from the shops list in its own order.
 */
package com.jaldevex.youxiangw.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.detail.ShopsDetailsActivity;
import com.jaldevex.youxiangw.protocol.action.LbsShopsAction;
import com.jaldevex.youxiangw.protocol.base.ProtocolManager;
import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsShopsResult;
import com.jaldevex.youxiangw.protocol.result.ShopItem;
import com.jaldevex.youxiangw.utils.Util;

import java.util.ArrayList;

/**
 * Searches shops by a keyword in their names, lists them by name and opens a tapped one's page.
 */
public class SearchActivity extends Activity {
	private ListView listview;
	private EditText keyword;
	/**
	 * Each successful search replaces this list as a whole, and row positions index into it.
	 */
	private ArrayList<ShopItem> shops = new ArrayList<ShopItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		keyword = (EditText) findViewById(R.id.search_keyword);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent(SearchActivity.this, ShopsDetailsActivity.class);
				// ShopItem is Serializable, so it travels whole in the extra that
				// ShopsDetailsActivity reads back.
				intent.putExtra("info.entry", shops.get(pos));
				startActivity(intent);
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(keyword.getText().toString());
			}
		});
	}

	private void search(String word) {
		// An empty keyword sends nothing.
		if (Util.isEmpty(word)) {
			return;
		}
		LbsShopsAction action = new LbsShopsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "SearchShops");
		action.addJsonParam("keyword", word);
		action.setActionListener(new SoapAction.ActionListener<LbsShopsResult>() {
			@Override
			public void onSucceed(LbsShopsResult result) {
				// The result's own list is kept, not copied.
				shops = result.getItems();
				ArrayList<String> names = new ArrayList<String>();
				for (ShopItem shop : shops) {
					names.add(shop.shopName);
				}
				// A fresh adapter is set on every search, so a search with no matches shows an
				// empty list.
				listview.setAdapter(new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void onError(int resultCode) {
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}
