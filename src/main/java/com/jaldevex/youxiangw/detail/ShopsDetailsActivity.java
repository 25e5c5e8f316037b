/*
 * Fills a shop's page from the ShopItem passed in the intent, showing its name, phone and address
 * as text and loading its logo through ImageLoader at the size it was loaded.
 */
package com.jaldevex.youxiangw.detail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.protocol.result.ShopItem;
import com.jaldevex.youxiangw.utils.ImageLoader;

/** A shop's page: the ShopItem in the "info.entry" extra. */
public class ShopsDetailsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details);
		ShopItem shop = (ShopItem) getIntent().getSerializableExtra("info.entry");
		((TextView) findViewById(R.id.title)).setText(shop.shopName);
		((TextView) findViewById(R.id.phone)).setText(shop.phone);
		((TextView) findViewById(R.id.addr)).setText(shop.address);
		// The two-argument Imager has height and width 0, so the logo is shown unscaled, and a
		// null URL leaves the view as laid out.
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(shop.logoImageUrl, (ImageView) findViewById(R.id.shop_icon)));
	}
}
